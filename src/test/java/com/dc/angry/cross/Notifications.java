package com.dc.angry.cross;

import com.dc.angry.api.service.external.ILocalPushService.LocalNotification;
import com.dc.angry.base.arch.action.Action1;
import com.dc.angry.base.arch.func.Func1;
import com.dc.angry.base.task.ITask;
import com.dc.angry.base.task.Tasker;

import java.util.List;

/**
 * The object the engine drives in the bridge tests, one method per kind of crossing, bound as a
 * root where a registered service would be found by its external name.
 */
public interface Notifications {

    /** Bean and List arguments, bean result: the one shown last. */
    LocalNotification latest(LocalNotification first, List<LocalNotification> others);

    /** Interface result. */
    ITask<LocalNotification> schedule(LocalNotification notification);

    /** A callback reference, called at once. */
    void listen(Action1<LocalNotification> listener);

    /** A callback reference whose result the engine gives. */
    int ask(Func1<Integer, String> question);

    class Board implements Notifications {
        @Override
        public LocalNotification latest(LocalNotification first, List<LocalNotification> others) {
            LocalNotification latest = first;
            for (LocalNotification n : others) {
                if (n.showTime > latest.showTime) latest = n;
            }
            return latest;
        }

        @Override
        public ITask<LocalNotification> schedule(LocalNotification notification) {
            return Tasker.just(notification);
        }

        @Override
        public void listen(Action1<LocalNotification> listener) {
            LocalNotification n = new LocalNotification();
            n.identifier = 7;
            listener.call(n);
        }

        @Override
        public int ask(Func1<Integer, String> question) {
            return question.call("age") + 1;
        }
    }
}
