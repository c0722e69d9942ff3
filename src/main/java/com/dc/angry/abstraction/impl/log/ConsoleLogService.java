/*
 * Implements the log service by writing to the console through Agl. trace and debug map to debug,
 * and fatal maps to error. Monitor, vital and event records become debug lines holding their data
 * as JSON. Those lines are passed as lambdas yielding a format string and its arguments, so JSON
 * serialization runs only when Agl invokes the lambda. sendDcMonitor sends nothing over the
 * network: it logs the URL and payload and returns an already successful task holding true.
 */
package com.dc.angry.abstraction.impl.log;

import com.alibaba.fastjson.JSON;
import com.dc.angry.api.service.internal.ILogService;
import com.dc.angry.base.arch.tuple.Tuple2;
import com.dc.angry.base.task.ITask;
import com.dc.angry.base.task.Tasker;
import com.dc.angry.utils.log.Agl;

import java.util.Map;

class ConsoleLogService implements ILogService {

    private static final String TAG = "ConsoleLogService";

    public ConsoleLogService() {}

    @Override
    public void trace(String content) {
        Agl.d(content);
    }

    @Override
    public void debug(String content) {
        Agl.d(content);
    }

    @Override
    public void info(String content) {
        Agl.i(content);
    }

    @Override
    public void warn(String content) {
        Agl.w(content);
    }

    @Override
    public void error(String content) {
        Agl.e(content);
    }

    @Override
    public void fatal(String content) {
        // Console output has no level above error, so fatal shares it with error.
        Agl.e(content);
    }

    @Override
    public void doMonitor(Object data) {
        // The first argument fills the first %s with TAG, giving lines such as
        // "ConsoleLogService.doMonitor: extra = {...}".
        Agl.d(() -> new Tuple2<>("%s.doMonitor: extra = %s", new Object[] {
                TAG,
                JSON.toJSONString(data)
        }));
    }

    @Override
    public void vital(String name, String id, Map<String, ?> dim) {
        Agl.d(() -> new Tuple2<>("%s.vital: vitalType = %s, vitalId = %s, extra = %s", new Object[] {
                TAG,
                name,
                id,
                JSON.toJSONString(dim)
        }));
    }

    @Override
    public void event(String name, String id, Map<String, ?> dim, String ua) {
        Agl.d(() -> new Tuple2<>("%s.event: eventType = %s, eventId = %s, extra = %s", new Object[] {
                TAG,
                name,
                id,
                JSON.toJSONString(dim)
        }));
    }

    @Override
    public void event(String name, String id, EventBean bean) {
        Agl.d(() -> new Tuple2<>("%s.event: eventType = %s, eventId = %s, extra = %s", new Object[] {
                TAG,
                name,
                id,
                JSON.toJSONString(bean)
        }));
    }

    @Override
    public ITask<Boolean> sendDcMonitor(String monitorUrl, Map<String, ?> payload) {
        Agl.d(() -> new Tuple2<>("sendDcMonitor: httpPath: %s, extra: %s", new Object[] {
                monitorUrl,
                JSON.toJSONString(payload),
        }));
        // The task is already complete with true, so callers continue as if the monitor data had
        // been delivered.
        return Tasker.success(true);
    }
}
