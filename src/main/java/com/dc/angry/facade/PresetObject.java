package com.dc.angry.facade;

/**
 * The engine's root object, bound by AngryActivity as the INativePreset.
 */
public class PresetObject implements INativePreset {
}
