/*
 * Reads one unzipped touch-policy resource: resourcemanifest.json, which supplies a version code
 * and per-file SHA-256 digests, and touchinformation.json, whose package list is loaded only when
 * the file's hash matches the manifest's digest for it. All reading happens in the constructor, so
 * copyTo, getBlackList and getVersion only copy or report what was loaded. Read and parse errors
 * are logged and leave empty lists or a version of 0.
 */
package com.huawei.hiaction.central.configuration.touchpolicy;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.huawei.hiaction.common.util.Encrypt;
import com.huawei.hiaction.common.util.LogX;
import com.huawei.hiaction.common.util.StreamUtil;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.apache.commons.io.FileUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The directories passed in must end with a separator, because file names are concatenated onto
 * them.
 */
final class TouchResourceInfo {
    private ResourceManifest manifest;
    private BlackListInfo blackList;

    TouchResourceInfo(String unzipPath) {
        manifest = new ResourceManifest(unzipPath);
        // The manifest must be parsed first, since its digest for touchinformation.json decides
        // whether the blacklist is loaded.
        blackList = new BlackListInfo(unzipPath,
                manifest.getDigest("touchinformation.json"));
    }

    /**
     * The manifest is always copied, but the blacklist file is copied only when it yielded package
     * names.
     */
    void copyTo(String destPath) {
        manifest.copyManifestTo(destPath);
        blackList.copyTo(destPath);
    }

    @NonNull
    List<String> getBlackList() {
        return blackList.getPackageNames();
    }

    int getVersion() {
        return manifest.getVersion();
    }

    private static final class ResourceManifest {
        private static final String TAG = "CentralManifest";
        private static final String MANIFEST_FILE = "resourcemanifest.json";
        /**
         * Maps a file name to its SHA-256; entries with an empty name or hash are never stored,
         * and a repeated name keeps the last hash.
         */
        private Map<String, String> digests = new HashMap<>();
        /**
         * Stays 0 when the manifest is missing or unreadable, or has no versionCode.
         */
        private int version;
        private String manifestPath;

        ResourceManifest(String unzipPath) {
            if (unzipPath != null) {
                manifestPath = unzipPath + MANIFEST_FILE;
                parseManifest(manifestPath);
            }
        }

        /**
         * A missing file, a read error or invalid JSON leaves the digests empty and the version at
         * 0.
         */
        private void parseManifest(String path) {
            File manifestFile = FileUtils.getFile(path);
            if (!manifestFile.exists()) {
                LogX.w(TAG, "file is not exists");
                return;
            }
            try {
                JSONObject manifestObject = new JSONObject(FileUtils.readFileToString(manifestFile, StandardCharsets.UTF_8));
                setResId(manifestObject.optString("resid"));
                setVersion(manifestObject.optInt("versionCode"));
                setVersionName(manifestObject.optString("versionName"));
                setPackageName(manifestObject.optString("package"));

                parseDigests(manifestObject.optJSONArray("digests"));
            } catch (IOException | JSONException exception) {
                LogX.e(TAG, "getTouchManifestInfo catch exception!");
            }
        }

        private void putDigest(String filename, String sha256) {
            digests.put(filename, sha256);
        }

        /**
         * Entries are read one by one, so a bad element is skipped without losing the rest;
         * [{"filename":"a","sha256":"h"}, 5] stores only a to h.
         */
        private void parseDigests(JSONArray digestsArray) {
            if (digestsArray == null) {
                LogX.w(TAG, "getTouchManifestInfo digests null!");
                return;
            }
            int length = digestsArray.length();
            for (int i = 0; i < length; i++) {
                try {
                    JSONObject digest = digestsArray.getJSONObject(i);
                    String fileName = digest.optString("filename");
                    String sha256 = digest.optString("sha256");
                    if (!TextUtils.isEmpty(fileName) && !TextUtils.isEmpty(sha256)) {
                        putDigest(fileName, sha256);
                    }
                } catch (JSONException exception) {
                    LogX.e(TAG, "getTouchManifestInfo catch exception!");
                }
            }
        }

        /**
         * Replaces any manifest already at destPath; a failed copy is only logged.
         */
        void copyManifestTo(String destPath) {
            try {
                FileUtils.copyFile(FileUtils.getFile(manifestPath),
                        FileUtils.getFile(destPath + MANIFEST_FILE));
            } catch (IOException e) {
                LogX.e(TAG, " updateTouchConfigFile is wrong");
            }
        }

