/*
 * Builds a token string for one device and user from a SHA-256 hex digest of a device identifier.
 * getDeviceToken picks the source: either the serial number, or the UDID with the serial number as
 * a fallback. Both paths go through getDeviceTokenByDeviceId, which checks the identifier and the
 * current user id and then formats the token in getDeviceTokenResult. The UDID path stores its
 * result in a static field that every instance shares, so once a non-null token is stored, later
 * calls return it without recomputing. The serial-number path recomputes on every call.
 */
package com.huawei.hiaction.httpclient.util;

import android.content.Context;
import android.text.TextUtils;

import com.huawei.hiaction.common.util.CommonUtil;
import com.huawei.hiaction.common.util.LogX;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Optional;

/**
 * Generate device token util class.
 */
public class DeviceTokenGenerator {
    private static final String TAG = "DeviceTokenGenerator";

    /**
     * Mask that turns a signed byte into its unsigned value, 0 to 255, before hex conversion, so
     * negative bytes do not produce long "ffffff.." strings.
     */
    private static final int MAX_HEX_INT = 0xFF;

    /**
     * safePrintDeviceToken uses this both as the length a token must exceed and as the divisor
     * that sets how many characters to show at each end.
     */
    private static final int MIN_PART = 4;

    /**
     * Leading field of tokens built from a successful digest; the fallback format in
     * getDeviceTokenResult starts with 1 instead.
     */
    private static final int DEVICE_TOKEN_KEY_NO_BASE = 2;

    /**
     * Cached device token.
     */
    private static String sDeviceToken = null;

    /**
     * Overwritten on each getDeviceTokenByDeviceId call with the current user id, which becomes
     * the token's suffix.
     */
    private int mUserId;

    private String mDeviceId;

    /**
     * Hashes the UTF-8 bytes of str with SHA-256 and returns 64 lowercase hex characters. If the
     * algorithm or encoding is unavailable it returns null, and sha256Encrypt passes that null on.
     */
    private static String encrypt(String str) {
        String result = null;
        try {
            MessageDigest sha256 = MessageDigest.getInstance("SHA-256");
            sha256.update(str.getBytes("UTF-8"));
            byte[] encryptedBytes = sha256.digest();
            StringBuilder getBuilder = new StringBuilder();
            for (byte bytes : encryptedBytes) {
                String tempString = Integer.toHexString(bytes & MAX_HEX_INT);
                // Integer.toHexString drops leading zeros, so byte 0x0a gives "a" and is padded to
                // "0a"; without this step the output would be shorter than 64 characters and its
                // byte boundaries would be lost.
                if (tempString.length() == 1) {
                    getBuilder.append('0');
                }
                getBuilder.append(tempString);
            }
            result = getBuilder.toString();
        } catch (NoSuchAlgorithmException | UnsupportedEncodingException exception) {
            LogX.e(TAG, "[sha256Encrypt] NoSuchAlgorithmException.");
        }
        return result;
    }

    private Optional<String> getDeviceTokenByDeviceId(String deviceId) {
        if (TextUtils.isEmpty(deviceId)) {
            LogX.e(TAG, "[getDeviceTokenByDeviceId] SN and udid is null or empty, return null.");
            return Optional.empty();
        }
        LogX.d(TAG, "[getDeviceTokenByDeviceId] SN or udid is not null");
        mUserId = CommonUtil.getCurrentUserId();
        // A negative user id ends this path with an empty result instead of a token that carries
        // it.
        if (mUserId < 0) {
            LogX.e(TAG, "[getDeviceTokenByDeviceId] UserId is illegal, return null");
            return Optional.empty();
        }
        LogX.d(TAG, "[getDeviceTokenByDeviceId] UserId: " + mUserId);
        String deviceToken = getDeviceTokenResult(deviceId, mUserId);
        LogX.d(TAG, "getDeviceTokenByDeviceId: " + safePrintDeviceToken(deviceToken));
        return Optional.of(deviceToken);
    }

    private String getDeviceTokenBySn(Context context) {
        return getDeviceTokenByDeviceId(CommonUtil.getSerialNumber()).orElse(null);
    }

