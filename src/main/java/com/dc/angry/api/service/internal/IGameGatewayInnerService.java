package com.dc.angry.api.service.internal;

import com.dc.angry.base.arch.AngryVoid;
import com.dc.angry.base.task.ITask;

/**
 * The SDK side of the game gateway.
 */
public interface IGameGatewayInnerService {

    /** Connects to the game gateway unless it is connected. */
    ITask<AngryVoid> checkGatewayConnection();

    /** Logical region of the game, -1 when none is set. */
    int getLogicalRegionId();

    String getGwKey();
}
