/*
 * Encrypts and decrypts strings with AES in CBC mode under a data key that is itself stored
 * encrypted. On first use, checkInit reads three lines from the hiaction.info asset and sixteen
 * numbers from two material assets into static fields. getRootKey derives a root key from a
 * scrambled copy of those numbers with PBKDF2, using the second line as salt, and that root key
 * decrypts the first line into the data key. Ciphertext is a 16-character IV string followed by
 * the uppercase hex of the cipher bytes, and encrypt and decrypt share that layout.
 */
package com.huawei.hiaction.common.util;

import android.content.Context;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.InvalidKeySpecException;
import java.util.Locale;
import java.util.Optional;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.io.IOUtils;

/**
 * AES Encrypt/Decrypt
 *
 */
public final class AesEncrypt {
    private static final String TAG = "Encrypt";

    private static final String ALGORITHM = "AES/CBC/PKCS5Padding";
    private static final String PBKDF2_ALGORITHM = "PBKDF2WithHmacSHA256";
    private static final String DEFAULT_CHARSET = "UTF-8";
    /**
     * Bits requested from PBKDF2: 32 bytes, which getRootKey turns into a 64-character hex string.
     */
    private static final int KEY_LENGTH = 256;
    /**
     * Serves both as the count of key-material numbers and as the AES key size in bytes, so every
     * AES key here is 128-bit.
     */
    private static final int BYTE_LENGTH = 16;
    /**
     * Length in characters of the IV prefix; its UTF-8 bytes form the 16-byte IV.
     */
    private static final int IV_LENGTH = 16;
    private static final String SPACE_STRING = " ";

    private static final int ITERATION_COUNT = 10000;
    private static final int HEX_NUM = 16;
    private static final int BYTE_TO_HEX_NUM = 2;
    private static final int BYTE_TO_INT = 0xff;
    private static final int BUFFER_READER_SIZE = 2048;
    private static final int HEX_STR_MIN_NUM = 1;
    private static final int HALF = 2;

    private static final int START_POSITION = 0;

    private static final int INDEX_ZERO = 0;
    private static final int INDEX_ONE = 1;
    private static final int INDEX_TWO = 2;
    private static final int INDEX_THREE = 3;
    private static final int INDEX_FOUR = 4;
    private static final int INDEX_FIVE = 5;
    private static final int INDEX_SIX = 6;
    private static final int INDEX_SEVEN = 7;
    private static final int INDEX_EIGHT = 8;
    private static final int INDEX_NINE = 9;
    private static final int INDEX_TEN = 10;
    private static final int INDEX_ELEVEN = 11;
    private static final int INDEX_TWELVE = 12;
    private static final int INDEX_THIRTEEN = 13;
    private static final int INDEX_FOURTEEN = 14;
    private static final int INDEX_FIFTEEN = 15;

    /**
     * Filled by dealInitKeyMaterial; a slot whose number fails to parse keeps its previous value.
     */
    private static char[] sInitKeyMaterial = new char[BYTE_LENGTH];
    /**
     * The first three lines of hiaction.info: the encrypted data key, the PBKDF2 salt and a third
     * line that must be present for checkInit to stop rereading the assets.
     */
    private static String sIvKey;
    private static String sKeySecond;

    private static String sEncodePassword;

    private AesEncrypt() {
    }

    /**
     * Loads the assets only while any of the three lines is still null, so an asset with fewer
     * lines is reread on every call. It returns false only for a null context or when
     * hiaction.info cannot be opened; empty lines still return true.
     */
    private static boolean checkInit(Context context) {
        if (context == null) {
            LogX.e(TAG, "checkInit context is null");
            return false;
        }

        if (sIvKey == null || sKeySecond == null || sEncodePassword == null) {
            InputStream inputStream = null;
            try {
                inputStream = context.getAssets().open("hiaction.info");
                initEnv(inputStream);
                initKeyMaterial(context);
            } catch (IOException e) {
                LogX.e(TAG, "checkInit, IOException");
                return false;
            } finally {
                IOUtils.closeQuietly(inputStream);
            }
        }
        return true;
    }

