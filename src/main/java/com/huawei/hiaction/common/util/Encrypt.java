/*
 * Computes SHA-256 digests of a file's bytes or of a string's UTF-8 bytes and returns them as
 * lowercase hex. Each byte becomes two characters, so a 32-byte digest becomes 64 characters. Both
 * public methods share bufferToHex, which walks the digest and appends each byte through
 * appendHexPair.
 */
package com.huawei.hiaction.common.util;

import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Optional;

import org.apache.commons.io.FileUtils;

public class Encrypt {
    private static final String TAG = "Encrypt";

    private static final String SHA_256 = "SHA-256";


    private static final int GET_FIRST_FOUR_BYTE = 0xF0;

    private static final int GET_LAST_FOUR_BYTE = 0xf;

    private static final int MOVE_FOUR_BYTES = 0x4;

    private static final char[] HEX_DIGITS = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd',
            'e', 'f' };

    private static final int BYTE_LENGTH = 1024;

    private static final int START_POSITION = 0;

    private static final int DOUBLE_SIZE = 2;

    private Encrypt() {
    }

    /**
     * Looks up each nibble in HEX_DIGITS, high nibble first. Masking after the signed byte is
     * widened keeps the index in 0..15. Byte 0xA7 (-89) widens to 0xFFFFFFA7; & 0xF0 gives 0xA0,
     * and shifting right by 4 gives 10, which is 'a'. & 0xF gives 7, so "a7" is appended.
     */
    private static void appendHexPair(byte bt, StringBuffer stringbuffer) {

        char c0 = HEX_DIGITS[(bt & GET_FIRST_FOUR_BYTE) >> MOVE_FOUR_BYTES];
        char c1 = HEX_DIGITS[bt & GET_LAST_FOUR_BYTE];
        stringbuffer.append(c0);
        stringbuffer.append(c1);
    }


    private static String bufferToHex(byte bytes[]) {
        if (bytes == null) {
            LogX.e(TAG, "bufferToHex is null");
            return "";
        }
        return bufferToHex(bytes, START_POSITION, bytes.length);
    }


    /**
     * Converts n bytes starting at index m, with the buffer sized 2n up front. Callers must keep m
     * + n within the array.
     */
    private static String bufferToHex(byte bytes[], int m, int n) {
        StringBuffer stringbuffer = new StringBuffer(DOUBLE_SIZE * n);
        int k = m + n;
        for (int l = m; l < k; l++) {
            appendHexPair(bytes[l], stringbuffer);
        }
        return stringbuffer.toString();
    }


    /**
     * Reads the whole file into memory in 1024-byte chunks, digests it in one update and returns
     * the hex text. A missing SHA-256 provider, or any IOException while opening or reading, gives
     * Optional.empty(). The stream is closed in finally in every case.
     */
    public static Optional<String> getFileSha256(File file) {
        MessageDigest messagedigest;
        try {
            messagedigest = MessageDigest.getInstance(SHA_256);
        } catch (NoSuchAlgorithmException nosuchalgorithmexception) {
            LogX.e(TAG, "Sha256Encrypt NoSuchAlgorithmException");
            return Optional.empty();
        }
        if (messagedigest == null) {
            LogX.e(TAG, "messageDigest is null, return.");
            return Optional.empty();
        }
        InputStream input = null;
        try {
            input = FileUtils.openInputStream(file);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[BYTE_LENGTH];
            int len;
            while ((len = input.read(buffer, START_POSITION, BYTE_LENGTH)) > 0) {
                out.write(buffer, START_POSITION, len);
            }

            messagedigest.update(out.toByteArray());
            return Optional.ofNullable(bufferToHex(messagedigest.digest()));

        } catch (IOException e) {
            LogX.e(TAG, "getFileString, catch IOException!");
        } finally {
            try {
                if (input != null) {
                    input.close();
                }
            } catch (IOException e) {
                LogX.e(TAG, "IO close Exception");
            }
        }
        return Optional.empty();
    }


    public static String getSha256String(String message) {
        // Null and empty input both return "", not the digest of empty input.
        if (!TextUtils.isEmpty(message)) {
            try {
                byte[] dataByte = message.getBytes(StandardCharsets.UTF_8);
                MessageDigest messagedigest = MessageDigest.getInstance(SHA_256);
                messagedigest.update(dataByte);
                return bufferToHex(messagedigest.digest());
            } catch (NoSuchAlgorithmException e) {
                LogX.e(TAG, "NoSuchAlgorithmException: ");
            }
            return "";
        }
        return "";
    }

}
