/*
 * Lazily loads two key strings, an access key and a secret key, each from its own encrypted file
 * in the app's files directory, and caches them per type. getInstance hands out one shared object.
 * getKey checks the cache and calls loadKey only when the entry is empty or absent. loadKey copies
 * the file from assets the first time, then turns it into a RawKey string through
 * WhiteBoxKeyGenerator. Failures are only logged and leave the cache unchanged, so getKey returns
 * null for that type and tries again on the next call.
 */
package com.huawei.hiaction.common.security;

import android.content.Context;
import android.content.res.AssetManager;
import android.text.TextUtils;
import android.util.SparseArray;

import com.huawei.hiaction.common.util.FileLabelUtil;
import com.huawei.hiaction.common.util.LogX;
import com.huawei.nb.efs.RawKey;
import com.huawei.nb.efs.WhiteBoxKeyGenerator;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * Decrypt key.
 *
 */
public class DecryptKey {
    private static final String TAG = "DecryptKey";

    private static final String ACCESS_KEY_FILE_NAME = "access_key.enc";

    private static final String SECRET_KEY_FILE_NAME = "secret_key.enc";

    private static final Object LOCK = new Object();

    public static final int TYPE_AS_ACCESS_KEY = 0;

    public static final int TYPE_AS_SECRET_KEY = 1;

    private static volatile DecryptKey sDecryptKey;

    /**
     * Cache keyed by TYPE_AS_* holding the loaded key string; an entry is written only when the
     * generator yields a key.
     */
    private SparseArray<String> mKeySparseArray;

    /**
     * Maps each TYPE_AS_* value to one file name, used both as the asset name and as the file name
     * under getFilesDir.
     */
    private SparseArray<String> mFileNameArray;

    private DecryptKey() {
        mKeySparseArray = new SparseArray<>();
        mFileNameArray = new SparseArray<>();
        initFileNameArray();
    }

    /**
     * Copies the named asset into the files directory under the same name. The S2 label is set on
     * the new file before any bytes are written.
     */
    private void copyDataFile(Context context, String name) {
        AssetManager assetManager = context.getAssets();
        InputStream in = null;
        FileOutputStream out = null;
        try {
            in = assetManager.open(name);
            File file = new File(context.getFilesDir() + File.separator + name);
            out = new FileOutputStream(file);
            FileLabelUtil.setFileLabelUtil(context, file.getCanonicalPath(),
                    FileLabelUtil.LabelLevel.S2);
            IOUtils.copy(in, out);
        } catch (IOException e) {
            LogX.e(TAG, "copyDataFile IOException");
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    LogX.e(TAG, "copyDataFile:InputStream IOException");
                }
            }
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    LogX.e(TAG, "copyDataFile:OutputStream IOException");
                }
            }
        }
    }

    /**
     * Get decrypt key instance
     *
     * @return DecryptKey
     */
    public static DecryptKey getInstance() {
        // Double-checked locking; the field is volatile so a thread that skips the lock still sees
        // a fully constructed instance.
        if (sDecryptKey == null) {
            synchronized (LOCK) {
                if (sDecryptKey == null) {
                    sDecryptKey = new DecryptKey();
                }
            }
        }
        return sDecryptKey;
    }

    private void initFileNameArray() {
        mFileNameArray.put(TYPE_AS_ACCESS_KEY, ACCESS_KEY_FILE_NAME);
        mFileNameArray.put(TYPE_AS_SECRET_KEY, SECRET_KEY_FILE_NAME);
    }

    private void loadKey(Context context, int type) {
        LogX.i(TAG, "loadKey key type = " + type + " begin!");
        String dbName = mFileNameArray.get(type);
        File file = new File(context.getFilesDir() + File.separator + dbName);
        if (!file.exists()) {
            copyDataFile(context, dbName);
        }
        // Checked again because copyDataFile only logs its failures, for example when the asset
        // cannot be opened.
        if (!file.exists()) {
            LogX.e(TAG, "not data file!");
            return;
        }
        try {
            // generate() returns an Optional; an empty result leaves the cache entry as it was.
            RawKey rawKey = (RawKey) new WhiteBoxKeyGenerator(context, file.getCanonicalPath()).generate().orElse(null);
            if (rawKey != null) {
                mKeySparseArray.put(type, rawKey.getStringKey());
            }
        } catch (IOException e) {
            LogX.e(TAG, "load key failed");
        }

        LogX.d(TAG, "loadKey key type = " + type + " end!");
    }

    /**
     * Get decrypt key
     *
     * @param context Request application context.
     * @param type Key type.
     * @return Decrypt key
     */
    public String getKey(Context context, int type) {
        if (context == null) {
            // A null context gives an empty string, while a failed load gives null from the cache
            // lookup below.
            return "";
        }
        if (TextUtils.isEmpty(mKeySparseArray.get(type))) {
            try {
                // Runtime exceptions from loading are caught here, so getKey always ends by
                // returning whatever the cache holds.
                loadKey(context, type);
            } catch (Exception e) {
                LogX.e(TAG, "loadKey occurred unknown exception");
            }
        }
        return mKeySparseArray.get(type);
    }
}
