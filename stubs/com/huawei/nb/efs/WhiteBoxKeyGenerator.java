package com.huawei.nb.efs;

import android.content.Context;

import java.util.Optional;

/**
 * Stand-in for the vendor white-box key generator. A white-box key hides the app's key from
 * readers, and by the owner's rule it is not decoded here: generate() always refuses, with an
 * empty Optional.
 */
public class WhiteBoxKeyGenerator {
    public WhiteBoxKeyGenerator(Context context, String keyFilePath) {
    }

    public Optional<RawKey> generate() {
        return Optional.empty();
    }
}
