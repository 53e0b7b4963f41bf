/*
 * Round-trips text through AesEncrypt using the key material read from the app's assets. It checks
 * the hex shape of the ciphertext, that encrypting twice gives different output, and how empty,
 * null and foreign inputs are answered.
 */
package com.huawei.hiaction.common.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Optional;

/**
 * Data encryption with the key material shipped in the app's assets.
 */
@RunWith(RobolectricTestRunner.class)
public class AesEncryptTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void decodeGivesBackWhatEncodeMade() {
        String text = "phone 13812345678, \u4f60\u597d";
        String encoded = AesEncrypt.encode(app, text).get();

        // The output must be uppercase hex: a 16-character head followed by one or more
        // 32-character groups, so its length is 16 plus a multiple of 32.
        assertTrue(encoded.matches("[0-9A-F]{16}([0-9A-F]{32})+"));
        assertNotEquals(text, encoded);
        assertEquals(text, AesEncrypt.decode(app, encoded).get());
        // a fresh IV each time
        assertNotEquals(encoded, AesEncrypt.encode(app, text).get());
    }

    @Test
    public void emptyInputGivesEmptyAndForeignCiphertextDoesNotDecode() {
        // Empty text and a null context both give Optional.of("") rather than an empty Optional.
        assertEquals(Optional.of(""), AesEncrypt.encode(app, ""));
        assertEquals(Optional.of(""), AesEncrypt.decode(app, null));
        assertEquals(Optional.of(""), AesEncrypt.encode(null, "text"));
        // Well-formed hex that was not made with this key decodes to Optional.empty(), which keeps
        // a failed decode apart from the Optional.of("") that null input gets.
        assertEquals(Optional.empty(), AesEncrypt.decode(app, "0123456789ABCDEF00112233445566778899AABBCCDDEEFF"));
    }
}
