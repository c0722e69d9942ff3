package com.dc.angry.plugin_dc_protocol.style;

/**
 * A CSS length: pixels or EM (a multiple of the current font size).
 */
public class Dimension {

    public enum Unit2 {PX, EM}

    private final float value;
    private final Unit2 unit;

    public Dimension(float value, Unit2 unit) {
        this.value = value;
        this.unit = unit;
    }

    public Unit2 getUnit() {
        return unit;
    }

    public int getIntValue() {
        return (int) value;
    }

    public float getFloatValue() {
        return value;
    }

    /**
     * Parses "12px", "1.5em" or a bare number (pixels); null for anything else.
     */
    public static Dimension parse(String text) {
        String value = text.trim().toLowerCase();
        Unit2 unit = value.endsWith("em") ? Unit2.EM : Unit2.PX;
        if (value.endsWith("em") || value.endsWith("px")) {
            value = value.substring(0, value.length() - 2).trim();
        }
        try {
            return new Dimension(Float.parseFloat(value), unit);
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
