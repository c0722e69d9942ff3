package com.reyun.solar.engine.infos;

/**
 * Stand-in for SolarEngine's preset event kinds (not served by any registry): only the one used.
 */
public enum PresetEventType {
    All
}
