/*
 * Shows an intercepted method's progress in a log view when a log-view service is found. Before
 * the call it shows the method name. After the call it replaces the returned task with one that
 * adds the JSON result on success, or the error message on failure, to the same text and shows it
 * again. The service is looked up once when the class loads, and every use checks it for null.
 */
package com.dc.angry.inner.aop.handler;

import com.alibaba.fastjson.JSON;
import com.dc.angry.api.aop.ano.Aop;
import com.dc.angry.api.aop.interfaces.IInvokeHandler;
import com.dc.angry.api.service.ServiceFinderProxy;
import com.dc.angry.api.service.internal.ILogViewService;
import com.dc.angry.base.task.ITask;
import com.dc.angry.base.task.Tasker;
import com.dc.angry.utils.log.Agl;

import java.lang.reflect.Method;

public class LogViewHandler implements IInvokeHandler {
    public static final String TAG = "LogViewHandler";
    /**
     * Resolved once at class initialisation; if no service is registered it stays null and nothing
     * is shown.
     */
    public static ILogViewService logViewService = ServiceFinderProxy.findService(ILogViewService.class);

    @Override
    public boolean handleBefore(Aop aop, InvokeContext context) {
        Agl.d(TAG + " Before handleBefore context = %s", context.params);
        if (logViewService != null) {
            final Method method = context.val.method;
            logViewService.showLogView(() -> {
                return method.getName();
            });
        }
        return false;
    }

    @Override
    public void handleAfter(Aop aop, InvokeContext context) {
        Agl.d(TAG + " After handleBefore context = %s", context.params);
        StringBuilder builder = new StringBuilder(context.val.method.getName());
        // context.returnValue must be an ITask, or this cast throws; the rewrapped task replaces
        // it, so the caller receives the logging chain rather than the original task.
        context.returnValue = Tasker.from((ITask<Object>) context.returnValue)
                .map(o -> {
                    builder.append("\n");
                    builder.append("onSuccess. ");
                    builder.append("result: ");
                    builder.append(JSON.toJSONString(o));
                    if (logViewService != null) {
                        // The supplier reads the builder when it is called, so it yields the
                        // method name plus the appended success text.
                        logViewService.showLogView(builder::toString);
                    }
                    return o;
                })
                .doOnError(ex -> {
                    builder.append("\n");
                    builder.append("onError.");
                    builder.append("errorMsg: ");
                    builder.append(ex.getMessage());
                    if (logViewService != null) {
                        logViewService.showLogView(builder::toString);
                    }
                    // The error is passed on, so the caller still sees the failure after it has
                    // been shown.
                    return Tasker.error(ex);
                }).toTask();
    }
}
