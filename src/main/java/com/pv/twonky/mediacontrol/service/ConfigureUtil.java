/*
 * Copies values from an Android Bundle into an object by reflection, matching the keys named in
 * @Configurable annotations on fields and on single-parameter methods. configure walks from the
 * given class up the superclass chain, and at each level runs configureFields and then
 * configureMethods. The declared type of each member picks the route: String and Object fields are
 * assigned as they are, boxed types go through setObject or invokeObject, and primitive types
 * found in NATIVES go through setNative or invokeNative. Reflection errors are logged at verbose
 * level and that member is skipped, so one bad value never stops the rest. The only shared state
 * is the static NATIVES table, filled once in the static initializer.
 */
package com.pv.twonky.mediacontrol.service;

import android.os.Bundle;
import android.util.Pair;

import com.pv.util.Log;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Type;
import java.util.Set;

public final class ConfigureUtil {

    private final static String TAG = ConfigureUtil.class.getSimpleName();

    /**
     * Tags which Number conversion a setter or invoker applies; it is also used for boxed types,
     * not only primitives.
     */
    private enum NativeType { INT, SHORT, LONG, BOOL, FLOAT, BYTE, CHAR, DOUBLE }

    /**
     * Maps each primitive class to its tag; the array is sized from the enum count (8) and
     * searched linearly, so the order of entries does not matter.
     */
    @SuppressWarnings("unchecked")
    static final Pair<Type, NativeType>[] NATIVES = new Pair[NativeType.values().length];

    static {
        NATIVES[0] = new Pair<Type, NativeType>(short.class, NativeType.SHORT);
        NATIVES[1] = new Pair<Type, NativeType>(int.class, NativeType.INT);
        NATIVES[2] = new Pair<Type, NativeType>(long.class, NativeType.LONG);
        NATIVES[3] = new Pair<Type, NativeType>(float.class, NativeType.FLOAT);
        NATIVES[4] = new Pair<Type, NativeType>(double.class, NativeType.DOUBLE);
        NATIVES[5] = new Pair<Type, NativeType>(boolean.class, NativeType.BOOL);
        NATIVES[6] = new Pair<Type, NativeType>(byte.class, NativeType.BYTE);
        NATIVES[7] = new Pair<Type, NativeType>(char.class, NativeType.CHAR);
    }

    /**
     * until is exclusive: with C extends B extends A and until == A, C and B are configured and A
     * is not. If until is null or not an ancestor, the walk runs through Object, whose
     * getSuperclass() is null. A null Bundle or target returns without doing anything.
     */
    public static void configure(final Class<?> cls, Class<?> until, Bundle metadata, Object servlet) {

        Log.v(TAG, "configure()");
        if (metadata == null || servlet == null)
            return;

        // The key set is read once; a member whose key is absent is never touched, so its current
        // value stays.
        final Set<String> keys = metadata.keySet();

        Class<?> configurableClass = cls;
        while (configurableClass != null) {

            if (configurableClass == until)
                break;

            // Fields are set before methods at each level, so an annotated method sharing a key
            // with a field runs after that field was assigned.
            configureFields(metadata, servlet, keys, configurableClass);
            configureMethods(metadata, servlet, keys, configurableClass);

            configurableClass = configurableClass.getSuperclass();
        }

        Log.v(TAG, "configure() complete");
    }

    protected static void configureFields(Bundle data, Object servlet, final Set<String> keys,
            final Class<?> cls) {

        // getDeclaredFields gives only this class's own fields, of any visibility; inherited
        // fields are reached by the superclass walk. The fields are not made accessible here, so
        // one the caller may not write raises IllegalAccessException, which is logged.
        final Field[] declaredFields = cls.getDeclaredFields();

        for (Field field : declaredFields) {

            if (field.isAnnotationPresent(Configurable.class)) {
                Configurable configurable = field.getAnnotation(Configurable.class);
                String key = configurable.value();

                // keySet membership also holds for a key mapped to null, so null values reach the
                // setters, which each decide how to treat them.
                if (keys.contains(key)) {

                    Class<?> type = field.getType();
                    // Types are compared by identity, so a subclass or any other reference type
                    // matches none of these branches.
                    if (type == String.class) {
                        setString(data, servlet, field, key);
                    }

                    else if (type == Integer.class) {
                        setObject(data, servlet, field, key, NativeType.INT);
                    }

                    else if (type == Short.class) {
                        setObject(data, servlet, field, key, NativeType.SHORT);
                    }

                    else if (type == Boolean.class) {
                        setObject(data, servlet, field, key, NativeType.BOOL);
                    }

                    else if (type == Long.class) {
                        setObject(data, servlet, field, key, NativeType.LONG);
                    }

                    else if (type == Byte.class) {
                        setObject(data, servlet, field, key, NativeType.BYTE);
                    }

                    else if (type == Character.class) {
                        setObject(data, servlet, field, key, NativeType.CHAR);
                    }

                    else if (type == Float.class) {
                        setObject(data, servlet, field, key, NativeType.FLOAT);
                    }

                    else if (type == Double.class) {
                        setObject(data, servlet, field, key, NativeType.DOUBLE);
                    }

                    else if (type == Object.class) {
                        // An Object field receives the Bundle value with no conversion, whatever
                        // its runtime type.
                        setObject(data, servlet, field, key);
                    }

                    else {
                        // Primitive field types are found in NATIVES; any type not listed there
                        // matches nothing, and the field is skipped without a log entry.
                        nativeTypeLoop: for (Pair<Type, NativeType> native_ : NATIVES) {

                            if (type == native_.first) {
                                setNative(data, servlet, field, key, native_.second);
                                break nativeTypeLoop;
                            }
                        }
                    }
                }
            }
        }
    }

