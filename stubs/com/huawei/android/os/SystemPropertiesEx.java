package com.huawei.android.os;

/**
 * Stand-in for the vendor framework's system properties: a device property is read from the JVM
 * system property of the same key, and the default is given when it is unset or unparsable.
 */
public class SystemPropertiesEx {
    public SystemPropertiesEx() {
    }

    public static String get(String key, String def) {
        return System.getProperty(key, def);
    }

    public static int getInt(String key, int def) {
        try {
            return Integer.parseInt(System.getProperty(key, ""));
        } catch (NumberFormatException e) {
            return def;
        }
    }

    public static boolean getBoolean(String key, boolean def) {
        String value = System.getProperty(key, "");
        if ("true".equals(value) || "1".equals(value)) {
            return true;
        }
        if ("false".equals(value) || "0".equals(value)) {
            return false;
        }
        return def;
    }
}
