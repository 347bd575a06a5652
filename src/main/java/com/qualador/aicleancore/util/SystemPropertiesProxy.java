package com.qualador.aicleancore.util;

import android.content.Context;

import java.lang.reflect.Method;

/**
 * Reads android.os.SystemProperties, which is hidden from apps, by reflection.
 */
public class SystemPropertiesProxy {

    /**
     * "" when the property is unset or cannot be read.
     */
    public static String get(Context context, String key) {
        try {
            Class<?> systemProperties = context.getClassLoader().loadClass("android.os.SystemProperties");
            Method get = systemProperties.getMethod("get", String.class);
            String value = (String) get.invoke(null, key);
            return value == null ? "" : value;
        } catch (Exception e) {
            return "";
        }
    }
}
