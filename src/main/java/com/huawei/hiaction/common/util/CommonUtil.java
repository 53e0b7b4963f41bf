/*
 * Reads device, user and settings state for the rest of the app, mostly as booleans that fall back
 * to false whenever a context, resolver, provider, class or value is missing. Consent and
 * auto-update checks read secure settings. On car builds with multiple display users, they read
 * through a content resolver built for the top display user instead of the caller's.
 * Voice-assistant queries first check the provider's package with isValid, then call a provider
 * method and read one key from the returned bundle. Several flags are stored through
 * BaseHiActionSettings, each setter writing the key its reader uses, and the nested PhoneModel
 * class classifies the build from system properties.
 */
package com.huawei.hiaction.common.util;

import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.UserHandle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.AndroidRuntimeException;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.huawei.android.app.HwMultiDisplayUserEx;
import com.huawei.android.content.ContextEx;
import com.huawei.android.os.UserHandleEx;
import com.huawei.hiaction.common.data.BaseHiActionSettings;
import com.huawei.hiaction.common.data.FeatureSwitch;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Optional;

/**
 * Holds only static helpers; the private constructor prevents instances.
 */
public class CommonUtil {
    private static final String TAG = "CommonUtil";

    /**
     * Returned by getCurrentUserId and getTopUserIdByDisplayType when the reflective or platform
     * call fails, so callers can tell a failure from a real user id.
     */
    private static final int INVALID_USER_ID = -1;

    /**
     * Feature switch value that counts as enabled; every isEnable method compares its
     * FeatureSwitch getter with it, so any other value reads as off.
     */
    private static final int SWITCH_OPEN = 1;

    /**
     * Bundle key holding the package name returned by the third-party voice provider method.
     */
    private static final String VOICE_SUPPORTED_NAME = "PACKAGE_NAME";

    /**
     * Bundle key holding the boolean returned by the voice support method.
     */
    private static final String IS_SUPPORT = "IS_SUPPORT";

    private static final String SERVICE_PACKAGE_NAME = "com.huawei.hiaction";

    private static final String VOICE_SUPPORTED_METHOD = "checkVoiceSupport";

    private static final String THIRD_VOICE_SUPPORT_METHOD = "checkPower3rdVoiceSupport";

    /**
     * Authority of the provider used by checkThirdVoiceAssistant and isHiVoiceSupported; isValid
     * resolves it to check the owning package before either call.
     */
    private static final String AUTHORITY = "com.huawei.hiassistantoversea.setting.search.SearchSupportedProvider";

    /**
     * Secure setting read by isPowerOpened; only the two values "none" and "power" below are
     * recognised.
     */
    private static final String KEY_PRESS_TYPE = "invoke_hivoice_keypress_type";

    private static final String INVALID_KEY_PRESS_TYPE = "none";

    private static final String POWER_KEY_PRESS_TYPE = "power";

    private static final String HIVOICE_PROVIDER_PACKAGENAME = "com.huawei.hiassistantoversea";

    private static final Uri HIVOICE_SUPPORT_PROVIDER_URI = Uri.parse("content://" + AUTHORITY);

    /**
     * String-valued settings count as on only when they equal this exactly; both equals and
     * TextUtils.equals are case-sensitive, so "TRUE" reads as off.
     */
    private static final String SWITCH_OPEN_NEW = "true";

    private static final String UNDERLINE_SPLIT = "_";

    /**
     * START_POSITION, END_POSITION and TOTAL_LENGTH shape the secureNumber mask: keep the first 3
     * and last 6 characters, and refuse input shorter than 8.
     */
    private static final int START_POSITION = 3;

    private static final int END_POSITION = 6;

    private static final int TOTAL_LENGTH = 8;

    private CommonUtil() {
    }

    /**
     * Returns the auto-update state from the secure setting when it exists; otherwise it falls
     * back to getAiEngineUserAgreement on the app context, so an unset setting follows the consent
     * answer. A present value counts as on only when it is exactly "true". Both the car and
     * non-car auto-update paths call this with their own resolver.
     */
    private static boolean checkAutoUpdateNull(@NonNull ContentResolver contentResolver) {
        String strHivoice = Settings.Secure.getString(contentResolver, "fusion_assistant_wifi_auto_update_on");
        if (strHivoice == null) {
            return getAiEngineUserAgreement(EnvironmentUtil.getAppContext());
        }
        return SWITCH_OPEN_NEW.equals(strHivoice);
    }

