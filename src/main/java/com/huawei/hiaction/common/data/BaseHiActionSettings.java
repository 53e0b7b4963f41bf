/*
 * Wraps one private SharedPreferences file (PERSIST_DATA_NAME) with typed read and write helpers,
 * phone binding, per-service enable switches and a JSON store of setting bodies. Writes go through
 * the private setProperty, which commits synchronously, and then through notifyChange, which turns
 * certain keys into local broadcasts. Reads go through the private getProperty, where the type of
 * the default value selects the SharedPreferences getter. enableType keeps two records in step: a
 * per-type int key and one character of the serviceFlag string. Setting bodies are stored either
 * as a single JSON object or as an object holding a bodyArray, and getSettingBody and removeBody
 * handle both forms.
 */
package com.huawei.hiaction.common.data;

import static com.huawei.hiaction.common.data.BaseSettingsConstants.ALL_CLOSED;
import static com.huawei.hiaction.common.data.BaseSettingsConstants.BING_PHONE_KEY;
import static com.huawei.hiaction.common.data.BaseSettingsConstants.DISABLE_DEFAULT;
import static com.huawei.hiaction.common.data.BaseSettingsConstants.ENABLE_DEFAULT;
import static com.huawei.hiaction.common.data.BaseSettingsConstants.ENABLE_DIGEST_KEY;
import static com.huawei.hiaction.common.data.BaseSettingsConstants.ENABLE_EXPRESS_KEY;
import static com.huawei.hiaction.common.data.BaseSettingsConstants.ENABLE_GOODS_KEY;
import static com.huawei.hiaction.common.data.BaseSettingsConstants.PERSIST_DATA_NAME;
import static com.huawei.hiaction.common.data.BaseSettingsConstants.PROPERTY_KEY_COMMON_CLOUD_BACKUP;
import static com.huawei.hiaction.common.data.BaseSettingsConstants.PROPERTY_KEY_COMMON_PHONE;
import static com.huawei.hiaction.common.data.BaseSettingsConstants.PROPERTY_KEY_SERVICE_FLAG;
import static com.huawei.hiaction.common.data.BaseSettingsConstants.PROPERTY_KEY_USER_AGREEMENT_HIBOARD;
import static com.huawei.hiaction.common.data.BaseSettingsConstants.PROPERTY_KEY_USER_AGREEMENT_HITOUCH;
import static com.huawei.hiaction.common.data.BaseSettingsConstants.SERVICE_FLAG;
import static com.huawei.hiaction.common.data.BaseSettingsConstants.UNBIND_PHONE_KEY;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.huawei.hiaction.common.constants.HiActionConstants;
import com.huawei.hiaction.common.util.CommonUtil;
import com.huawei.hiaction.common.util.LogX;

import java.util.Map;
import java.util.Optional;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every member is static and the constructor is private, so the class is never instantiated. Each
 * call reopens the same preferences file by name.
 */
public class BaseHiActionSettings {
    private static final String TAG = "BaseHiActionSettings";

    /**
     * Literal string used as getPhone's default so that an absent phone can be told apart from a
     * stored one. A stored value equal to "null" is also treated as absent.
     */
    private static final String DEFAULT_NULL = "null";

    private static final String DEFAULT_UNKNOWN = "unknown";

    private static final String EXTRA_ENABLE = "enable";

    private static final String EXTRA_KEY = "key";

    private static final String EXTRA_TYPE = "type";

    private static final String EXTRA_AGREEMENT_VALUE = "agreeValue";

    private static final String EXTRA_VALUE = "value";

    private static final String EXTRA_PHONE_NUMBER = "phoneNum";

    private static final String EXTRA_OPERATION = "oper";

    private static final String BODY_ARRAY = "bodyArray";

    /**
     * Characters that enableType writes into serviceFlag. Each position holds one service type,
     * with type n at index n-1.
     */
    private static final char SERVICE_DISABLE = '0';

    private static final char SERVICE_ENABLE = '1';

    private BaseHiActionSettings() {
    }

    /**
     * Stores the value with a synchronous commit and then calls notifyChange with the same key and
     * value, so any broadcast is sent only after the write. Keys outside notifyChange's cases are
     * stored without a broadcast. A null context or null preferences returns without writing.
     */
    public static void setProperty(Context context, String key, Object value) {
        if (context == null) {
            LogX.e(TAG, "setProperty: context is null");
            return;
        }

        SharedPreferences sharedPreferences = context.getSharedPreferences(PERSIST_DATA_NAME, Context.MODE_PRIVATE);
        if (sharedPreferences == null) {
            LogX.e(TAG, "setProperty: sharedPreferences is null");
            return;
        }

        setProperty(sharedPreferences, key, value);

        notifyChange(context, key, value);
    }

