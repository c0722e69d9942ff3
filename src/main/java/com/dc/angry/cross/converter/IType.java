/*
 * Describes a Java type as a raw class, converted generic arguments and the reflective Type it
 * came from, which DefaultConverter uses to pick converters and to parse JSON with full generic
 * information. Static factories build it from a Class, from a ParameterizedType (recursively
 * converting each argument) or from any Type. The owner-aware variants resolve type variables by
 * name against an enclosing IType's arguments. merge assembles a parameterized description from a
 * raw class and existing ITypes.
 */
package com.dc.angry.cross.converter;

import java.lang.reflect.GenericArrayType;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;
import java.lang.reflect.WildcardType;

public interface IType {
    Class<?> getRawType();

    /**
     * Empty for plain classes; for parameterized types, one entry per actual type argument, in
     * declaration order.
     */
    IType[] getGenericTypes();

    /**
     * The reflective Type handed to JSON parsing; it keeps the generic arguments that getRawType
     * drops.
     */
    Type getOriType();

    boolean isGeneric();

    /**
     * Class and ParameterizedType are handled directly; any other Type is looked up as a type
     * variable of owner, so owner must be non-null in that case.
     */
    static IType from(Type type, IType owner) {
        if (type instanceof Class) {
            return IType.from((Class<?>) type);
        } else if (type instanceof ParameterizedType) {
            return IType.from((ParameterizedType) type, owner);
        }

        // resolve a type variable by name against the owner's generic arguments
        IType[] gen = owner.getGenericTypes();
        // Example: an owner built from Map<String,Integer> has parameters K and V and arguments
        // String and Integer, so variable V resolves to the Integer IType; matching compares the
        // variable's toString, which is its name.
        TypeVariable<? extends Class<?>>[] vars = owner.getRawType().getTypeParameters();
        for (int i = 0; i < vars.length; ++i) {
            // The bound check skips parameters the owner has no argument for, as with a raw owner
            // whose argument array is empty.
            if (i < gen.length && vars[i].getName().equals(type.toString())) {
                return gen[i];
            }
        }
        // Unmatched names and wildcards fall back to the owner-free conversion, which erases them.
        return IType.from(type);
    }

    /**
     * Erases what it cannot represent: type variables become Object, generic arrays Object[], and
     * a wildcard its single upper bound, so ? super X becomes Object; any other Type
     * implementation throws.
     */
    static IType from(Type type) {
        if (type instanceof Class) {
            return IType.from((Class<?>) type);
        } else if (type instanceof ParameterizedType) {
            return IType.from((ParameterizedType) type);
        } else if (type instanceof TypeVariable) {
            // TODO  目前没有考虑
            return IType.from(Object.class);
        } else if (type instanceof GenericArrayType) {
            // TODO  目前没有考虑
            return IType.from(Object[].class);
        } else if (type instanceof WildcardType) {
            // TODO 目前只考虑 ? extend SomeClass
            Type[] upper = ((WildcardType)type).getUpperBounds();
            if (upper.length == 1) {
                return IType.from(upper[0]);
            } else {
                return IType.from(Object.class);
            }
        }
        throw new RuntimeException("Impossible type");
    }

    /**
     * A non-generic description whose getGenericTypes returns a fresh empty array on each call.
     */
    static IType from(final Class<?> cls) {
        return new IType() {
            @Override
            public Class<?> getRawType() {
                return cls;
            }

            @Override
            public IType[] getGenericTypes() {
                return new IType[0];
            }

            @Override
            public Type getOriType() {
                return cls;
            }

            @Override
            public boolean isGeneric() {
                return false;
            }
        };
    }

    /**
     * Builds a parameterized description from parts; for example, merge(List.class,
     * from(String.class)) behaves like List<String> for JSON parsing. Argument Types are read from
     * the merged ITypes on each call, the owner type is null, and getGenericTypes returns the
     * passed array itself.
     */
    static IType merge(final Class<?> raw, final IType ... merge) {
        final ParameterizedType pType = new ParameterizedType() {
            @Override
            public Type[] getActualTypeArguments() {
                Type[] types = new Type[merge.length];
                for (int i = 0; i< merge.length; ++i) {
                    types[i] = merge[i].getOriType();
                }
                return types;
            }

            @Override
            public Type getRawType() {
                return raw;
            }

            @Override
            public Type getOwnerType() {
                return null;
            }
        };
        return new IType() {
            @Override
            public Class<?> getRawType() {
                return raw;
            }

            @Override
            public IType[] getGenericTypes() {
                return merge;
            }

            @Override
            public Type getOriType() {
                return pType;
            }

            @Override
            public boolean isGeneric() {
                return true;
            }
        };
    }

    /**
     * Converts all type arguments eagerly; unresolved variables inside become Object, so List<T>
     * reports an Object generic type while getOriType still holds List<T>.
     */
    static IType from(final ParameterizedType parameterizedType) {
        Type[] types = parameterizedType.getActualTypeArguments();
        final IType[] toTypes = new IType[types.length];
        for (int i = 0; i < types.length; ++i) {
            Type type = types[i];
            if (type instanceof Class) {
               toTypes[i] = IType.from((Class<?>) type);
            } else if (type instanceof ParameterizedType) {
               toTypes[i] = IType.from((ParameterizedType) type);
            } else {
                toTypes[i] = IType.from(type);
            }
        }

        return new IType() {
            @Override
            public Class<?> getRawType() {
                return (Class<?>) parameterizedType.getRawType();
            }

            @Override
            public IType[] getGenericTypes() {
                return toTypes;
            }

            @Override
            public Type getOriType() {
                return parameterizedType;
            }

            @Override
            public boolean isGeneric() {
                return true;
            }
        };
    }

    /**
     * Like the owner-free variant, but resolves variables through owner, including inside nested
     * arguments. Only getGenericTypes carries the resolved arguments; getOriType returns the
     * unchanged ParameterizedType, so List<T> under an owner Box<String> reports a String argument
     * but an original List<T>.
     */
    static IType from(final ParameterizedType parameterizedType, final IType owner) {
        Type[] types = parameterizedType.getActualTypeArguments();
        final IType[] toTypes = new IType[types.length];
        for (int i = 0; i < types.length; ++i) {
            Type type = types[i];
            if (type instanceof Class) {
                toTypes[i] = IType.from((Class<?>) type);
            } else if (type instanceof ParameterizedType) {
                toTypes[i] = IType.from((ParameterizedType) type, owner);
            } else {
                toTypes[i] = IType.from(type, owner);
            }
        }

        return new IType() {
            @Override
            public Class<?> getRawType() {
                return (Class<?>) parameterizedType.getRawType();
            }

            @Override
            public IType[] getGenericTypes() {
                return toTypes;
            }

            @Override
            public Type getOriType() {
                return parameterizedType;
            }

            @Override
            public boolean isGeneric() {
                return true;
            }
        };
    }


}