    /**
     * Returns the package name the voice provider reports, or "InvalidPackageName" when the bundle
     * lacks that key or holds an empty value. It returns "InvalidCallMethod" for any failure
     * before the bundle is read: a null context or resolver, a provider failing isValid, an
     * IllegalArgumentException from the call, or a null bundle. Callers always get a non-null
     * string and must compare it with the two sentinel values.
     */
    @NonNull
    public static String checkThirdVoiceAssistant(@Nullable Context context) {
        LogX.i(TAG, "check third voice assistant");
        if (context == null) {
            LogX.e(TAG, "checkThirdVoiceAssistant: context is null");
            return "InvalidCallMethod";
        }

        ContentResolver resolver = context.getContentResolver();
        if (resolver == null) {
            LogX.e(TAG, "checkThirdVoiceAssistant: contentResolver is null");
            return "InvalidCallMethod";
        }

        // The provider check runs before the call, so an app that merely declares the authority is
        // never called unless isValid accepts its package.
        if (!isValid(HIVOICE_SUPPORT_PROVIDER_URI, HIVOICE_PROVIDER_PACKAGENAME)) {
            LogX.e(TAG, "provider is Invalid");
            return "InvalidCallMethod";
        }
        Bundle bundle;
        try {
            bundle = resolver.call(HIVOICE_SUPPORT_PROVIDER_URI, THIRD_VOICE_SUPPORT_METHOD, null, null);
        } catch (IllegalArgumentException ex) {
            LogX.e(TAG, "IllegalArgumentException: do not have voice provider");
            return "InvalidCallMethod";
        }
        if (bundle == null) {
            LogX.e(TAG, "checkThirdVoiceAssistant: bundle is null");
            return "InvalidCallMethod";
        }

        // The getString default only covers a missing key; the next line also maps an empty or
        // null stored value to the same sentinel.
        String supportPackageName = bundle.getString(VOICE_SUPPORTED_NAME, "InvalidPackageName");
        supportPackageName = TextUtils.isEmpty(supportPackageName) ? "InvalidPackageName" : supportPackageName;
        LogX.i(TAG, "supported assistant is " + supportPackageName);
        return supportPackageName;
    }

    /**
     * Chooses the consent setting by device kind. Car builds with multi-display users read
     * "privacy_agree_state" through the top user's resolver, and other car builds read it through
     * the caller's resolver. Non-car builds read "fusion_assistant_privacy_on". In each case the
     * value counts only when it equals "true", so a missing setting gives false.
     */
    public static boolean getAiEngineUserAgreement(Context context) {
        if (context == null) {
            LogX.e(TAG, "getAiEngineUserAgreement: context is null");
            return false;
        }
        ContentResolver resolver = context.getContentResolver();
        if (resolver == null) {
            LogX.e(TAG, "getAiEngineUserAgreement: contentResolver is null");
            return false;
        }
        boolean isAgree;
        if (PhoneModel.isCar()) {
            // isUX0CenterOpen does not use the resolver checked above; it builds its own for the
            // top user and returns false when it cannot.
            isAgree = PhoneModel.isHwCarMulitDisplayUserEnable() ? isUX0CenterOpen() : isDefaultCenterOpen(resolver);
        } else {
            String strHivoice = Settings.Secure.getString(resolver, "fusion_assistant_privacy_on");
            isAgree = TextUtils.equals(strHivoice, SWITCH_OPEN_NEW);
            LogX.d(TAG, "getAiEngineUserAgreement isSwitchOpen: " + isAgree);
        }
        return isAgree;
    }

    /**
     * isHwCarMulitDisplayUserEnable is false on any non-car build, so phones and tablets always
     * take the default path through the caller's resolver. Only multi-display car builds read the
     * top user's setting.
     */
    public static boolean getAutoUpdateModelState(Context context) {
        if (context == null) {
            LogX.e(TAG, "getAutoUpdateModelState: context is null");
            return false;
        }
        ContentResolver resolver = context.getContentResolver();
        if (resolver == null) {
            LogX.e(TAG, "getAutoUpdateModelState: contentResolver is null");
            return false;
        }

        return PhoneModel.isHwCarMulitDisplayUserEnable() ? isUX0AutoUpdateOpen() : isDefaultAutoUpdateOpen(resolver);
    }

    /**
     * Builds a per-user key, e.g. "comm_enable_10" for user 10.
     */
    @NonNull
    public static String getCommonEnableKey(int userId) {
        return "comm_enable_" + userId;
    }

