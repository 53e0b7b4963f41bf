package com.huawei.fileprotect;

import android.content.Context;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the vendor file-protection policy: keeps each file's labels in memory, so getLabel
 * answers what setLabel stored.
 */
public class HwSfpPolicyManager {
    private static final HwSfpPolicyManager DEFAULT = new HwSfpPolicyManager();

    private final Map<String, String> labels = new ConcurrentHashMap<>();

    public static HwSfpPolicyManager getDefault() {
        return DEFAULT;
    }

    public int setLabel(Context context, String path, String name, String value, int flag) {
        labels.put(path + "\n" + name, value);
        return 0;
    }

    public String getLabel(Context context, String path, String name) {
        return labels.get(path + "\n" + name);
    }
}