    protected static void configureMethods(Bundle metadata, Object servlet,
            final Set<String> keys, final Class<?> cls) {

        // getMethods returns only public methods, inherited ones included, whereas fields are read
        // for the declared class alone.
        final Method[] methods = cls.getMethods();

        methodLoop: for (Method method : methods) {

            if (method.isAnnotationPresent(Configurable.class)) {
                Configurable configurable = method.getAnnotation(Configurable.class);
                String key = configurable.value();

                if (keys.contains(key)) {

                    Type[] parameterTypes = method.getGenericParameterTypes();
                    // Setters with zero or several parameters are logged and skipped; the label
                    // continues with the next method.
                    if (parameterTypes == null || parameterTypes.length != 1) {
                        Log.w(
                                TAG,
                                "cannot configure method with more or less than one parameter: "
                                        + "method name: " + method.getName() + ", had : "
                                        + (parameterTypes != null ? parameterTypes.length : 0));
                        continue methodLoop;
                    }

                    // For a plain class parameter the generic type is the Class object itself, so
                    // the identity tests below work; a parameterized type such as a generic List
                    // matches none of them and the method is not called.
                    Type type = parameterTypes[0];
                    if (type == Integer.class) {
                        invokeObject(metadata, servlet, method, key, NativeType.INT);
                    }

                    else if (type == Short.class) {
                        invokeObject(metadata, servlet, method, key, NativeType.SHORT);
                    }

                    else if (type == Boolean.class) {
                        invokeObject(metadata, servlet, method, key, NativeType.BOOL);
                    }

                    else if (type == Long.class) {
                        invokeObject(metadata, servlet, method, key, NativeType.LONG);
                    }

                    else if (type == Byte.class) {
                        invokeObject(metadata, servlet, method, key, NativeType.BYTE);
                    }

                    else if (type == Character.class) {
                        invokeObject(metadata, servlet, method, key, NativeType.CHAR);
                    }

                    else if (type == Float.class) {
                        invokeObject(metadata, servlet, method, key, NativeType.FLOAT);
                    }

                    else if (type == Double.class) {
                        invokeObject(metadata, servlet, method, key, NativeType.DOUBLE);
                    }

                    else if (type == Object.class) {
                        // A null tag tells invokeObject to pass the raw Bundle value.
                        invokeObject(metadata, servlet, method, key, null);
                    }

                    else {
                        nativeTypeLoop: for (Pair<Type, NativeType> native_ : NATIVES) {
                            if (type == native_.first) {
                                invokeNative(metadata, servlet, method, key, native_.second);
                                break nativeTypeLoop;
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Narrows any stored Number to the field's boxed type; field.set boxes the primitive result. A
     * null value leaves the field unchanged, and a non-Number value throws ClassCastException,
     * which is logged.
     */
    public static void setObject(Bundle data, Object obj, Field field, String key,
            NativeType nativeType) {
        try {
            switch (nativeType) {

                case INT:
                    // Conversion truncates or wraps: a stored Double 3.9 gives 3, and a Long 300
                    // gives 44 as a byte (300 - 256).
                    Number iValue = (Number) data.get(key);
                    if (iValue != null)
                        field.set(obj, iValue.intValue());
                    break;

                case SHORT:
                    Number sValue = (Number) data.get(key);
                    if (sValue != null)
                        field.set(obj, sValue.shortValue());
                    break;

                case LONG:
                    Number lValue = (Number) data.get(key);
                    if (lValue != null)
                        field.set(obj, lValue.longValue());
                    break;

                case BYTE:
                    Number bValue = (Number) data.get(key);
                    if (bValue != null)
                        field.set(obj, bValue.byteValue());
                    break;

                case DOUBLE:
                    Number dValue = (Number) data.get(key);
                    if (dValue != null)
                        field.set(obj, dValue.doubleValue());
                    break;

                case FLOAT:
                    Number fValue = (Number) data.get(key);
                    if (fValue != null)
                        field.set(obj, fValue.floatValue());
                    break;

                case BOOL:
                    // Boolean and Character are not converted; a value of another type is skipped
                    // without a log entry.
                    Object boolValue = data.get(key);
                    if (boolValue != null && boolValue instanceof Boolean)
                        field.set(obj, (Boolean) boolValue);
                    break;

                case CHAR:
                    Object charValue = data.get(key);
                    if (charValue != null && charValue instanceof Character)
                        field.set(obj, (Character) charValue);
                    break;
            }
        } catch (IllegalAccessException ia) {

            // if this should happen, the field is inaccessible
            Log.v(TAG, "unable to set value with metadata key " + key, ia);
        } catch (IllegalArgumentException ie) {

            // if this should happen, the field is not from the actual class
            Log.v(TAG, "unable to set value with metadata key " + key, ie);
        } catch (NullPointerException ne) {

            // this should not happen
            Log.v(TAG, "unable to set value with metadata key " + key, ne);
        } catch (ClassCastException ce) {

            // this should normally not happen
            Log.v(TAG, "unable to set value with metadata key " + key, ce);
        }
    }

    /**
     * Handles fields of primitive type; unlike setObject, it writes with the typed setters such as
     * setInt.
     */
    private static void setNative(Bundle data, Object obj, Field field, String key,
            NativeType nativeType) {

        try {
            if (nativeType == NativeType.BOOL) {
                // Bundle.getBoolean and getChar return false and '\0' when the value has a
                // different type, so a wrongly typed entry overwrites the field with that default.
                field.setBoolean(obj, data.getBoolean(key));
                return;
            } else if (nativeType == NativeType.CHAR) {
                field.setChar(obj, data.getChar(key));
                return;
            }

            // A missing or null number leaves the field unchanged; a non-Number value throws
            // ClassCastException, which is logged.
            Number number = (Number) data.get(key);
            if (number == null)
                return;

            switch (nativeType) {
                case INT:
                    field.setInt(obj, number.intValue());
                    break;
                case SHORT:
                    field.setShort(obj, number.shortValue());
                    break;
                case LONG:
                    field.setLong(obj, number.longValue());
                    break;
                case BYTE:
                    field.setByte(obj, number.byteValue());
                    break;
                case DOUBLE:
                    field.setDouble(obj, number.doubleValue());
                    break;
                case FLOAT:
                    field.setFloat(obj, number.floatValue());
                    break;
                case CHAR:
                    Log.w(TAG, "Char is not supported");
            }
        } catch (IllegalAccessException ia) {

            // if this should happen, the field is inaccessible
            Log.v(TAG, "unable to set value with metadata key " + key, ia);
        } catch (IllegalArgumentException ie) {

            // if this should happen, the field is not from the actual class
            Log.v(TAG, "unable to set value with metadata key " + key, ie);
        } catch (NullPointerException ne) {

            // this should not happen
            Log.v(TAG, "unable to set value with metadata key " + key, ne);
        } catch (ClassCastException ce) {

            // this should normally not happen
            Log.v(TAG, "unable to set value with metadata key " + key, ce);
        }
    }

    /**
     * Passes the converted value boxed; Method.invoke unboxes it to the primitive parameter type.
     */
    private static void invokeNative(Bundle data, Object obj, Method method, String key,
            NativeType nativeType) {
        try {
            if (nativeType == NativeType.BOOL) {
                // Same defaulting as setNative: a wrongly typed entry calls the setter with false
                // or '\0'.
                method.invoke(obj, data.getBoolean(key));
                return;
            } else if (nativeType == NativeType.CHAR) {
                method.invoke(obj, data.getChar(key));
                return;
            }

            Number number = (Number) data.get(key);
            if (number == null)
                return;

            switch (nativeType) {
                case INT:
                    method.invoke(obj, number.intValue());
                    break;
                case SHORT:
                    method.invoke(obj, number.shortValue());
                    break;
                case LONG:
                    method.invoke(obj, number.longValue());
                    break;
                case BYTE:
                    method.invoke(obj, number.byteValue());
                    break;
                case DOUBLE:
                    method.invoke(obj, number.doubleValue());
                    break;
                case FLOAT:
                    method.invoke(obj, number.floatValue());
                    break;
            }
        } catch (IllegalAccessException ia) {

            // if this should happen, the method is inaccessible
            Log.v(TAG, "unable to set value with metadata key " + key, ia);
        } catch (IllegalArgumentException ie) {

            // if this should happen, the method is not from the actual class
            Log.v(TAG, "unable to set value with metadata key " + key, ie);
        } catch (NullPointerException ne) {

            // this should not happen
            Log.v(TAG, "unable to set value with metadata key " + key, ne);
        } catch (ClassCastException ce) {

            // this should normally not happen
            Log.v(TAG, "unable to set value with metadata key " + key, ce);
        } catch (InvocationTargetException te) {

            // Wraps an exception thrown inside the setter itself; the cause is logged with the
            // key.
            Log.v(TAG, "unable to set value with metadata key " + key, te);
        }
    }

    /**
     * Boxed-parameter counterpart of invokeNative. The number cases do no null check, so a null
     * value throws NullPointerException at the cast-then-call, which is logged, and the method is
     * not called.
     */
    private static void invokeObject(Bundle data, Object obj, Method method, String key,
            NativeType nativeType) {
        try {
            if (nativeType == null) {
                // The raw value, null included, is passed through to the setter as its single
                // argument.
                method.invoke(obj, data.get(key));
                return;
            }

            switch (nativeType) {
                case INT:
                    method.invoke(obj, ((Number) data.get(key)).intValue());
                    break;
                case SHORT:
                    method.invoke(obj, ((Number) data.get(key)).shortValue());
                    break;
                case LONG:
                    method.invoke(obj, ((Number) data.get(key)).longValue());
                    break;
                case BYTE:
                    method.invoke(obj, ((Number) data.get(key)).byteValue());
                    break;
                case DOUBLE:
                    method.invoke(obj, ((Number) data.get(key)).doubleValue());
                    break;
                case FLOAT:
                    method.invoke(obj, ((Number) data.get(key)).floatValue());
                    break;
                case CHAR:
                    Object charValue = data.get(key);
                    // A wrong type or null skips the call without a log entry, unlike the number
                    // cases.
                    if (charValue != null && charValue instanceof Character)
                        method.invoke(obj, (Character) charValue);
                    break;
                case BOOL:
                    Object boolValue = data.get(key);
                    if (boolValue != null && boolValue instanceof Boolean)
                        method.invoke(obj, (Boolean) boolValue);
                    break;
            }
        } catch (IllegalAccessException ia) {

            // if this should happen, the method is inaccessible
            Log.v(TAG, "unable to set value with metadata key " + key, ia);
        } catch (IllegalArgumentException ie) {

            // if this should happen, the method is not from the actual class
            Log.v(TAG, "unable to set value with metadata key " + key, ie);
        } catch (NullPointerException ne) {

            // this should not happen
            Log.v(TAG, "unable to set value with metadata key " + key, ne);
        } catch (ClassCastException ce) {

            // this should normally not happen
            Log.v(TAG, "unable to set value with metadata key " + key, ce);
        } catch (InvocationTargetException te) {

            Log.v(TAG, "unable to set value with metadata key " + key, te);
        }
    }

    /**
     * Used only for fields declared as Object, so any value fits; a key mapped to null clears the
     * field.
     */
    private static void setObject(Bundle data, Object obj, Field field, String key) {
        Object value = data.get(key);
        try {
            field.set(obj, value);
        } catch (IllegalAccessException ia) {

            // if this should happen, the field is inaccessible
            Log.v(TAG, "unable to set value with metadata key " + key, ia);
        } catch (IllegalArgumentException ie) {

            // if this should happen, the field is not from the actual class
            Log.v(TAG, "unable to set value with metadata key " + key, ie);
        } catch (NullPointerException ne) {

            // this should not happen
            Log.v(TAG, "unable to set value with metadata key " + key, ne);
        } catch (ClassCastException ce) {

            // this should normally not happen
            Log.v(TAG, "unable to set value with metadata key " + key, ce);
        }
    }

    /**
     * A null value sets the field to null; a non-String value throws ClassCastException before the
     * write, which is logged, and the field keeps its old value.
     */
    protected static void setString(Bundle metaData, Object thiz, Field field, String key) {

        String value = null;
        try {

            value = (String) metaData.get(key);
            field.set(thiz, value);

        } catch (IllegalAccessException ia) {

            // if this should happen, the field is inaccessible
            Log.v(TAG, "unable to set value with metadata key " + key, ia);
        } catch (IllegalArgumentException ie) {

            // if this should happen, the field is not from the actual class
            Log.v(TAG, "unable to set value with metadata key " + key, ie);
        } catch (NullPointerException ne) {

            // this should not happen
            Log.v(TAG, "unable to set value with metadata key " + key, ne);
        } catch (ClassCastException ce) {

            // this should normally not happen
            Log.v(TAG, "unable to set value with metadata key " + key, ce);
        }
    }
}