    /**
     * Returns Optional.empty when context or preferences are missing, or when defaultValue is not
     * a String, Integer, Boolean, Float or Long. Otherwise it returns the stored value, or
     * defaultValue when the key is absent. A key stored with a type different from defaultValue
     * makes SharedPreferences throw ClassCastException.
     */
    public static Optional<Object> getProperty(Context context, String key,
            Object defaultValue) {
        LogX.i(TAG, "getProperty, key :" + key);
        if (context == null) {
            LogX.e(TAG, "getProperty: context is null");
            return Optional.empty();
        }

        SharedPreferences sharedPreferences = context.getSharedPreferences(PERSIST_DATA_NAME, Context.MODE_PRIVATE);
        if (sharedPreferences == null) {
            LogX.e(TAG, "getProperty: sharedPreferences is null");
            return Optional.empty();
        }

        return getProperty(sharedPreferences, key, defaultValue);
    }

    /**
     * Removes the key with apply, so the change is visible in memory at once but reaches disk
     * asynchronously. Unlike setProperty, it sends no notification.
     */
    public static void remove(Context context, String key) {
        if (context == null) {
            LogX.e(TAG, "remove: context is null");
            return;
        }

        SharedPreferences.Editor edit = context.getSharedPreferences(PERSIST_DATA_NAME,
                Context.MODE_PRIVATE).edit();
        edit.remove(key);
        edit.apply();
    }

    /**
     * Empties the whole preferences file, including serviceFlag and the enable keys, with an
     * asynchronous apply and no notification.
     */
    public static void clear(Context context) {
        if (context == null) {
            LogX.e(TAG, "clear: context is null");
            return;
        }

        SharedPreferences.Editor edit = context.getSharedPreferences(PERSIST_DATA_NAME,
                Context.MODE_PRIVATE).edit();
        edit.clear();
        edit.apply();
    }

    public static boolean contains(Context context, String key) {
        if (context == null) {
            LogX.e(TAG, "contains: context is null");
            return false;
        }

        return context.getSharedPreferences(PERSIST_DATA_NAME, Context.MODE_PRIVATE).contains(key);
    }

    /**
     * Returns the map from getAll. The context must be non-null here because this accessor has no
     * null check.
     */
    public static Map<String, ?> getProperties(Context context) {
        return context.getSharedPreferences(PERSIST_DATA_NAME, Context.MODE_PRIVATE).getAll();
    }

    /**
     * Reads the phone with the "null" sentinel as default. A missing key, a stored literal "null"
     * or a non-String result all give Optional.empty.
     */
    public static Optional<String> getPhone(Context context) {
        Object phoneProperty = getProperty(context, PROPERTY_KEY_COMMON_PHONE, DEFAULT_NULL)
                .orElse(null);
        if (!(phoneProperty instanceof String)) {
            LogX.e(TAG, "getPhone phoneProperty is null");
            return Optional.empty();
        }
        String phone = (String) phoneProperty;

        if (TextUtils.equals(DEFAULT_NULL, phone)) {
            return Optional.empty();
        } else {
            return Optional.ofNullable(phone);
        }

    }

    /**
     * Returns 0 after storing the number, and 101 when the number is empty or matches neither
     * pattern in DataUtil.isPhoneLegal. setProperty notifies under PROPERTY_KEY_COMMON_PHONE,
     * which notifyChange ignores, so the second notifyChange under BING_PHONE_KEY is what
     * broadcasts the number.
     */
    public static int bindPhone(Context context, String phoneNumber) {
        if (!TextUtils.isEmpty(phoneNumber) && DataUtil.isPhoneLegal(phoneNumber)) {
            setProperty(context, PROPERTY_KEY_COMMON_PHONE, phoneNumber);

            notifyChange(context, BING_PHONE_KEY, phoneNumber);
            return 0;
        } else {
            return 101;
        }
    }

    public static int unbindPhone(Context context) {
        // Reads the number before removing it so the unbind broadcast carries the old value. When
        // no phone was bound, the value is null and sendLocalBroadcastWithExtraValue sends
        // nothing. Always returns 0.
        String phoneNumber = getPhone(context).orElse(null);
        remove(context, PROPERTY_KEY_COMMON_PHONE);

        notifyChange(context, UNBIND_PHONE_KEY, phoneNumber);
        return 0;
    }

