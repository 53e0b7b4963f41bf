package com.huawei.nb.efs;

/**
 * Stand-in for the vendor key store's key; WhiteBoxKeyGenerator never produces one here.
 */
public interface RawKey {
    String getStringKey();
}