    /**
     * Reads the calling user's id by reflection on UserHandle.getCallingUserId, which the public
     * SDK does not expose. Any reflection failure or non-Integer result yields INVALID_USER_ID
     * (-1).
     */
    public static int getCurrentUserId() {
        int userId = INVALID_USER_ID;
        try {
            Method methodGetCallingUId = UserHandle.class.getDeclaredMethod("getCallingUserId");
            // The method is static, so invoke takes a null receiver.
            Object valueGetCallingUId = methodGetCallingUId.invoke(null);
            if (valueGetCallingUId instanceof Integer) {
                userId = (int) valueGetCallingUId;
            }
        } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException exception) {
            LogX.e(TAG, " getCurrentUId Exception :");
        }
        return userId;
    }

    /**
     * Tries a reflective platform UDID getter first and falls back to the serial number when that
     * fails or returns empty. The Optional is empty only when both give nothing, e.g. when
     * getSerial throws SecurityException on API 26 and above.
     */
    @NonNull
    public static Optional<String> getDeviceUdid(@NonNull Context context) throws AndroidRuntimeException {
        String deviceUdid = null;
        try {
            Class<?> clazz = Class.forName("com.huawei.android.os.BuildEx");
            Method udidMethod = clazz.getDeclaredMethod("getUDID");
            // The target is a static method, so the receiver passed to invoke is ignored.
            Object udidStr = udidMethod.invoke(clazz);
            if (udidStr instanceof String) {
                deviceUdid = (String) udidStr;
            }
        } catch (ClassNotFoundException | NoSuchMethodException | IllegalAccessException | InvocationTargetException ex) {
            LogX.e(TAG, "get device udid exception");
        }
        if (TextUtils.isEmpty(deviceUdid)) {
            LogX.d(TAG, "device udid is null, trying to get SN");
            deviceUdid = getSerialNumber();
        } else {
            LogX.d(TAG, "getDeviceUDID success");
        }
        return Optional.ofNullable(deviceUdid);
    }

    /**
     * Puts the user id first, e.g. "10_cloudBackup" for user 10, the reverse order of
     * getCommonEnableKey.
     */
    @NonNull
    public static String getEnableCloudKey(int userId) {
        return userId + UNDERLINE_SPLIT + "cloudBackup";
    }

    /**
     * Returns the PackageInfo for packageName with no extra flags. It is empty for a null context,
     * a null PackageManager or an uninstalled package, so callers never see the checked exception.
     */
    @NonNull
    public static Optional<PackageInfo> getPackageInfo(Context context, String packageName) {
        LogX.i(TAG, "getPackageInfo");
        PackageInfo packageInfo;
        if (context == null) {
            LogX.e(TAG, "getPackageInfo context is null");
            return Optional.empty();
        }
        try {
            PackageManager pm = context.getPackageManager();
            if (pm == null) {
                LogX.e(TAG, "getPackageInfo packageManager is null");
                return Optional.empty();
            }
            packageInfo = pm.getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException ex) {
            LogX.e(TAG, "package name not found");
            return Optional.empty();
        }
        return Optional.ofNullable(packageInfo);
    }

    /**
     * Creates a context for the SERVICE_PACKAGE_NAME package as the top display user and returns
     * its content resolver, so settings reads see that user's values rather than the calling
     * process's. It returns null when the top user id is 0 or the context comes back null. It also
     * returns null on NameNotFoundException, NoClassDefFoundError or any RuntimeException, and
     * both UX0 callers treat null as off.
     */
    @Nullable
    public static ContentResolver getResolverByUserId() {
        ContentResolver resolver;
        Context context;
        int topUserId = getTopUserIdByDisplayType();
        try {
            // With id 0 the method returns null before building a context, so callers report false
            // instead of reading user 0's settings through this path.
            if (topUserId == 0) {
                LogX.e(TAG, "getTopUserIdByDisplayType IS UserHandleEx.USER_OWNER");
                return null;
            }
            context = ContextEx.createPackageContextAsUser(EnvironmentUtil.getAppContext(),
                    SERVICE_PACKAGE_NAME, Context.CONTEXT_INCLUDE_CODE, UserHandleEx.getUserHandle(topUserId));
            if (context == null) {
                LogX.e(TAG, "isUX0CenterOpen context is null");
                return null;
            }
            resolver = context.getContentResolver();
        } catch (PackageManager.NameNotFoundException | NoClassDefFoundError | RuntimeException ex) {
            LogX.e(TAG, "createPackageContextAsUser ERROR");
            return null;
        }
        return resolver;
    }

    /**
     * Before API 26 this reads the Build.SERIAL field. From API 26 it calls Build.getSerial, which
     * throws SecurityException when the caller lacks the needed permission; null is then returned.
     */
    @Nullable
    public static String getSerialNumber() {
        String serialNumber = null;
        int sdk = Build.VERSION.SDK_INT;
        LogX.w(TAG, "Build.VERSION.SDK_INT: " + sdk);
        if (sdk < Build.VERSION_CODES.O) {
            serialNumber = Build.SERIAL;
        } else {
            try {
                serialNumber = Build.getSerial();
            } catch (SecurityException exception) {
                LogX.e(TAG, "getSerialNumber Exception: ");
            }
        }
        return serialNumber;
    }

    /**
     * Reads a system property through the reflective get(String, String) of a platform extension
     * class. Every caught failure and any non-String result return defaultValue, which may itself
     * be null.
     */
    @Nullable
    public static String getSysProperty(String name, String defaultValue) {
        String result = defaultValue;
        try {
            Class<?> spClz = Class.forName("com.huawei.android.os.SystemPropertiesEx");
            Method method = spClz.getMethod("get", String.class, String.class);
            Object object = method.invoke(spClz, name, defaultValue);
            if (object instanceof String) {
                result = (String) object;
            }
        } catch (NoSuchMethodException exception) {
            LogX.e(TAG, "getSysProperty NoSuchMethodException: ");
        } catch (ClassNotFoundException exception) {
            LogX.e(TAG, "getSysProperty ClassNotFoundException: ");
        } catch (SecurityException exception) {
            LogX.e(TAG, "getSysProperty SecurityException: ");
        } catch (IllegalAccessException exception) {
            LogX.e(TAG, "getSysProperty IllegalAccessException: ");
        } catch (IllegalArgumentException exception) {
            LogX.e(TAG, "getSysProperty IllegalArgumentException: ");
        } catch (InvocationTargetException exception) {
            LogX.e(TAG, "getSysProperty InvocationTargetException: ");
        }
        return result;
    }

    /**
     * Asks the multi-display service for the top user of display type 1; a RuntimeException or a
     * class missing at run time gives INVALID_USER_ID (-1).
     */
    public static int getTopUserIdByDisplayType() {
        int userId;
        try {
            userId = HwMultiDisplayUserEx.getTopUserIdByDisplayType(1);
        } catch (RuntimeException | NoClassDefFoundError exception) {
            LogX.e(TAG, "HwMultiDisplayUserEx getTopUserIdByDisplayType ERROR");
            userId = INVALID_USER_ID;
        }
        return userId;
    }

    /**
     * Returns true when either the board agreement or the touch agreement parses as true;
     * Boolean.valueOf ignores case, so "TRUE" counts. The board flag comes only from
     * BaseHiActionSettings. The touch flag comes from the global setting and falls back to the
     * stored property only when that setting is null or empty.
     */
    public static boolean getUserAgreement(Context context) {
        if (context == null) {
            LogX.e(TAG, "getUserAgreement context is null");
            return false;
        }
        String spBoard;
        String spHiTouch;

        Optional<Object> property = BaseHiActionSettings
                .getProperty(context, "hiboard_user_agreement", Boolean.toString(false));
        // orElse is called twice because both the instanceof test and the cast need the value; any
        // stored value that is not a String reads as "false".
        spBoard = property.orElse(null) instanceof String ? (String) property.orElse(null)
                : Boolean.toString(false);

        String provider = "hitouch_user_agreement";
        spHiTouch = Settings.Global.getString(context.getContentResolver(), provider);
        // A non-empty global value wins even when it is "false", so the stored property is
        // consulted only when the setting is absent.
        if (TextUtils.isEmpty(spHiTouch)) {
            Optional<Object> optionalOfShare = BaseHiActionSettings
                    .getProperty(context, provider, Boolean.toString(false));
            spHiTouch = optionalOfShare.orElse(null) instanceof String ?
                    (String) optionalOfShare.orElse(null) :
                    Boolean.toString(false);
        }
        LogX.d(TAG, "agreeHiBoard: " + spBoard + " |  agreeHiTouch: " + spHiTouch);
        return (Boolean.valueOf(spBoard) ||
                Boolean.valueOf(spHiTouch));
    }

    /**
     * Auto-update check through the caller's resolver, used on all builds without multi-display
     * users; the result comes from checkAutoUpdateNull.
     */
    private static boolean isDefaultAutoUpdateOpen(@NonNull ContentResolver resolver) {
        boolean autoUpdateNull = checkAutoUpdateNull(resolver);
        LogX.i(TAG, "car isDefaultAutoUpdateOpen: " + autoUpdateNull);
        return autoUpdateNull;
    }

    /**
     * Consent on car builds without multi-display users, read through the caller's resolver; on
     * only when "privacy_agree_state" equals "true".
     */
    private static boolean isDefaultCenterOpen(@NonNull ContentResolver resolver) {
        String strHivoice = Settings.Secure.getString(resolver, "privacy_agree_state");
        boolean isSwitchOpen = TextUtils.equals(strHivoice, SWITCH_OPEN_NEW);
        LogX.i(TAG, "car isDefaultCenterOpen: " + isSwitchOpen);
        return isSwitchOpen;
    }

    /**
     * Each isEnable method is on only when its FeatureSwitch value equals SWITCH_OPEN (1); 0, -1
     * or any other value reads as off.
     */
    public static boolean isEnableBindAwareness() {
        return FeatureSwitch.getInstance().getBindAwarenessSwitch() == SWITCH_OPEN;
    }

    public static boolean isEnableBindZalraTra() {
        return FeatureSwitch.getInstance().getBindZalraTraSwitch() == SWITCH_OPEN;
    }

    public static boolean isEnableBindDecision() {
        return FeatureSwitch.getInstance().getBindDecisionSwitch() == SWITCH_OPEN;
    }

    public static boolean isEnableHomoAi() {
        return FeatureSwitch.getInstance().getHomoSwitch() == SWITCH_OPEN;
    }

    public static boolean isEnableIntelligentTips() {
        return FeatureSwitch.getInstance().getIntelligentTipsSwitch() == SWITCH_OPEN;
    }

    public static boolean isEnableRuleManager() {
        return FeatureSwitch.getInstance().getRuleManagerSwitch() == SWITCH_OPEN;
    }

    /**
     * Asks the voice provider's "checkVoiceSupport" method whether voice is supported, after
     * isValid accepts the provider. Any failure gives false: a null context or resolver, an
     * invalid provider, an IllegalArgumentException from the call, a null bundle, or an exception
     * reading the key. A missing IS_SUPPORT key also gives false.
     */
    public static boolean isHiVoiceSupported(Context context) {
        LogX.i(TAG, "isHiVoiceSupported");
        if (context == null) {
            LogX.e(TAG, "context is null");
            return false;
        }
        ContentResolver resolver = context.getContentResolver();
        if (resolver == null) {
            LogX.e(TAG, "contentResolver is null");
            return false;
        }

        if (!isValid(HIVOICE_SUPPORT_PROVIDER_URI, HIVOICE_PROVIDER_PACKAGENAME)) {
            LogX.e(TAG, "provider is Invalid");
            return false;
        }
        Bundle bundle = null;
        try {
            bundle = resolver.call(HIVOICE_SUPPORT_PROVIDER_URI, VOICE_SUPPORTED_METHOD, null, null);
        } catch (IllegalArgumentException ex) {
            LogX.e(TAG, "IllegalArgumentException: do not have such provider");
        }
        if (bundle == null) {
            LogX.e(TAG, "bundle is null");
            return false;
        }

        boolean isSupport = false;
        // Errors from reading the bundle are caught, so a malformed reply also reports false.
        try {
            isSupport = bundle.getBoolean(IS_SUPPORT, false);
        } catch (Exception ex) {
            LogX.e(TAG, "Support error");
        }
        LogX.i(TAG, "isSupport: " + isSupport);
        return isSupport;
    }

    /**
     * Reads the stored flag with default Boolean.FALSE and parses its toString, so a stored
     * Boolean true and a stored "true" string both count. An empty Optional gives false.
     * isUpdateDeviceInfo, isUploadChannelIdHiTouch and isUploadPushIdIds follow the same steps
     * with their own keys.
     */
    public static boolean isOldVersionDeviceInfoUpdated() {
        boolean returnValue = false;
        try {
            String property = "property_update_deviceinfo";
            Optional<Object> optionalOfShare = BaseHiActionSettings
                    .getProperty(EnvironmentUtil.getAppContext(), property, Boolean.FALSE);
            Object objectOldVersionUpdate = optionalOfShare.orElse(null);
            if (objectOldVersionUpdate == null) {
                LogX.e(TAG, "objectOldVersionUpdate is null");
                return false;
            }
            returnValue = Boolean.parseBoolean(objectOldVersionUpdate.toString());

        } catch (NumberFormatException nfe) {
            LogX.e(TAG, "isOldVersionDeviceInfoUpdated: NumberFormatException");
        }
        return returnValue;
    }

    /**
     * Reads the secure key-press setting. "power" gives true; "none", an empty or missing value,
     * or any other string gives false.
     */
    public static boolean isPowerOpened(Context context) {
        LogX.i(TAG, "isPowerOpened");
        if (context == null) {
            LogX.e(TAG, "context is null");
            return false;
        }
        ContentResolver resolver = context.getContentResolver();
        if (resolver == null) {
            LogX.e(TAG, "contentResolver is null");
            return false;
        }

        String supportPower = Settings.Secure.getString(resolver, KEY_PRESS_TYPE);
        if (supportPower == null || supportPower.isEmpty()) {
            LogX.e(TAG, "supportPower is null");
            return false;
        } else {
            LogX.i(TAG, "supportPower: " + supportPower);
        }
        if (INVALID_KEY_PRESS_TYPE.equals(supportPower)) {
            return false;
        } else if (POWER_KEY_PRESS_TYPE.equals(supportPower)) {
            return true;
        } else {
            LogX.e(TAG, "the supportPower is invalid value");
            return false;
        }
    }

    /**
     * Multi-display car auto-update check: reads through the top user's resolver and returns false
     * when none can be made.
     */
    private static boolean isUX0AutoUpdateOpen() {
        ContentResolver contentResolver = getResolverByUserId();
        if (contentResolver == null) {
            LogX.e(TAG, "isUX0AutoUpdateOpen contentResolver is null");
            return false;
        }
        boolean autoUpdateNull = checkAutoUpdateNull(contentResolver);
        LogX.i(TAG, "car isUX0AutoUpdateOpen: " + autoUpdateNull);
        return autoUpdateNull;
    }

    /**
     * Multi-display car consent check: uses the same "privacy_agree_state" rule as
     * isDefaultCenterOpen, but read as the top display user.
     */
    private static boolean isUX0CenterOpen() {
        ContentResolver resolver = getResolverByUserId();
        if (resolver == null) {
            LogX.e(TAG, "isUX0CenterOpen contentResolver is null");
            return false;
        }
        String strHivoice = Settings.Secure.getString(resolver, "privacy_agree_state");
        boolean isSwitchOpen = TextUtils.equals(strHivoice, SWITCH_OPEN_NEW);
        LogX.i(TAG, "car isUX0CenterOpen: " + isSwitchOpen);
        return isSwitchOpen;
    }

    /**
     * Read side of setUpdateDeviceInfo; both use the "property_update_deviceinfo_udid" key.
     */
    public static boolean isUpdateDeviceInfo() {
        boolean returnValue = false;
        try {
            String property = "property_update_deviceinfo_udid";
            Optional<Object> optionalOfShare = BaseHiActionSettings
                    .getProperty(EnvironmentUtil.getAppContext(), property, Boolean.FALSE);
            Object objectUpdateDeviceInfo = optionalOfShare.orElse(null);
            if (objectUpdateDeviceInfo == null) {
                LogX.e(TAG, "objectUpdateDeviceInfo is null");
                return false;
            }

            returnValue = Boolean.parseBoolean(objectUpdateDeviceInfo.toString());

        } catch (NumberFormatException nfe) {
            LogX.e(TAG, "isUpdateDeviceInfo: NumberFormatException");
        }
        return returnValue;
    }

    /**
     * Read side of setUploadChannelIdHiTouch, sharing the "property_upload_channelId" key.
     */
    public static boolean isUploadChannelIdHiTouch() {
        boolean returnValue = false;
        try {
            String property = "property_upload_channelId";
            Optional<Object> optionalOfShare = BaseHiActionSettings
                    .getProperty(EnvironmentUtil.getAppContext(), property, Boolean.FALSE);
            Object objectUploadChannelIdHiTouch = optionalOfShare
                    .orElse(null);
            if (objectUploadChannelIdHiTouch == null) {
                LogX.e(TAG, "objectUploadChannelIdHiTouch is null");
                return false;
            }
            returnValue = Boolean.parseBoolean(objectUploadChannelIdHiTouch.toString());

        } catch (NumberFormatException nfe) {
            LogX.e(TAG, "isUploadChannelIdHiTouch: NumberFormatException");
        }
        return returnValue;
    }

    /**
     * Read side of setUploadPushIdIds, sharing the "property_upload_pushId_ids" key.
     */
    public static boolean isUploadPushIdIds() {
        boolean returnValue = false;
        try {
            String property = "property_upload_pushId_ids";
            Optional<Object> optionalOfShare =
                    BaseHiActionSettings.getProperty(EnvironmentUtil.getAppContext(),
                            property, Boolean.FALSE);
            Object objectUploadIds = optionalOfShare.orElse(null);
            if (objectUploadIds == null) {
                LogX.e(TAG, "objectUploadIds is null");
                return false;
            }

            returnValue = Boolean.parseBoolean(objectUploadIds.toString());

        } catch (NumberFormatException nfe) {
            LogX.e(TAG, "isUploadPushIdIds: NumberFormatException");
        }
        return returnValue;
    }

    /**
     * A provider counts as valid when its package has the same signature as this app, or the same
     * signature as the package given in name when it is another package, or is a system app. It is
     * false when the authority does not resolve or the package name is missing.
     */
    public static boolean isValid(@NonNull Uri uri, @NonNull String name) {
        Context context = EnvironmentUtil.getAppContext();
        boolean isValid = false;
        LogX.i(TAG, "uri: " + uri + ", " + name);
        PackageManager pm = context.getPackageManager();
        // Resolves the authority with no flags; an authority that no installed provider declares
        // gives null and therefore false.
        ProviderInfo providerInfo = pm.resolveContentProvider(uri.getAuthority(), 0);
        if (providerInfo == null) {
            LogX.e(TAG, name + " providerInfo is null");
            return isValid;
        }
        ApplicationInfo applicationInfo = providerInfo.applicationInfo;
        if (applicationInfo == null) {
            LogX.e(TAG, name + " applicationInfo is null");
            return isValid;
        }

        // The mask keeps only FLAG_SYSTEM, so other application flags do not affect the test.
        boolean isSystem = (applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == ApplicationInfo.FLAG_SYSTEM;
        String packageName = applicationInfo.packageName;
        if (TextUtils.isEmpty(packageName)) {
            LogX.e(TAG, name + " packageName is null");
            return isValid;
        }

        LogX.i(TAG, name + " provider service's package name is : " + packageName);

        // The second check compares the resolved package with the expected package named by the
        // caller, not with this app. A package compared with itself always matches, so it counts
        // only when the resolved package is another one.
        if (pm.checkSignatures(context.getPackageName(), packageName) == PackageManager.SIGNATURE_MATCH ||
                (!name.equals(packageName)
                        && pm.checkSignatures(name, packageName) == PackageManager.SIGNATURE_MATCH)) {
            isValid = true;
        } else if (isSystem) {
            isValid = true;
        }
        LogX.i(TAG, name + " provider isValid : " + isValid);

        return isValid;
    }

    /**
     * Returns true only when getPackageInfo finds the named package installed; GET_ACTIVITIES is
     * requested but the result is not read. A null context or PackageManager, or an unknown
     * package, gives false.
     */
    public static boolean isYandexSupported(Context context, String packageName) {
        LogX.i(TAG, "isYandexSupported");
        if (context == null) {
            LogX.e(TAG, "context is null");
            return false;
        }

        try {
            PackageManager pm = context.getPackageManager();
            if (pm == null) {
                LogX.e(TAG, "Yandex packageManager is null");
                return false;
            }
            pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
        } catch (PackageManager.NameNotFoundException ex) {
            LogX.e(TAG, "Yandex package name not found");
            return false;
        }
        return true;
    }

    /**
     * Masks the device UDID, or its serial-number fallback, with secureNumber; returns "" when
     * neither is available.
     */
    public static String processUdidNumber() {
        String udidNumber = null;
        udidNumber = getDeviceUdid(EnvironmentUtil.getAppContext()).orElse(null);
        if (TextUtils.isEmpty(udidNumber)) {
            LogX.e(TAG, "processUdidNumber: udidNumber is empty");
            return "";
        }
        return secureNumber(udidNumber);
    }

    /**
     * Keeps the first three and last six characters with "***" between them. For example,
     * "ABCDEFGHIJ" (10 characters) becomes "ABC" + "***" + "EFGHIJ". Input shorter than eight
     * characters returns "", while null and "" are returned unchanged.
     */
    public static String secureNumber(String udid) {
        if (udid != null && !"".equals(udid)) {
            StringBuilder sb = new StringBuilder();
            int length = udid.length();
            if (length < TOTAL_LENGTH) {
                return "";
            }
            udid = sb.append(udid.substring(0, START_POSITION))
                    .append("***")
                    .append(udid.substring(length - END_POSITION))
                    .toString();
        }
        return udid;
    }

    /**
     * Writes the flag that isUpdateDeviceInfo reads, under the same key.
     */
    public static void setUpdateDeviceInfo(boolean isUpdated) {
        String property = "property_update_deviceinfo_udid";
        BaseHiActionSettings.setProperty(EnvironmentUtil.getAppContext(),
                property, isUpdated);
    }

    /**
     * Writes the flag that isUploadChannelIdHiTouch reads.
     */
    public static void setUploadChannelIdHiTouch(boolean isUpload) {
        String property = "property_upload_channelId";
        BaseHiActionSettings.setProperty(EnvironmentUtil.getAppContext(),
                property, isUpload);
    }

    /**
     * Writes the flag that isUploadPushIdIds reads.
     */
    public static void setUploadPushIdIds(boolean isUpload) {
        String property = "property_upload_pushId_ids";
        BaseHiActionSettings.setProperty(EnvironmentUtil.getAppContext(),
                property, isUpload);
    }

    /**
     * Classifies the build from system properties read through SystemPropertiesUtil; most checks
     * read the property on each call, but push support is read once.
     */
    public static class PhoneModel {
        private static final String MODE_CHARACTERISTICS = "ro.build.characteristics";

        private static final String MODEL_KEY = "ro.feature.intelligence.level";

        private static final String MODEL_PUSH = "ro.config.hiaibase_push_mode";

        private static final String MODE_SUPER_POWER = "sys.super_power_save";

        private static final int MODEL_PUSH_VALUE = 1;

        private static final String MODEL_DEFAULT = "default";

        private static final String MODEL_CAR = "car";

        private static final String MODEL_FULL = "Full";

        private static final String MODEL_LITE = "Lite";

        private static final String MODEL_SUPER_LITE = "SuperLite";

        private static final String MODEL_TABLET = "tablet";

        private static final String MODEL_GMS = "ro.com.google.gmsversion";

        private static final String NOVA_PERF = "ro.config.hw_nova_performance";

        private static final String MODEL_PHONE = "default";

        private static final String MODEL_TV = "tv";

        private static final String TYPE_USER = "ro.fw.mu.headless_system_user";

        private static final String MODEL_VOICE = "ro.config.hw_power_voice_key";

        private static final int MODEL_XCHANNEL_VALUE = 0;

        /**
         * Evaluated once when PhoneModel is initialised, so a later change to the property is not
         * seen. The default 1 makes an unset property mean push is supported.
         */
        private static boolean sIsSupportPush =
                SystemPropertiesUtil.getIntProp(MODEL_PUSH, MODEL_PUSH_VALUE) == MODEL_PUSH_VALUE;

        /**
         * Defaults to "Full", so with the property unset isFull is true and isLite and isSuperLite
         * are false.
         */
        @NonNull
        private static String getPhoneModel() {
            return SystemPropertiesUtil.getProp(MODEL_KEY, MODEL_FULL);
        }

        /**
         * Compares the build characteristics with "car"; unset characteristics default to
         * "default" and so do not count as a car.
         */
        public static boolean isCar() {
            String currentType = SystemPropertiesUtil.getProp(MODE_CHARACTERISTICS, MODEL_DEFAULT);
            LogX.i(TAG, "isCar currentType: " + currentType);
            return TextUtils.equals(MODEL_CAR, currentType);
        }

        /**
         * Returns true only on car builds whose headless-system-user property is true; non-car
         * builds skip the property read.
         */
        public static boolean isCarHeadlessSystemUser() {
            if (!isCar()) {
                return false;
            }

            return SystemPropertiesUtil.getBooleanProp(TYPE_USER, false);
        }

        public static boolean isFull() {
            return MODEL_FULL.equals(getPhoneModel());
        }

        /**
         * Returns false on non-car builds and when the multi-display extension class is missing at
         * run time; otherwise returns the platform's multi-display user flag. The flag is queried
         * twice, once for the log and once for the result.
         */
        public static boolean isHwCarMulitDisplayUserEnable() {
            LogX.i(TAG, "Multi Display User Car");
            if (!isCar()) {
                return false;
            }
            try {
                LogX.i(TAG, "MultiDisplayUserEnable: " + HwMultiDisplayUserEx.isMultiDisplayUserEnable());
                return HwMultiDisplayUserEx.isMultiDisplayUserEnable();
            } catch (NoClassDefFoundError ex) {
                LogX.i(TAG, "MultiDisplayUserEnableExNoClassDefFoundError");
                return false;
            }
        }

        public static boolean isLite() {
            return MODEL_LITE.equals(getPhoneModel());
        }

        /**
         * NLP counts as needed unless the performance property is set to true.
         */
        public static boolean isNeedNlp() {
            return !SystemPropertiesUtil.getBooleanProp(NOVA_PERF, false);
        }

        /**
         * MODEL_PHONE and its default are both "default", so an unset characteristics property
         * counts as a phone, as does the literal value "default".
         */
        public static boolean isPhone() {
            String currentType = SystemPropertiesUtil.getProp(MODE_CHARACTERISTICS, MODEL_PHONE);
            LogX.i(TAG, "isPhone currentType: " + currentType);
            return TextUtils.equals(MODEL_PHONE, currentType);
        }

        public static boolean isSuperLite() {
            return MODEL_SUPER_LITE.equals(getPhoneModel());
        }

        public static boolean isSuperPowerSaveMode() {
            return SystemPropertiesUtil.getBooleanProp(MODE_SUPER_POWER, false);
        }

        /**
         * Defaults to true, so voice-key support is assumed unless the property is set to false.
         */
        public static boolean isSupportAssist() {
            return SystemPropertiesUtil.getBooleanProp(MODEL_VOICE, true);
        }

        /**
         * Returns true when the property has any non-empty value; its content is not checked.
         */
        public static boolean isSupportGms() {
            return !TextUtils.isEmpty(SystemPropertiesUtil.getProp(MODEL_GMS, ""));
        }

        public static boolean isSupportPush() {
            return sIsSupportPush;
        }

        /**
         * isTablet and isTelevision compare the same characteristics property with "tablet" and
         * "tv"; only exact, case-sensitive matches count.
         */
        public static boolean isTablet() {
            String currentType = SystemPropertiesUtil.getProp(MODE_CHARACTERISTICS, MODEL_DEFAULT);
            LogX.i(TAG, "isTablet currentType: " + currentType);
            return TextUtils.equals(MODEL_TABLET, currentType);
        }

        public static boolean isTelevision() {
            String currentType = SystemPropertiesUtil.getProp(MODE_CHARACTERISTICS, MODEL_DEFAULT);
            LogX.i(TAG, "isTelevision currentType: " + currentType);
            return TextUtils.equals(MODEL_TV, currentType);
        }
    }
}
