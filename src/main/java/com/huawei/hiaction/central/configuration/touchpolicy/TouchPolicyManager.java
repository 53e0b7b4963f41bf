/*
 * Keeps the touch-policy blacklist files in the app's Touch_Policy directory up to date. init()
 * registers a resource-change callback under RESOURCE_PACKAGE and, two seconds later, registers
 * RESOURCE_ID with the configuration manager if no base version is known. Each change intent names
 * a zip, which is copied first when given as a content URI, then unzipped into files/Central/;
 * TouchResourceInfo checks and copies its files, the version is reported through updateRes, and
 * the temporary files are deleted.
 */
package com.huawei.hiaction.central.configuration.touchpolicy;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;

import com.huawei.hiaction.central.configuration.ConfigurationManager;
import com.huawei.hiaction.common.api.IConfigurationCallback;
import com.huawei.hiaction.common.api.IConfigurationCommon;
import com.huawei.hiaction.common.util.EnvironmentUtil;
import com.huawei.hiaction.common.util.LogX;
import com.huawei.hiaction.common.util.StreamUtil;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.List;
import java.util.Optional;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.json.JSONException;
import org.json.JSONObject;

public final class TouchPolicyManager {
    private static final TouchPolicyManager instance = new TouchPolicyManager();

    private static final String TAG = "ConfigurationHelper";
    /**
     * Static and set once by init(); while it is non-null, later init() calls do nothing.
     */
    private static Context context;
    /**
     * Ends with a separator, so file names are appended directly to it.
     */
    private static String touchPolicyDir;
    private static final String RESOURCE_PACKAGE = "com.huawei.hiaction.central.touch.policy";

    private static final String RESOURCE_ID = "touch_information_touch_client_config";

    private IConfigurationCommon configManager;

    private TouchPolicyManager() {

    }

    public static TouchPolicyManager getInstance() {
        return instance;
    }

    /**
     * The queryRes text is read as JSON; when it is missing or empty, fails to parse, or has no
     * positive "baseversion", the base version stays 0 and the resource is registered with version
     * 0 and agreement "hitouch".
     */
    private void registerResourceIfAbsent(String resID) {
        int baseVersion = 0;
        String resJson = configManager.queryRes(resID);
        if (!TextUtils.isEmpty(resJson)) {
            try {
                JSONObject queryJson = new JSONObject(resJson);
                baseVersion = queryJson.optInt("baseversion", 0);
            } catch (JSONException e) {
                LogX.e(TAG, "registerRes json exception");
            }
        }
        if (baseVersion <= 0) {
            ContentValues values = new ContentValues();
            values.put("resid", resID);
            values.put("package", RESOURCE_PACKAGE);
            values.put("version", baseVersion);
            values.put("user_agreement", "hitouch");
            configManager.registerRes(values);
        }
    }

    /**
     * Copies the URI's content into the app's files directory under the URI's last path segment
     * and returns that path. The result is empty for a null URI, a descriptor that is null or
     * cannot be opened, a name that resolves outside the files directory, or a failed copy.
     */
    private Optional<String> storeUriToFilePath(Uri resourceUri) {
        String path = null;
        if (resourceUri == null) {
            return Optional.empty();
        }
        Context context = EnvironmentUtil.getAppContext();
        ParcelFileDescriptor descriptor = null;
        FileInputStream is = null;
        try {
            descriptor = context.getContentResolver().openFileDescriptor(resourceUri, "r");
            if (descriptor == null) {
                return Optional.ofNullable(path);
            }
            FileDescriptor fd = descriptor.getFileDescriptor();
            is = new FileInputStream(fd);
            String tempedStringName = resourceUri.getLastPathSegment();
            path = context.getFilesDir() + File.separator + tempedStringName;
            // A segment such as "../x" resolves to the parent of the files directory and fails the
            // prefix test, so nothing is written.
            if (!isInsideDirectory(context.getFilesDir(), new File(path))) {
                LogX.w(TAG, "resource file name is not valid.");
                return Optional.empty();
            }
            try {
                FileUtils.copyInputStreamToFile(is, new File(path));
            } catch (IOException e) {
                LogX.e(TAG, "copy resource file to local store exception:");
                path = null;
            }
        } catch (FileNotFoundException e) {
            LogX.e(TAG, "resourceUri File not found.");
        } finally {
            // The stream and the descriptor are closed on every path, including the early returns.
            IOUtils.closeQuietly(descriptor);
            IOUtils.closeQuietly(is);
        }
        return Optional.ofNullable(path);
    }

