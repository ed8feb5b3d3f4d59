/*
 * Finds and calls a public method by name whose parameter types accept the given arguments.
 * Candidates come from getMethods, so inherited public methods count, and the first compatible one
 * in that array wins. Primitive parameters are compared through their wrapper classes, and null
 * arguments are accepted for any parameter.
 */
package com.solvaza.clarizen.helpers;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public final class ReflectionHelper {


    /**
     * Returns null when no method matches, when invocation throws an access or target exception
     * (both are caught and dropped), or when the method returns null or void. The cast to T is
     * unchecked, so a wrong T fails at the caller.
     */
    public static <T> T invokeMethodByNameWithParams(Object object, String methodName, Object... params) {
        Method method = getMethod(object, methodName, params);
        T res = null;
        if (method != null) {
            try {
                res = (T) method.invoke(object, params);
            } catch (IllegalAccessException e) {

            } catch (InvocationTargetException e) {

            }
        }
        return res;
    }

    /**
     * getMethods returns methods in no particular order, so when two overloads both fit, which one
     * is chosen is not fixed.
     */
    private static Method getMethod(Object object, String methodName, Object... params) {
        Method[] listeners = object.getClass().getMethods();
        for (Method method : listeners) {
            if (method.getName().equals(methodName)) {
                Class<?>[] parametersTypes = method.getParameterTypes();
                if (parametersTypes.length == params.length && areTypesCompatible(parametersTypes, params)) {
                    return method;
                }
            }
        }
        return null;
    }

    /**
     * True exactly when a method with this name accepts these arguments; nothing is invoked.
     */
    public static boolean isListenerImplementMethod(Object object, String methodName, Object... params) {
        Method method = getMethod(object, methodName, params);
        return method != null ? true : false;
    }

    /**
     * Example: an int parameter with an Integer argument maps both sides to Integer, so it is
     * accepted; a String argument for an int parameter is rejected.
     */
    public static boolean areTypesCompatible(Class<?>[] types, Object... params) {
        if (types.length != params.length) {
            return false;
        }

        nextParam:
        for (int i = 0; i < types.length; i++) {
            if (params[i] == null) {
                continue;
            }
            // Interface parameters are first matched against the argument class's directly
            // declared interfaces; otherwise the assignability test below also covers inherited
            // interfaces.
            if (types[i].isInterface()) {
                for (Class<?> clazz : params[i].getClass().getInterfaces()) {
                    if (types[i].equals(clazz)) {
                        continue nextParam;
                    }
                }
            }
            // Special handling for primitive types
            if (!translateFromPrimitive(types[i]).isAssignableFrom(translateFromPrimitive(params[i].getClass()))) {
                return false;
            }
        }
        return true;
    }

    /**
     * Translates from a primitive Class object to its object Class counterpart.
     *
     * @return a class object which represents the primitive class
     */
    public static Class<?> translateFromPrimitive(final Class<?> type) {
        if (!type.isPrimitive()) {
            return type;
        }
        if (boolean.class.equals(type)) {
            return Boolean.class;
        } else if (char.class.equals(type)) {
            return Character.class;
        } else if (byte.class.equals(type)) {
            return Byte.class;
        } else if (short.class.equals(type)) {
            return Short.class;
        } else if (int.class.equals(type)) {
            return Integer.class;
        } else if (long.class.equals(type)) {
            return Long.class;
        } else if (float.class.equals(type)) {
            return Float.class;
        } else if (double.class.equals(type)) {
            return Double.class;
        } else {
            // void.class also reports itself as primitive and ends up here, so passing it throws.
            throw new RuntimeException("Error translating type:" + type);
        }
    }

}
