package com.dc.angry.facade;

/**
 * The root object that the engine asks for first; from it the engine reaches the SDK's services.
 */
public interface INativePreset {
}