    /**
     * Behaves like the one-argument form, except that the unbind broadcast is sent only when
     * isNeedCheckSwitch is true. The stored phone is removed either way, and the method returns 0.
     */
    public static int unbindPhone(Context context, boolean isNeedCheckSwitch) {
        String phoneNumber = getPhone(context).orElse(null);
        remove(context, PROPERTY_KEY_COMMON_PHONE);
        if (isNeedCheckSwitch) {
            notifyChange(context, UNBIND_PHONE_KEY, phoneNumber);
        }
        return 0;
    }

    public static Optional<String> getUserAgreement(Context context, String key) {
        if (context == null || TextUtils.isEmpty(key)) {
            LogX.e(TAG, "getUserAgreementValue: ignore.");
            return Optional.empty();
        }

        // The default is the string "false", so an unset agreement comes back as that string
        // rather than as an empty Optional.
        Object agreeValueProperty = getProperty(context, key, "false").orElse(null);
        if (!(agreeValueProperty instanceof String)) {
            LogX.e(TAG, "getUserAgreement agreeValueProperty is invalid");
            return Optional.empty();
        }
        String agreeValue = (String) agreeValueProperty;
        LogX.d(TAG, "getUserAgreementValue agreeValue: " + agreeValue);
        return Optional.ofNullable(agreeValue);
    }

    /**
     * Computes the new aggregate for key after merging settingBody into it, without storing it;
     * the caller must write the result back. An empty stored value gives
     * {"bodyArray":[settingBody]}; otherwise the private getSettingBody merges by "type".
     * Malformed JSON in either string is logged and yields Optional.empty, because newBody stays
     * null.
     */
    public static Optional<String> getSettingBody(Context context, String settingBody,
            String key) {
        if (context == null || TextUtils.isEmpty(settingBody) || key == null) {
            LogX.e(TAG, "getSettingBody return null ");
            return Optional.empty();
        }

        String newBody = null;
        Object bodyProperty = getProperty(context, key, "").orElse(null);
        if (!(bodyProperty instanceof String)) {
            LogX.e(TAG, "getSettingBody bodyProperty is invalid ");
            return Optional.empty();
        }
        String settingBodyAll = (String) bodyProperty;
        try {
            if (!TextUtils.isEmpty(settingBodyAll)) {
                JSONObject settingBodyAllObj = new JSONObject(settingBodyAll);
                JSONObject settingBodyObj = new JSONObject(settingBody);
                newBody = getSettingBody(settingBodyAllObj, settingBodyObj);
            } else {
                JSONArray jsonArray = new JSONArray();
                JSONObject settingBodyObj = new JSONObject(settingBody);
                jsonArray.put(settingBodyObj);
                JSONObject newBodyObj = new JSONObject();
                newBodyObj.put(BODY_ARRAY, jsonArray);
                newBody = newBodyObj.toString();
            }
        } catch (JSONException e) {
            LogX.e(TAG, "getSettingBody JSONException ");
            LogX.d(TAG, "getSettingBody JSONException " + e);
        }
        return Optional.ofNullable(newBody);
    }

    /**
     * Deletes every entry whose "type" equals body's from the aggregate stored under key. A null
     * context makes getProperty return empty, so the instanceof check ends the call. An empty
     * stored value leaves nothing to do, and JSON errors are logged without changing storage.
     */
    public static void removeBody(Context context, String key, String body) {
        if (body == null || key == null) {
            LogX.e(TAG, "removeBody body is null or key is null.");
            return;
        }

        Object bodyProperty = getProperty(context, key, "").orElse(null);
        if (!(bodyProperty instanceof String)) {
            LogX.e(TAG, "removeBody property is invalid");
            return;
        }
        String settingBodyAll = (String) bodyProperty;
        if (!TextUtils.isEmpty(settingBodyAll)) {
            try {
                constructRemoveBody(context, key, body, settingBodyAll);
            } catch (JSONException e) {
                LogX.e(TAG, "removeBody JSONException e:");
                LogX.d(TAG, "removeBody JSONException e:" + e);
            }
        } else {
            LogX.i(TAG, "settingBody is null.");
        }
    }