    /**
     * The separator appended to the directory path stops a sibling such as "files2" from counting
     * as inside "files"; an IOException counts as outside.
     */
    private static boolean isInsideDirectory(File dir, File file) {
        try {
            String dirPath = dir.getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(dirPath);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Only "res_path" drives the work: a content: URI is copied locally first, and any other value
     * is used as a file path as it is. After handling, the unzip folder and the file at zipPath
     * are both deleted, including a plain path taken from the intent.
     */
    private void handleCentralZip(Intent intent) {
        String resUrl = intent.getStringExtra("res_url");
        String resPath = intent.getStringExtra("res_path");
        LogX.d(TAG, "updateConfig handleCentralZip, resUrl is " + resUrl + ", resPath is " + resPath);
        if (TextUtils.isEmpty(resPath)) {
            LogX.w(TAG, "resPath is null");
            return;
        }
        String tmpZipPath = null;
        if (resPath.startsWith("content:")) {
            Optional<String> zipPathOptional = storeUriToFilePath(Uri.parse(resPath));
            tmpZipPath = zipPathOptional.orElse(null);
            if (tmpZipPath == null) {
                LogX.w(TAG, "storeUriToFilePath exception");
                return;
            }
        }

        String zipPath = tmpZipPath != null ? tmpZipPath : resPath;
        // Ends with "/" because TouchResourceInfo appends file names directly to this path.
        String unzipPath = EnvironmentUtil.getAppContext().getFilesDir() + File.separator + "Central/";
        LogX.d(TAG, "zipPath:" + zipPath + "-- unzipPath:" + unzipPath);
        StreamUtil.ZipUtil.unZip(zipPath, unzipPath);
        handleUnzippedResource(unzipPath);
        StreamUtil.FileUtil.deleteFolder(unzipPath);
        StreamUtil.FileUtil.deleteFolder(zipPath);
    }

    private void handleUnzippedResource(String unzipPath) {
        TouchResourceInfo resourceInfo = new TouchResourceInfo(unzipPath);
        // Files are copied before the check below, and the version is reported only when the
        // blacklist has at least one package name.
        resourceInfo.copyTo(touchPolicyDir);
        List<String> blackList = resourceInfo.getBlackList();
        if (!blackList.isEmpty()) {
            updateResourceVersion(resourceInfo.getVersion());
        } else {
            LogX.w(TAG, "lower resVersion: " + resourceInfo.getVersion() + ", blackList size: " + blackList.size());
        }
    }

    /**
     * Reports the version for RESOURCE_ID under RESOURCE_PACKAGE through updateRes; the result is
     * not checked.
     */
    private void updateResourceVersion(int version) {
        LogX.d(TAG, "update version to " + version);
        ContentValues values = new ContentValues();
        values.put("resid", RESOURCE_ID);
        values.put("package", RESOURCE_PACKAGE);
        values.put("version", version);
        configManager.updateRes(values);
    }

    public void init(Context context) {
        if (context == null) {
            LogX.w(TAG, "context is null, init fail.");
            return;
        }
        if (TouchPolicyManager.context == null) {
            TouchPolicyManager.context = context.getApplicationContext();
            touchPolicyDir = TouchPolicyManager.context.getFilesDir().getPath() + File.separator + "Touch_Policy" + File.separator;
            configManager = ConfigurationManager.getInstance(context);
            // Because of this identity, only dispatches whose intent "package" extra equals
            // RESOURCE_PACKAGE reach handleCentralZip.
            configManager.registerConfigurationCallback(RESOURCE_PACKAGE, new ResourceChangeCallback());
            // new Handler() binds to the calling thread's looper and throws if that thread has
            // none; the registration runs on that thread after 2000 ms.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    registerResourceIfAbsent(RESOURCE_ID);
                }
            }, 2000);
        }
    }

    private final class ResourceChangeCallback implements IConfigurationCallback {
        ResourceChangeCallback() {

        }

        @Override
        public void onResChange(Context con, Intent intent) {
            LogX.d(TAG, "onResChange intent");
            // Runs on the configuration thread, so the copy, unzip and file work all happen there.
            handleCentralZip(intent);
        }
    }
}
