/*
 * Converts values crossing to and from an engine as strings: toString turns a Java object into
 * text, and toValue turns text back into an object of a described IType. Both try
 * caller-registered custom converters first, then preset converters for primitives, boxed numbers,
 * BigInteger, BigDecimal, characters, List and Map, and otherwise fall back to fastjson.
 * Interface-typed values cross as numeric references: outgoing objects are registered through the
 * native reference function and wrapped in a NativeRefObject, and incoming references become
 * objects built by the proxy factory.
 */
package com.dc.angry.cross.converter;

import com.alibaba.fastjson.JSON;
import com.dc.angry.base.arch.action.Action0;
import com.dc.angry.base.arch.action.Action1;
import com.dc.angry.base.arch.func.Func1;
import com.dc.angry.base.arch.func.Func2;
import com.dc.angry.base.arch.func.Func3;
import com.dc.angry.base.arch.tuple.Tuple2;
import com.dc.angry.cross.bean.NativeRefObject;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DefaultConverter implements IConverter {

    /**
     * Keyed by declared raw type; each function's text is returned as-is, without further JSON
     * wrapping, so an int 42 becomes "42".
     */
    private final Map<Type, Func1<String, Object>>               presetToStringConverters   = new HashMap<>();
    /**
     * Keyed by declared raw type; each function receives the full IType as well as the text, which
     * List and Map parsing need for their generic arguments.
     */
    private final Map<Type, Func2<Object, IType, String>>      presetToObjectConverter    = new HashMap<>();
    /**
     * Checked in insertion order before the presets; the first predicate that accepts the value's
     * runtime class wins.
     */
    private final List<Tuple2<Func1<Boolean, Type>, Func1<String, Object>>>    customToStringConverters = new ArrayList<>();
    /**
     * Checked in insertion order before the presets; the predicate receives the declared raw type,
     * not a runtime class.
     */
    private final List<Tuple2<Func1<Boolean, Class<?>>, Func2<Object, IType, String>>> customToObjectConverters  = new ArrayList<>();

    /**
     * Registers an outgoing object with its type and returns its reference id; must be set before
     * toString meets a REFERENCE value or an interface-declared value.
     */
    private Func1<Long, Tuple2<IType, Object>> nativeRefFunc;
    /**
     * Optional; when set, it is given each incoming reference id before the proxy is built.
     */
    private Action1<Long> remoteRefFunc;
    /**
     * Builds the object returned for an incoming interface reference from the id, raw class and
     * full IType; must be set before toValue meets an interface type.
     */
    private Func3<Object, Long, Type, IType> proxyFactory;

    public DefaultConverter() {
        Func1<String, Object> s1 = String::valueOf;
        // chars are passed as their numeric code
        Func1<String, Object> s2 = (v)-> String.valueOf(v instanceof Character ? (int) ((Character) v).charValue() : (int) v);
        presetToStringConverters.put(Boolean.class, s1);
        presetToStringConverters.put(Boolean.TYPE, s1);
        presetToStringConverters.put(Byte.class, s1);
        presetToStringConverters.put(Byte.TYPE, s1);
        presetToStringConverters.put(Short.class, s1);
        presetToStringConverters.put(Short.TYPE, s1);
        presetToStringConverters.put(Integer.class, s1);
        presetToStringConverters.put(Integer.TYPE, s1);
        presetToStringConverters.put(Long.class, s1);
        presetToStringConverters.put(Long.TYPE, s1);
        presetToStringConverters.put(Float.class, s1);
        presetToStringConverters.put(Float.TYPE, s1);
        presetToStringConverters.put(Double.class, s1);
        presetToStringConverters.put(Double.TYPE, s1);
        presetToStringConverters.put(BigInteger.class, s1);
        presetToStringConverters.put(BigDecimal.class, s1);
        // Example: 'A' is sent as "65".
        presetToStringConverters.put(Character.class, s2);
        presetToStringConverters.put(Character.TYPE, s2);
        // Lists and Maps go out as JSON text.
        presetToStringConverters.put(List.class, JSON::toJSONString);
        presetToStringConverters.put(Map.class, JSON::toJSONString);

        // Only a case-insensitive "true" yields true; "1", "yes" or any other text yields false.
        Func2<Object, IType, String> b1 = (t, v) -> v.equalsIgnoreCase("true");
        // Reverses s2: "65" becomes 'A'; text that does not parse as an int yields the character
        // '0' instead of an error.
        Func2<Object, IType, String> c1 = (t, v) -> {
            try {
                return (char) Integer.parseInt(v);
            } catch (Exception e) {
                return '0';
            }
        };
        presetToObjectConverter.put(Boolean.class, b1);
        presetToObjectConverter.put(Boolean.TYPE, b1);
        // These parsers throw NumberFormatException on bad text, such as "abc", or "300" for a
        // byte; only the char converter swallows errors.
        presetToObjectConverter.put(Byte.class, makeString2Number(Byte::valueOf));
        presetToObjectConverter.put(Byte.TYPE, makeString2Number(Byte::valueOf));
        presetToObjectConverter.put(Short.class, makeString2Number(Short::valueOf));
        presetToObjectConverter.put(Short.TYPE, makeString2Number(Short::valueOf));
        presetToObjectConverter.put(Integer.class, makeString2Number(Integer::valueOf));
        presetToObjectConverter.put(Integer.TYPE, makeString2Number(Integer::valueOf));
        presetToObjectConverter.put(Long.class, makeString2Number(Long::valueOf));
        presetToObjectConverter.put(Long.TYPE, makeString2Number(Long::valueOf));
        presetToObjectConverter.put(Float.class, makeString2Number(Float::valueOf));
        presetToObjectConverter.put(Float.TYPE, makeString2Number(Float::valueOf));
        presetToObjectConverter.put(Double.class, makeString2Number(Double::valueOf));
        presetToObjectConverter.put(Double.TYPE, makeString2Number(Double::valueOf));
        presetToObjectConverter.put(BigInteger.class, makeString2Number(BigInteger::new));
        presetToObjectConverter.put(BigDecimal.class, makeString2Number(BigDecimal::new));
        // Parses with the original generic Type, so a List<String> IType yields a list of strings
        // rather than untyped JSON objects.
        presetToObjectConverter.put(List.class, (t, v) -> JSON.parseObject(v, t.getOriType()));
        presetToObjectConverter.put(Map.class, (t,v) -> JSON.parseObject(v, t.getOriType()));
        presetToObjectConverter.put(Character.class, c1);
        presetToObjectConverter.put(Character.TYPE, c1);
    }

    public void setNativeRefFunc(Func1<Long, Tuple2<IType, Object>> nativeRefFunc) {
        this.nativeRefFunc = nativeRefFunc;
    }

    public void setRemoteRefAction(Action1<Long> func) {
        this.remoteRefFunc = func;
    }

    public void setProxyFactory(Func3<Object, Long, Type, IType> proxyFactory) {
        this.proxyFactory = proxyFactory;
    }

    /**
     * Returns an action that unregisters this converter; List.remove drops only the first equal
     * entry, so a converter added twice needs two removals.
     */
    public Action0 addCustomToStringConverter(Tuple2<Func1<Boolean, Type>, Func1<String, Object>> converter) {
        customToStringConverters.add(converter);
        return ()-> DefaultConverter.this.customToStringConverters.remove(converter);
    }

    /**
     * Same contract as addCustomToStringConverter, but for parsing text into objects.
     */
    public Action0 addCustomToObjectConverter(Tuple2<Func1<Boolean, Class<?>>, Func2<Object, IType, String>> converter) {
        customToObjectConverters.add(converter);
        return ()-> DefaultConverter.this.customToObjectConverters.remove(converter);
    }

    /**
     * Adapts a one-argument parser to the converter shape by ignoring the IType.
     */
    private static <T extends Number> Func2<Object, IType, String > makeString2Number(Func1<T, String> raw) {
        return (t,v) -> raw.call(v);
    }

    /**
     * A null object becomes a null string, not the text "null". REFERENCE values go out as a JSON
     * reference object and BEAN values as their own JSON; any other value tries custom converters,
     * then presets, then interface reference, then plain JSON.
     */
    @Override
    public String toString(ToEngineData data) {
        if (data.obj == null) {
            return null;
        }
        Object value;
        switch (data.passType) {
            case REFERENCE:
                // Only the id reaches the engine, wrapped so it serializes as a JSON object with a
                // __ref field.
                Long ref = nativeRefFunc.call(new Tuple2<IType, Object>(data.type, data.obj));
                NativeRefObject obj = new NativeRefObject();
                obj.__ref = ref;
                value = obj;
                break;
            case BEAN:
                value = data.obj;
                break;
            default:

                for (Tuple2<Func1<Boolean, Type>, Func1<String, Object>> p : customToStringConverters) {
                    // Matches on the runtime class, while the presets below match on the declared
                    // type, so a value declared as Object that holds an Integer misses the Integer
                    // preset and is JSON-encoded.
                    if (p.getItem1().call(data.obj.getClass())) {
                        // Custom results are returned as produced, without JSON encoding.
                        return p.getItem2().call(data.obj);
                    }
                }

                Func1<String, Object> converter = presetToStringConverters.get(data.type.getRawType());
                if (converter != null) {
                    return converter.call(data.obj);
                }

                // Interface-declared values are sent by reference even when passType is not
                // REFERENCE, which pairs with toValue turning interface text into a proxy.
                if (isInterface(data.type.getRawType())) {
                    ref = nativeRefFunc.call(new Tuple2<>(data.type, data.obj));
                    obj = new NativeRefObject();
                    obj.__ref = ref;
                    value = obj;
                } else {
                    value = data.obj;
                }
                break;
        }
        return JSON.toJSONString(value);
    }

    /**
     * Custom converters are tried first by declared raw type, then presets; interface types are
     * read as a reference and proxied; anything else is parsed as JSON into the original generic
     * Type. Parse errors from presets or JSON propagate to the caller.
     */
    @Override
    public Object toValue(IType type, String s) {
        for (Tuple2<Func1<Boolean, Class<?>>, Func2<Object, IType, String>> p : customToObjectConverters) {
            if (p.getItem1().call(type.getRawType())) {
                return p.getItem2().call(type, s);
            }
        }

        Class<?> rawType = type.getRawType();
        if (presetToObjectConverter.containsKey(rawType)) {
            return presetToObjectConverter.get(rawType).call(type, s);
        } else if (rawType.isInterface()) {
            // Expects the __ref object that toString produces for interface values.
            NativeRefObject obj = JSON.parseObject(s, NativeRefObject.class);
            if (remoteRefFunc != null) {
                remoteRefFunc.call(obj.__ref);
            }
            return proxyFactory.call(obj.__ref, rawType, type);
        } else {

            return JSON.parseObject(s, type.getOriType());
        }
    }

    /**
     * Accepts a Class or a ParameterizedType's raw class; any other Type kind counts as not an
     * interface.
     */
    private boolean isInterface(Type type) {
        if (type instanceof Class) {
            return ((Class) type).isInterface();
        } else if (type instanceof ParameterizedType) {
            Class rawType = (Class) ((ParameterizedType) type).getRawType();
            return rawType.isInterface();
        }
        return false;
    }
}