    /**
     * type must be positive, and enable must be DISABLE_DEFAULT or ENABLE_DEFAULT. The int key is
     * committed first; then the flag character at index type-1 is rewritten and committed through
     * the same editor. Example: type 3 with enable 0 on the default flag changes index 2 from '1'
     * to '0'.
     */
    public static void enableType(Context context, int type, int enable) {
        if (type <= 0 || (enable != DISABLE_DEFAULT && enable != ENABLE_DEFAULT)) {
            LogX.e(TAG, "unknow service type, and enable type");
            return;
        }
        if (context == null) {
            LogX.e(TAG, "enableType: context is null");
            return;
        }
        SharedPreferences sharedPreferences = context.getSharedPreferences(PERSIST_DATA_NAME, Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = sharedPreferences.edit();
        String key = CommonUtil.getCommonEnableKey(type);

        editor.putInt(key, enable);
        editor.commit();
        // When no serviceFlag is stored, the code starts from the SERVICE_FLAG default. The first
        // change therefore writes a full copy of that default with one position changed.
        String serviceFlag = sharedPreferences
                .getString(PROPERTY_KEY_SERVICE_FLAG,
                        SERVICE_FLAG);
        LogX.d(TAG, "enableType get serviceFlag " + serviceFlag);
        // each position of the flag holds the enable state of one service type
        char[] flagChar = serviceFlag.toCharArray();

        // type is 1-based, so a type equal to the flag length still fits at the last index. A
        // larger type returns here after the int key is already committed, skipping the flag
        // update and the notification.
        if (type > flagChar.length) {
            LogX.e(TAG, "enableType: unknow service type");
            return;
        }

        if (enable == DISABLE_DEFAULT) {
            flagChar[type - 1] = SERVICE_DISABLE;
        } else {
            flagChar[type - 1] = SERVICE_ENABLE;
        }

        String newServiceFlag = String.valueOf(flagChar);
        LogX.d(TAG, "enableType set serviceFlag " + newServiceFlag);
        editor.putString(PROPERTY_KEY_SERVICE_FLAG, newServiceFlag);
        editor.commit();

        // notifyChange broadcasts only when the key from CommonUtil equals one of the three enable
        // keys; other types are stored without a broadcast. enable is boxed as an Integer, which
        // the cast in handleEnableKey requires.
        notifyChange(context, key, enable);
    }

    /**
     * Returns the stored int switch for type, or 523 when type is not positive or getProperty
     * returns empty, for example with a null context. When unset, types 1 and 2 default to
     * DISABLE_DEFAULT and every other type to ENABLE_DEFAULT, matching the two leading '0'
     * characters of SERVICE_FLAG.
     */
    public static int getTypeEnable(Context context, int type) {
        if (type <= 0) {
            LogX.e(TAG, "getTypeEnable: unknow service type");
            return 523;
        }

        String key = CommonUtil.getCommonEnableKey(type);
        if (type == 1 || type == 2) {
            int enable = DISABLE_DEFAULT;
            Object enableObj = getProperty(context, key, enable).orElse(null);
            return enableObj instanceof Integer ? (int) enableObj : 523;
        }

        int enable = ENABLE_DEFAULT;

        Object enableObj = getProperty(context, key, enable).orElse(null);
        return enableObj instanceof Integer ? (int) enableObj : 523;
    }

    /**
     * ALL_CLOSED is a sentinel type that selects the single cloud-backup key instead of a per-type
     * key from CommonUtil. An empty key skips the write. The value is stored as an int through
     * setProperty, which also runs notifyChange on the key.
     */
    public static void enableCloudSync(Context context, int type, int enable) {
        if (type <= 0) {
            LogX.e(TAG, "enableCloudSync: unknow service type");
            return;
        }

        String key = "";
        if (type == ALL_CLOSED) {
            key = PROPERTY_KEY_COMMON_CLOUD_BACKUP;
        } else {
            key = CommonUtil.getEnableCloudKey(type);
        }

        if (TextUtils.isEmpty(key)) {
            return;
        }

        setProperty(context, key, enable);
    }

    /**
     * Reads a system property through CommonUtil and passes "unknown" as the fallback. getEmuiVer
     * below works the same way with a different property name.
     */
    public static String getSysVer() {
        return CommonUtil.getSysProperty("ro.comp.system_version", DEFAULT_UNKNOWN);
    }

    public static String getEmuiVer() {
        return CommonUtil.getSysProperty("ro.build.version.emui", DEFAULT_UNKNOWN);
    }

    /**
     * Parses both strings and chooses the removal by the stored form. An aggregate with bodyArray
     * is filtered entry by entry, while a single stored object is removed only when its "type"
     * equals body's. If either object lacks an int "type", JSONException propagates to removeBody.
     */
    private static void constructRemoveBody(Context context, String key, String body, String settingBodyAll)
            throws JSONException {
        LogX.i(TAG, "constructRemoveBody");
        JSONObject settingBodyAllObj = new JSONObject(settingBodyAll);
        JSONObject settingBodyObj = new JSONObject(body);
        if (settingBodyAllObj.has(BODY_ARRAY)) {
            removeNewBody(context, key, settingBodyAllObj, settingBodyObj);
        } else {
            if (settingBodyAllObj.getInt(EXTRA_TYPE) == settingBodyObj.getInt(EXTRA_TYPE)) {
                remove(context, key);
            }
        }
    }

    /**
     * Keeps every entry whose type differs, so all duplicates of the removed type are dropped. A
     * non-empty result is written back with setProperty. An empty result deletes the key, so later
     * reads get the empty default rather than an empty array.
     */
    private static void removeNewBody(Context context, String key, JSONObject settingBodyAllObj,
            JSONObject settingBodyObj) throws JSONException {
        JSONArray jsonArray = settingBodyAllObj.getJSONArray(BODY_ARRAY);
        JSONArray newJsonArray = new JSONArray();
        JSONObject newBodyObj = new JSONObject();
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject cardSetting = jsonArray.getJSONObject(i);
            if (cardSetting.getInt(EXTRA_TYPE) != settingBodyObj.getInt(EXTRA_TYPE)) {
                newJsonArray.put(cardSetting);
            }
        }
        if (newJsonArray.length() > 0) {
            newBodyObj.put(BODY_ARRAY, newJsonArray);
            LogX.d(TAG, "newBodyObj = " + newBodyObj);
            setProperty(context, key, newBodyObj.toString());
        } else {
            remove(context, key);
        }
    }