        public String getDigest(String filename) {
            return digests.get(filename);
        }

        public int getVersion() {
            return version;
        }

        public void setVersion(int version) {
            this.version = version;
        }

        public void setVersionName(String versionName) {

        }

        public void setResId(String resId) {

        }

        public void setPackageName(String packageName) {

        }
    }

    private static final class BlackListInfo {
        private static final String TAG = "ConfigurationParse";
        private static final String JSON_FILE = "touchinformation.json";
        private boolean activitySupported = false;

        private List<String> packageNames = new ArrayList<>();
        private List<String> activityNames = new ArrayList<>();
        private String filePath;

        /**
         * Parses only when a digest is known and matches the file's hash; otherwise both lists
         * stay empty and filePath stays null, which copyTo never uses because it returns early on
         * an empty list.
         */
        BlackListInfo(String unzipPath, String hashCode) {
            String fileName = unzipPath +  JSON_FILE;
            if (unzipPath != null && hashCode != null && checkHash(fileName, hashCode)) {
                parseBlackList(fileName);
                filePath = fileName;
            } else {
                // The log calls checkHash again, so the file is hashed a second time on this path.
                LogX.w(TAG , "BlackListInfo ,path: "
                        + fileName + ",hashCode:" + hashCode + ",checkHash:" + checkHash(fileName, hashCode));
            }
        }

        private void parseActivities(JSONObject root) {
            if (!activitySupported) {
                LogX.i(TAG, "activityJsonParse activity not support.");
                return;
            }
            try {
                JSONArray activities = root.optJSONArray("activity");
                if (activities != null) {
                    int length = activities.length();
                    for (int i = 0; i < length; i++) {
                        activityNames.add(activities.getString(i));
                    }
                } else {
                    LogX.w(TAG, "activityJsonParse activity null.");
                }
            } catch (JSONException e) {
                LogX.e(TAG, "activityJsonParse exception.");
                activityNames.clear();
            }
        }

        /**
         * A missing or empty file, or text that is not a JSON object, leaves both lists empty.
         */
        private void parseBlackList(@NonNull String fileName) {
            byte[] content = StreamUtil.FileUtil.readFile(fileName).orElse(null);
            if (content == null || content.length <= 0) {
                LogX.w(TAG, "blackListParse content null.");
                return;
            }
            String blackListJsonString = new String(content, StandardCharsets.UTF_8);
            try {
                JSONObject blackListJson = new JSONObject(blackListJsonString);
                parsePackages(blackListJson);
                parseActivities(blackListJson);
            } catch (JSONException e) {
                LogX.e(TAG, "blackListParse JSONException.");
            }
        }

        /**
         * A null or empty expected hash counts as a match; otherwise the file's SHA-256 from
         * Encrypt must equal it as a string, so letter case matters, and a file that cannot be
         * hashed does not match.
         */
        private boolean checkHash(@NonNull String filename, String hashCode) {
            if (hashCode == null || TextUtils.isEmpty(hashCode)) {
                return true;
            }
            return Objects.equals(hashCode, Encrypt.getFileSha256(FileUtils.getFile(filename)).orElse(null));
        }

        /**
         * If reading any element throws, the list is cleared, so a partial package list is never
         * kept.
         */
        private void parsePackages(JSONObject root) {
            try {
                JSONArray packages = root.optJSONArray("packagename");
                if (packages != null) {
                    int length = packages.length();
                    for (int i = 0; i < length; i++) {
                        packageNames.add(packages.getString(i));
                    }
                } else {
                    LogX.w(TAG, "packageJsonParse packagename null.");
                }
            } catch (JSONException e) {
                LogX.e(TAG, "packageJsonParse exception.");
                packageNames.clear();
            }
        }

        /**
         * With an empty blacklist, any file copied earlier to destPath is left as it is.
         */
        void copyTo(String destPath) {
            if (packageNames.isEmpty()) {
                LogX.w(TAG, " blackList is empty, do not copy.");
                return;
            }
            try {
                FileUtils.copyFile(FileUtils.getFile(filePath),
                        FileUtils.getFile(destPath + JSON_FILE));
            } catch (IOException e) {
                LogX.e(TAG, " updateTouchConfigFile is wrong");
            }
        }

        /**
         * Returns the live list, not a copy, so callers share it with this object.
         */
        List<String> getPackageNames() {
            return packageNames;
        }
    }
}
