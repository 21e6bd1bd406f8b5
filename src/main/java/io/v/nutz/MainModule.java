/*
 * Nutz MVC entry point: scans for action modules, builds IoC from the ioc/ js files, the annotated
 * beans in io.v.nutz and transaction support, renders views with Beetl, takes the action chain
 * from mvc/chain.js and runs MainSetup at startup.
 */
package io.v.nutz;

import org.beetl.ext.nutz.BeetlViewMaker;
import org.nutz.mvc.annotation.ChainBy;
import org.nutz.mvc.annotation.IocBy;
import org.nutz.mvc.annotation.Modules;
import org.nutz.mvc.annotation.SetupBy;
import org.nutz.mvc.annotation.Views;

@Modules(scanPackage = true)
@IocBy(args = {"*js", "ioc/", "*anno", "io.v.nutz", "*tx"})
@Views(BeetlViewMaker.class)
@ChainBy(args = "mvc/chain.js")
@SetupBy(MainSetup.class)
public class MainModule {
}