    /**
     * A stored aggregate is merged through getNewBody. A stored single object is converted into a
     * bodyArray and kept ahead of the new body only if its type differs, so an entry of the same
     * type is replaced. Example: stored {"type":1} with new {"type":2} gives
     * {"bodyArray":[{"type":1},{"type":2}]}.
     */
    private static String getSettingBody(JSONObject settingBodyAllObj, JSONObject settingBodyObj) throws JSONException {
        String newBody;
        if (settingBodyAllObj.has(BODY_ARRAY)) {
            newBody = getNewBody(settingBodyAllObj, settingBodyObj).toString();
        } else {
            JSONObject newBodyObj = new JSONObject();
            JSONArray jsonArray = new JSONArray();
            if (settingBodyAllObj.getInt(EXTRA_TYPE) != settingBodyObj.getInt(EXTRA_TYPE)) {
                jsonArray.put(settingBodyAllObj);
            }
            jsonArray.put(settingBodyObj);
            newBodyObj.put(BODY_ARRAY, jsonArray);
            newBody = newBodyObj.toString();
        }
        return newBody;
    }

    /**
     * Updates only the "oper" field of the first entry with a matching type and leaves that
     * entry's other fields unchanged. With no match, the whole new body is appended. The new body
     * needs a string "oper" only when a match is found. The parsed array is changed in place and
     * wrapped in a fresh object.
     */
    private static JSONObject getNewBody(JSONObject settingBodyAllObj, JSONObject settingBodyObj) throws JSONException {
        JSONArray jsonArray = settingBodyAllObj.getJSONArray(BODY_ARRAY);
        JSONObject bodyObject = new JSONObject();
        boolean isExist = false;
        for (int i = 0; i < jsonArray.length(); i++) {
            if (jsonArray.getJSONObject(i).getInt(EXTRA_TYPE) == settingBodyObj.getInt(EXTRA_TYPE)) {
                jsonArray.getJSONObject(i).put(EXTRA_OPERATION, settingBodyObj.getString(EXTRA_OPERATION));
                isExist = true;
                break;
            }
        }
        if (!isExist) {
            jsonArray.put(settingBodyObj);
        }
        bodyObject.put(BODY_ARRAY, jsonArray);
        return bodyObject;
    }

