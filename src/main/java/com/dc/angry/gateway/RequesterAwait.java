/*
 * Waits for a gateway requester, paired with a `Long`, and forwards the outcome to an
 * `IAwaitManager`. An error always cancels the pending timeout task on `SingleThread` and passes
 * the error on. A success with nobody waiting in the manager destroys the requester's transmitter.
 * Any other success cancels the timeout and hands over the pair.
 */
package com.dc.angry.gateway;

import com.dc.angry.abstraction.gateway.requester.IGatewayRequester;
import com.dc.angry.base.arch.manager.IAwaitManager;
import com.dc.angry.base.arch.tuple.Tuple2;
import com.dc.angry.base.task.Tasker;
import com.dc.angry.utils.time.SingleThread;

public class RequesterAwait extends Tasker.StubAwait<Tuple2<IGatewayRequester, Long>> {

	final IAwaitManager manager;

	final Runnable timeoutRunnable;


	public RequesterAwait(IAwaitManager manager, Runnable timeoutRunnable) {
		this.manager = manager;
		this.timeoutRunnable = timeoutRunnable;
	}

	@Override
	public void onError(Throwable e) {
		SingleThread.INSTANCE.cancel(timeoutRunnable);
		manager.withError(e);
	}

	@Override
	public void onSuccess(Tuple2<IGatewayRequester, Long> value) {
		// nobody is waiting any more: release the requester instead of handing it over
		if (manager.isEmpty()) {
			value.getItem1().destroyTransmitter();
			return;
		}
		// The timeout is cancelled before delivery so that it cannot also fire for a request that
		// has already succeeded.
		SingleThread.INSTANCE.cancel(timeoutRunnable);
		manager.withSuccess(value);
	}
}
