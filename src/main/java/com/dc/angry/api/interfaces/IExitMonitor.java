package com.dc.angry.api.interfaces;

/**
 * A third party that may take over the app's exit.
 */
public interface IExitMonitor {

    /** True when the third party performs the exit itself. */
    boolean willThirdPartInvokeExit();

    /** True when it shows its own exit UI. */
    boolean isProvideUI();
}
