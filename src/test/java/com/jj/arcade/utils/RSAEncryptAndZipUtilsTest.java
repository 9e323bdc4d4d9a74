/*
 * Checks two utilities. Text from RSAEncrypt.encrypt, passed to StandInServers.decrypt, gives back
 * the original text. ZipUtils.zipFolder reports through its callback: success when it packs one
 * file into an archive holding a single entry named after that file, and an exception when the
 * source is missing.
 */
package com.jj.arcade.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.jj.arcade.stubs.servers.StandInServers;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

@RunWith(RobolectricTestRunner.class)
public class RSAEncryptAndZipUtilsTest {
    @Test
    public void aPayloadLongerThanOneBlockDecryptsWithTheTestPrivateKey() throws Exception {
        // Each of the 200 characters takes three bytes in UTF-8, so the text is over 600 bytes,
        // which is more than one block.
        String text = "{\"identify\":\"" + "令牌".repeat(100) + "\",\"payNumber\":120}";
        assertEquals(text, StandInServers.decrypt(RSAEncrypt.encrypt(text)));
    }

    @Test
    public void zipFolderZipsTheSaveFileOrReportsAnError() throws Exception {
        File dir = Files.createTempDirectory("saves").toFile();
        File save = new File(dir, "7_2_1.sav");
        Files.writeString(save.toPath(), "1=5\n");
        List<Object> results = new ArrayList<>();
        ZipUtils.ZipCallBack callBack = new ZipUtils.ZipCallBack() {
            public void success() { results.add("success"); }
            public void error(Exception exception) { results.add(exception); }
        };
        ZipUtils.INSTANCE.zipFolder(save.getPath(), dir + "/7_2_1.zip", callBack);
        try (ZipFile zip = new ZipFile(new File(dir, "7_2_1.zip"))) {
            assertEquals(1, zip.size());
            ZipEntry entry = zip.getEntry("7_2_1.sav");
            assertEquals("1=5\n", new String(zip.getInputStream(entry).readAllBytes()));
        }
        // A missing source leads to error. Results are read right after the calls, so both
        // callbacks are expected before zipFolder returns.
        ZipUtils.INSTANCE.zipFolder(dir + "/missing.sav", dir + "/missing.zip", callBack);
        assertEquals("success", results.get(0));
        assertTrue(results.get(1) instanceof Exception);
    }
}