    /**
     * The runtime type of value picks the editor method, and that type later decides which default
     * type a read must pass to getProperty. Any other type is stored as its toString, and a null
     * value throws NullPointerException there. commit writes synchronously before the caller
     * notifies.
     */
    private static void setProperty(SharedPreferences sharedPreferences, String key,
            Object value) {
        LogX.i(TAG, "setProperty, key :" + key);
        SharedPreferences.Editor edit = sharedPreferences.edit();
        if (value instanceof String) {
            edit.putString(key, (String) value);
        } else if (value instanceof Integer) {
            edit.putInt(key, (int) value);
        } else if (value instanceof Boolean) {
            edit.putBoolean(key, (boolean) value);
        } else if (value instanceof Float) {
            edit.putFloat(key, (float) value);
        } else if (value instanceof Long) {
            edit.putLong(key, (long) value);
        } else {
            edit.putString(key, value.toString());
        }
        edit.commit();
    }

    /**
     * The type of defaultValue picks the getter, so callers choose the expected stored type
     * through the default. A null or unsupported default gives Optional.empty.
     */
    private static Optional<Object> getProperty(SharedPreferences sharedPreferences, String key,
            Object defaultValue) {
        if (defaultValue instanceof String) {
            return Optional.ofNullable(sharedPreferences.getString(key, (String) defaultValue));
        }

        if (defaultValue instanceof Integer) {
            return Optional.ofNullable(sharedPreferences.getInt(key, (Integer) defaultValue));
        }

        if (defaultValue instanceof Boolean) {
            return Optional.ofNullable(sharedPreferences.getBoolean(key, (Boolean) defaultValue));
        }

        if (defaultValue instanceof Float) {
            return Optional.ofNullable(sharedPreferences.getFloat(key, (Float) defaultValue));
        }

        if (defaultValue instanceof Long) {
            return Optional.ofNullable(sharedPreferences.getLong(key, (Long) defaultValue));
        }

        return Optional.empty();
    }

    /**
     * Only the two user-agreement keys, the three enable keys and the bind and unbind phone keys
     * produce an Intent. The value must be a String for agreement keys and an Integer for enable
     * keys, or the cast throws ClassCastException; a phone key without a String number sends none.
     */
    private static void notifyChange(Context context, String key, Object userAgreement) {
        switch (key) {
            case PROPERTY_KEY_USER_AGREEMENT_HITOUCH:
            case PROPERTY_KEY_USER_AGREEMENT_HIBOARD:
                Intent intentUserAgreement = new Intent("com.huawei.hiaction.user_agreement");
                intentUserAgreement.putExtra(EXTRA_KEY, key);
                intentUserAgreement.putExtra(EXTRA_AGREEMENT_VALUE, (String) userAgreement);
                LocalBroadcastManager.getInstance(context).sendBroadcast(intentUserAgreement);
                break;
            case ENABLE_EXPRESS_KEY:
                handleEnableKey(context, key, userAgreement, HiActionConstants.HIACTION_SERVICE_EXPRESS);
                break;
            case ENABLE_DIGEST_KEY:
                handleEnableKey(context, key, userAgreement, HiActionConstants.HIACTION_SERVICE_DIGEST);
                break;
            case ENABLE_GOODS_KEY:
                handleEnableKey(context, key, userAgreement, HiActionConstants.HIACTION_SERVICE_GOODS);
                break;
            case BING_PHONE_KEY:
                sendLocalBroadcastWithExtraValue(context, HiActionConstants.BING_PHONE_ACTION, userAgreement);
                break;
            case UNBIND_PHONE_KEY:
                sendLocalBroadcastWithExtraValue(context, HiActionConstants.PUSH_UNBIND_PHONE_ACTION, userAgreement);
                break;
            default:
                break;
        }
    }

    /**
     * The cast to int requires an Integer value. type comes from the caller's case in
     * notifyChange, not from the key string.
     */
    private static void handleEnableKey(Context context, String key,
            Object userAgreement, int type) {
        LogX.i(TAG, "handleEnableKey type is:" + type);
        Intent intent = new Intent("com.huawei.hiaction.enablecard");
        intent.putExtra(EXTRA_KEY, key);
        intent.putExtra(EXTRA_TYPE, type);
        intent.putExtra(EXTRA_ENABLE, (int) userAgreement);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * The Intent is built before the check, but nothing is sent unless object is a String. A null
     * phone number on unbind therefore produces no broadcast.
     */
    private static void sendLocalBroadcastWithExtraValue(Context context, String action, Object object) {
        LogX.i(TAG, "sendLocalBroadcastWithExtraValue action is:" + action);
        Intent intent = new Intent(action);
        if (!(object instanceof String)) {
            return;
        }
        String enable = (String) object;
        intent.putExtra(EXTRA_VALUE, enable);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }
}
