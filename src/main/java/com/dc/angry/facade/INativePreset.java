package com.dc.angry.facade;

import com.dc.angry.base.apt.ano.ReturnReference;

/**
 * The root object that the engine asks for first; from it the engine reaches the SDK's services.
 */
public interface INativePreset {

    /**
     * The service registered for the external name ("DeviceService"), passed as a reference of
     * that service's type; null when none is registered. An unknown name throws.
     */
    @ReturnReference("0")
    Object getService(String name);

    /**
     * The service registered for the external name under extra ("LoginService", "dianchu"), as
     * getService(name) gives it; null when none is registered under that extra.
     */
    @ReturnReference("0")
    Object getService(String name, String extra);
}
