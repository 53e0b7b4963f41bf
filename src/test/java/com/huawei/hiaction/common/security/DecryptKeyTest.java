package com.huawei.hiaction.common.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

/**
 * Key files: the white-box key is hidden and is not decoded, so no key comes out.
 */
@RunWith(RobolectricTestRunner.class)
public class DecryptKeyTest {
    @Test
    public void getKeyGivesNoKey() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        assertNull(DecryptKey.getInstance().getKey(app, DecryptKey.TYPE_AS_ACCESS_KEY));
        // with a key file in place the white-box generator still refuses
        Files.write(new File(app.getFilesDir(), "secret_key.enc").toPath(), new byte[] {1, 2, 3});
        assertNull(DecryptKey.getInstance().getKey(app, DecryptKey.TYPE_AS_SECRET_KEY));
        assertEquals("", DecryptKey.getInstance().getKey(null, DecryptKey.TYPE_AS_SECRET_KEY));
    }
}
