/*
 * True when the current Shiro subject does not hold the given role.
 */
package io.v.nutz.web.commons.utils;

import org.apache.shiro.SecurityUtils;

public class ShiroUtil {

    public static boolean lacksRole(String role) {
        return !SecurityUtils.getSubject().hasRole(role);
    }
}