    /**
     * Turns each decimal string into the char with that numeric value, for example "65" becomes
     * 'A'. Exactly BYTE_LENGTH entries are read, which initKeyMaterial guarantees.
     */
    private static void dealInitKeyMaterial(String[] materialParti) {
        for (int i = 0; i < BYTE_LENGTH; i++) {
            try {
                sInitKeyMaterial[i] = (char) Integer.parseInt(materialParti[i]);
            } catch (NumberFormatException e) {
                LogX.e(TAG, "paresInt error");
            }
        }
    }

    /**
     * Aes decrypt.
     *
     * @param context the context
     * @param content encoded string
     * @return decoded string
     */
    public static Optional<String> decode(Context context, String content) {
        LogX.i(TAG, "decode");
        if (TextUtils.isEmpty(content)) {
            // Empty or null input maps to empty output without touching the assets.
            return Optional.of("");
        }

        // Failing to initialize yields an empty Optional, as a failed decrypt does, so it is not
        // taken for an empty value.
        if (!checkInit(context)) {
            return Optional.empty();
        }
        // The data key is the decryption of the first asset line under the root key.
        String key = decodeKey(sIvKey).orElse(null);
        if (!isStrEmpty(key)) {
            return decrypt(key, content);
        } else {
            return Optional.empty();
        }
    }

    private static Optional<String> decodeKey(String content) {
        return decrypt(getRootKey(), content);
    }

    /**
     * Content must hold at least IV_LENGTH characters, otherwise substring throws. The first 16
     * characters are the IV as UTF-8 bytes, and the rest is hex ciphertext.
     */
    private static Optional<String> decrypt(String keyStr, String content) {
        try {
            SecretKeySpec key = getKey(keyStr);
            Cipher cipher = Cipher.getInstance(ALGORITHM);
            cipher.init(Cipher.DECRYPT_MODE, key,
                    new IvParameterSpec(content.substring(START_POSITION, IV_LENGTH)
                            .getBytes(Charset.forName(DEFAULT_CHARSET))));
            // An empty hex part makes temp null, and the method falls through to an empty
            // Optional.
            byte[] temp = parseHexStrToByte(content.substring(IV_LENGTH)).orElse(null);
            if (temp != null) {
                byte[] encrypted = cipher.doFinal(temp);
                return Optional.ofNullable(new String(encrypted, Charset.forName(DEFAULT_CHARSET)));
            }
        } catch (IllegalBlockSizeException e) {
            LogX.e(TAG, "Error occurred when decrypt: IllegalBlockSizeException");
        } catch (BadPaddingException e) {
            LogX.e(TAG, "Error occurred when decrypt: BadPaddingException");
        } catch (NoSuchAlgorithmException e) {
            LogX.e(TAG, "Error occurred when decrypt: NoSuchAlgorithmException");
        } catch (NoSuchPaddingException e) {
            LogX.e(TAG, "Error occurred when decrypt: NoSuchPaddingException");
        } catch (InvalidKeyException e) {
            LogX.e(TAG, "Error occurred when decrypt: InvalidKeyException");
        } catch (InvalidAlgorithmParameterException e) {
            LogX.e(TAG, "Error occurred when decrypt");
        }
        return Optional.empty();
    }

    /**
     * Aes encrypt.
     *
     * @param context the context
     * @param content not encoded string
     * @return encoded string
     */
    public static Optional<String> encode(Context context, String content) {
        // Unlike decode, failures before encrypting return an empty string rather than an empty
        // Optional; only exceptions inside encrypt give Optional.empty().
        LogX.i(TAG, "encode");
        if (TextUtils.isEmpty(content)) {
            return Optional.of("");
        }
        if (!checkInit(context)) {
            return Optional.of("");
        }
        String key = decodeKey(sIvKey).orElse(null);
        if (!isStrEmpty(key)) {
            return encrypt(key, content);
        } else {
            return Optional.of("");
        }
    }

