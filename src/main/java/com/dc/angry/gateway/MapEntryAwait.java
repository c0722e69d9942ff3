/*
 * Wraps a map entry whose value is an await of gateway responses, so this await forwards each
 * success or error to that value, read from the entry at call time.
 */
package com.dc.angry.gateway;

import com.dc.angry.api.gateway.IBaseGatewayService;
import com.dc.angry.base.task.IAwait;
import com.dc.angry.base.task.Tasker;

import java.util.Map;

public class MapEntryAwait extends Tasker.StubAwait<IBaseGatewayService.GatewayRespondInfo> {

	private final Map.Entry<?, IAwait<IBaseGatewayService.GatewayRespondInfo>> entry;

	public MapEntryAwait(Map.Entry<?, IAwait<IBaseGatewayService.GatewayRespondInfo>> entry) {
		this.entry = entry;
	}

	@Override
	public void onError(Throwable e) {
		entry.getValue().onError(e);
	}

	@Override
	public void onSuccess(IBaseGatewayService.GatewayRespondInfo value) {
		entry.getValue().onSuccess(value);
	}
}
