package com.pelrolia.chitatelapp.helpers;

import java.lang.reflect.Method;

/**
 * An argument value with the parameter type to look the method up by.
 */
public class ReflectionArg {
    private final Object value;
    private final Class<?> type;

    public ReflectionArg(Object value, Class<?> type) {
        this.value = value;
        this.type = type;
    }

    /**
     * Calls a possibly hidden method of target; any failure (no such method...) gives null.
     */
    public static Object invokeMethod(Object target, String methodName, ReflectionArg... args) {
        Class<?>[] types = new Class<?>[args.length];
        Object[] values = new Object[args.length];
        for (int i = 0; i < args.length; i++) {
            types[i] = args[i].type;
            values[i] = args[i].value;
        }
        try {
            Method method = target.getClass().getDeclaredMethod(methodName, types);
            method.setAccessible(true);
            return method.invoke(target, values);
        } catch (Exception e) {
            return null;
        }
    }
}