    /**
     * IV_LENGTH / BYTE_TO_HEX_NUM = 8 random bytes give 16 hex characters, whose UTF-8 bytes are
     * the 16-byte IV. The same string is prepended so decrypt can recover it with substring(0,
     * 16). A 5-byte plaintext pads to one 16-byte block and yields 16 IV characters plus 32 hex
     * characters.
     */
    private static Optional<String> encrypt(String keyStr, String content) {
        try {
            String iv = getRandom(IV_LENGTH / BYTE_TO_HEX_NUM);
            SecretKeySpec key = getKey(keyStr);
            Cipher cipher = Cipher.getInstance(ALGORITHM);
            cipher.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(iv.getBytes(Charset.forName(DEFAULT_CHARSET))));
            byte[] temp = cipher.doFinal(content.getBytes(Charset.forName(DEFAULT_CHARSET)));
            String encodeStr = parseByteToHexStr(temp);
            return Optional.ofNullable(iv + encodeStr);
        } catch (NoSuchAlgorithmException e) {
            LogX.e(TAG, "Error occurred NoSuchAlgorithmException");
        } catch (NoSuchPaddingException e) {
            LogX.e(TAG, "Error occurred NoSuchPaddingException");
        } catch (InvalidKeyException e) {
            LogX.e(TAG, "Error occurred InvalidKeyException");
        } catch (InvalidAlgorithmParameterException e) {
            LogX.e(TAG, "Error occurred InvalidAlgorithmParameterException");
        } catch (IllegalBlockSizeException e) {
            LogX.e(TAG, "Error occurred IllegalBlockSizeException");
        } catch (BadPaddingException e) {
            LogX.e(TAG, "Error occurred BadPaddingException");
        }
        return Optional.empty();
    }

    /**
     * FIRST Scramble key.
     *
     * @return First factor.
     */
    public static char[] getFirstKeyFactor() {
        // Works on a clone, so sInitKeyMaterial is never changed. Each step may read slots that
        // earlier steps have already overwritten, so the order of the assignments is part of the
        // result, and any reordering changes the root key and stops stored data from decrypting.
        // Shifts promote char to int and use only the low five bits of the distance, and each
        // result is cut back to 16 bits by the char cast.
        char[] keyFactor = sInitKeyMaterial.clone();
        keyFactor[INDEX_ZERO] = (char) (keyFactor[INDEX_THIRTEEN] - keyFactor[INDEX_TEN]);
        keyFactor[INDEX_ONE] = (char) (keyFactor[INDEX_EIGHT] + keyFactor[INDEX_SEVEN]);
        keyFactor[INDEX_TWO] = (char) (keyFactor[INDEX_FOURTEEN] + keyFactor[INDEX_FIVE]);
        keyFactor[INDEX_THREE] = (char) (keyFactor[INDEX_TEN] & keyFactor[INDEX_SEVEN]);
        keyFactor[INDEX_FOUR] = (char) (keyFactor[INDEX_FIFTEEN] & keyFactor[INDEX_TEN]);
        keyFactor[INDEX_FIVE] = (char) (keyFactor[INDEX_FIFTEEN] << keyFactor[INDEX_TWO]);
        keyFactor[INDEX_SIX] = (char) (keyFactor[INDEX_FOUR] - keyFactor[INDEX_FOURTEEN]);
        keyFactor[INDEX_SEVEN] = (char) (keyFactor[INDEX_SIX] | keyFactor[INDEX_FOUR]);
        keyFactor[INDEX_EIGHT] = (char) (keyFactor[INDEX_SEVEN] | keyFactor[INDEX_FIFTEEN]);
        keyFactor[INDEX_NINE] = (char) (keyFactor[INDEX_THREE] - keyFactor[INDEX_FOURTEEN]);
        keyFactor[INDEX_TEN] = (char) (keyFactor[INDEX_ELEVEN] | keyFactor[INDEX_EIGHT]);
        keyFactor[INDEX_ELEVEN] = (char) (keyFactor[INDEX_ELEVEN] | keyFactor[INDEX_FIVE]);
        keyFactor[INDEX_TWELVE] = (char) (keyFactor[INDEX_FIVE] & keyFactor[INDEX_TWELVE]);
        keyFactor[INDEX_THIRTEEN] = (char) (keyFactor[INDEX_TWELVE] << keyFactor[INDEX_SEVEN]);
        keyFactor[INDEX_FOURTEEN] = (char) (keyFactor[INDEX_TWELVE] ^ keyFactor[INDEX_ZERO]);
        keyFactor[INDEX_FIFTEEN] = (char) (keyFactor[INDEX_EIGHT] | keyFactor[INDEX_EIGHT]);

        return keyFactor;
    }

    /**
     * Uses the first 16 UTF-8 bytes of the string as an AES-128 key, zero-padding a shorter
     * string. For a 64-character hex key only its first 16 characters count.
     */
    private static SecretKeySpec getKey(String key) {
        int len = BYTE_LENGTH;
        byte[] data = key.getBytes(Charset.forName(DEFAULT_CHARSET));
        byte[] bytes = new byte[len];
        System.arraycopy(data, START_POSITION, bytes, START_POSITION, data.length < bytes.length ? data.length : bytes.length);
        return new SecretKeySpec(bytes, "AES");
    }

    /**
     * Returns count random bytes as 2 * count uppercase hex characters.
     */
    private static String getRandom(int count) {
        SecureRandom sha1Prng = null;
        try {
            sha1Prng = SecureRandom.getInstanceStrong();
        } catch (NoSuchAlgorithmException e) {
            LogX.e(TAG, "NoSuchAlgorithmException:SHA1PRNG ");
        }
        byte[] bytes = new byte[count];
        if (sha1Prng != null) {
            sha1Prng.nextBytes(bytes);
        }
        return parseByteToHexStr(bytes);
    }

    /**
     * PBKDF2 with HMAC-SHA256, 10000 iterations and 256 output bits over the scrambled material,
     * salted with the second asset line. Returns 64 uppercase hex characters, or an empty string
     * if the algorithm or key spec fails.
     */
    private static String getRootKey() {
        String key = "";
        try {
            byte[] salt = sKeySecond.getBytes(Charset.forName(DEFAULT_CHARSET));
            PBEKeySpec spec = new PBEKeySpec(getFirstKeyFactor(), salt, ITERATION_COUNT, KEY_LENGTH);
            SecretKeyFactory f = SecretKeyFactory.getInstance(PBKDF2_ALGORITHM);

            byte[] keySecond = f.generateSecret(spec).getEncoded();
            key = parseByteToHexStr(keySecond);
        } catch (NoSuchAlgorithmException e) {
            LogX.e(TAG, "NoSuchAlgorithmException");
        } catch (InvalidKeySpecException e) {
            LogX.e(TAG, "InvalidKeySpecException");
        }
        return key;
    }

    /**
     * Reads the first three lines; at end of file readLine yields null, so a short asset leaves
     * later fields null. Missing values are only logged.
     */
    private static void initEnv(InputStream fileInputStream) {
        BufferedReader bufferedReader = null;
        try {
            bufferedReader = new BufferedReader(new InputStreamReader(fileInputStream, DEFAULT_CHARSET), BUFFER_READER_SIZE);
            sIvKey = bufferedReader.readLine();
            sKeySecond = bufferedReader.readLine();
            sEncodePassword = bufferedReader.readLine();
        } catch (IOException e) {
            LogX.e(TAG, "read file error");
        } finally {
            IOUtils.closeQuietly(bufferedReader);
        }

        if (isStrEmpty(sKeySecond) || isStrEmpty(sIvKey) || isStrEmpty(sEncodePassword)) {
            LogX.e(TAG, "lack of env param, can not encrypt/decrypt.");
        }
    }

    private static void initKeyMaterial(Context context) {
        if (context == null) {
            LogX.e(TAG, "initKeyMaterial context is null");
            return;
        }
        InputStream inputStream = null;
        BufferedReader bufferedReader = null;
        try {
            // The first line of each material asset is joined with one space and split on single
            // spaces. For example, 10 numbers in part 1 and 6 in part 2 give the 16 tokens
            // required; consecutive spaces yield empty tokens that count toward the 16 but fail
            // parseInt.
            inputStream = context.getAssets().open("material_part_1.info");
            bufferedReader = new BufferedReader(new InputStreamReader(inputStream, DEFAULT_CHARSET), BUFFER_READER_SIZE);
            String str1 = bufferedReader.readLine();
            // Closing the reader also closes the first asset stream before both variables are
            // reused for the second asset; finally only closes the second pair.
            IOUtils.closeQuietly(bufferedReader);

            inputStream = context.getAssets().open("material_part_2.info");
            bufferedReader = new BufferedReader(new InputStreamReader(inputStream, DEFAULT_CHARSET), BUFFER_READER_SIZE);
            String str2 = bufferedReader.readLine();

            String materialInfo = str1 + SPACE_STRING + str2;
            String[] materialParti = materialInfo.split(SPACE_STRING);

            // Any other count leaves the material untouched, with no error logged.
            if (materialParti.length != BYTE_LENGTH) {
                return;
            }
            dealInitKeyMaterial(materialParti);
        } catch (IOException e) {
            LogX.e(TAG, "checkInit, IOException");
        } finally {
            IOUtils.closeQuietly(inputStream);
            IOUtils.closeQuietly(bufferedReader);
        }
    }

    private static boolean isStrEmpty(String str) {
        return str == null || "".equals(str);
    }

    /**
     * Writes two uppercase hex digits per byte, masking with 0xff so negative bytes read as
     * unsigned: -1 gives "FF" and 10 gives "0A".
     */
    private static String parseByteToHexStr(byte[] buff) {
        if (buff == null) {
            LogX.e(TAG, "parseByteToHexStr buff is null");
            return "";
        }
        StringBuffer sb = new StringBuffer();
        for (int i = START_POSITION; i < buff.length; i++) {
            String hexStrTemp = Integer.toHexString(buff[i] & BYTE_TO_INT);
            if (hexStrTemp.length() == HEX_STR_MIN_NUM) {
                hexStrTemp = "0" + hexStrTemp;
            }
            sb.append(hexStrTemp.toUpperCase(Locale.ROOT));
        }
        return sb.toString();
    }

    /**
     * Reads pairs of hex digits and ignores an odd trailing character because the length is
     * halved. A pair that fails to parse is logged and leaves that byte at 0. For example "0AFF"
     * gives {10, -1}.
     */
    private static Optional<byte[]> parseHexStrToByte(String hex) {
        if (hex == null || hex.length() < HEX_STR_MIN_NUM) {
            return Optional.empty();
        } else {
            byte[] result = new byte[hex.length() / BYTE_TO_HEX_NUM];
            for (int i = START_POSITION; i < result.length; i++) {
                int high = START_POSITION;
                int low = START_POSITION;
                try {
                    high = Integer.parseInt(hex.substring(i * BYTE_TO_HEX_NUM, i * BYTE_TO_HEX_NUM + 1), HEX_NUM);
                    low = Integer.parseInt(hex.substring(i * BYTE_TO_HEX_NUM + 1, i * BYTE_TO_HEX_NUM + BYTE_TO_HEX_NUM), HEX_NUM);
                    result[i] = (byte) (high * HEX_NUM + low);
                } catch (NumberFormatException e) {
                    LogX.e(TAG, "parseHexStrToByte: parseInt error.");
                }
            }
            return Optional.ofNullable(result);
        }
    }
}