    /**
     * The token is computed only when none is cached. A null result is not stored, so a failed
     * lookup is tried again on the next call.
     */
    private String getDeviceTokenByUdid(Context context) {
        if (sDeviceToken == null) {
            mDeviceId = CommonUtil.getDeviceUdid(context).orElse(null);
            // An absent or empty UDID falls back to the serial number. That may also be empty, and
            // then getDeviceTokenByDeviceId returns no token.
            if (TextUtils.isEmpty(mDeviceId)) {
                LogX.d(TAG, "[getDeviceToken] UDID is null, trying to get SN");
                mDeviceId = CommonUtil.getSerialNumber();
            } else {
                LogX.d(TAG, "[getDeviceToken] UDID not null");
            }
            sDeviceToken = getDeviceTokenByDeviceId(mDeviceId).orElse(null);
        }
        if (sDeviceToken == null) {
            LogX.d(TAG, "sDeviceToken is null");
        } else {
            LogX.i(TAG, "DeviceToken safe print: " + safePrintDeviceToken(sDeviceToken));
            LogX.d(TAG, "setDeviceToken :" + safePrintDeviceToken(sDeviceToken));
        }
        return sDeviceToken;
    }

    private String getDeviceTokenResult(String deviceId, int userId) {
        String signedDeviceId = sha256Encrypt(deviceId);
        StringBuilder getBuilder = new StringBuilder();
        // The digest is empty only when hashing failed, because callers have already rejected an
        // empty identifier. Example: digest h and user 0 give "2," + h + "_0", which is 2 + 64 + 1
        // + 1 = 68 characters.
        if (!TextUtils.isEmpty(signedDeviceId)) {
            getBuilder.append(DEVICE_TOKEN_KEY_NO_BASE);
            getBuilder.append(",");
            getBuilder.append(signedDeviceId);
            getBuilder.append("_");
            getBuilder.append(userId);
        } else {
            LogX.w(TAG, "signedDeviceId is null or empty, use the old format of DeviceToken");
            // The fallback is a fixed literal and carries no user id, so it is the same for every
            // device and user.
            getBuilder.append("1,");
            getBuilder.append("1464c17ea1a1112");
        }
        return getBuilder.toString();
    }

    /**
     * Public method for getting sha-256 encrypted result.
     *
     * @param plain the plain text String for encrypting
     * @return sha-256 encrypted result in Optional
     */
    public static Optional<String> getSha256Result(String plain) {
        // Null and empty input both return an empty Optional without hashing; a failed hash also
        // ends up empty through ofNullable.
        if (plain == null || plain.length() == 0) {
            return Optional.empty();
        }
        return Optional.ofNullable(sha256Encrypt(plain));
    }

    /**
     * Masks a token for logs by keeping the first and last quarter (integer division) and
     * appending the full length. A 68-character token keeps 17 characters at each end: first17 +
     * "***" + last17 + "_68". Tokens of 4 characters or fewer return an empty string.
     */
    private String safePrintDeviceToken(String deviceToken) {
        int length = deviceToken.length();
        if (length <= MIN_PART) {
            LogX.e(TAG, "too short DeviceToken");
            return "";
        }
        StringBuilder getBuilder = new StringBuilder();
        int subLength = length / MIN_PART;
        for (int i = 0; i < subLength; i++) {
            getBuilder.append(deviceToken.charAt(i));
        }
        getBuilder.append("***");
        for (int j = length - subLength; j < length; j++) {
            getBuilder.append(deviceToken.charAt(j));
        }
        getBuilder.append("_").append(length);
        return getBuilder.toString();
    }

    private static String sha256Encrypt(String strForEncrypt) {
        String result = null;
        if (!TextUtils.isEmpty(strForEncrypt)) {
            result = encrypt(strForEncrypt);
        } else {
            LogX.d(TAG, "strForEncrypt is empty.");
        }
        return result;
    }

    /**
     * Public method for getting device token result.
     *
     * @param context a Context
     * @param isSn is asking for Sn
     * @return device token result in Optional
     */
    public Optional<String> getDeviceToken(Context context, boolean isSn) {
        // A null context returns an empty result before any identifier lookup takes place.
        if (context == null) {
            LogX.e(TAG, "[getDeviceToken] context is null, please call HttpClient.init(Context) first.");
            return Optional.empty();
        }
        // isSn selects the serial-number path, which is not cached; otherwise the cached UDID path
        // runs.
        if (isSn) {
            return Optional.ofNullable(getDeviceTokenBySn(context));
        }
        return Optional.ofNullable(getDeviceTokenByUdid(context));
    }
}
