/*
 * Action-chain step that reads the action method's return value. When the method carries @ViReturn
 * and the return is not already a Result, it replaces the return with Result.success() holding it
 * as data, then lets the chain go on to the view.
 */
package io.v.nutz.annontation;

import cn.wizzer.framework.base.Result;

import org.nutz.mvc.ActionContext;
import org.nutz.mvc.impl.processor.AbstractProcessor;

/**
 * 动作链中方法调用之后、视图之前: 把 @ViReturn 动作的返回值包装为 Result.success
 */
public class ViReturnProcessor extends AbstractProcessor {

    public void process(ActionContext ac) throws Throwable {
        Object re = ac.getMethodReturn();
        // A null return is wrapped too, giving a success Result with no data. A return that is
        // already a Result passes untouched, so an action may build its own Result.
        if (ac.getMethod().isAnnotationPresent(ViReturn.class) && !(re instanceof Result)) {
            ac.setMethodReturn(Result.success().addData(re));
        }
        doNext(ac);
    }
}
