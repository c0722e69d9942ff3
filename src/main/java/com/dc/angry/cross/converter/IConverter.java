package com.dc.angry.cross.converter;

/**
 * Converts between Java values and the strings exchanged with the engine.
 */
public interface IConverter {

    /** The text of a value for the engine; null stays null. */
    String toString(ToEngineData data);

    /** The value of type read from the engine's text. */
    Object toValue(IType type, String s);

    /** How a value crosses: as a reference handle, as a JSON bean, or chosen by its type. */
    enum PassType {
        REFERENCE, BEAN, AUTO
    }

    /** A value with the type it crosses as. */
    class ToEngineData {
        public IType type;
        public Object obj;
        public PassType passType = PassType.AUTO;

        public ToEngineData(IType type, Object obj) {
            this.type = type;
            this.obj = obj;
        }
    }
}
