/*
 * Tests ZipUtil on a small archive built in a temporary folder. unZipFile must recreate the
 * entries, including a directory entry, under the destination and return true, and it must return
 * false for an absent archive. getFileMD5 must give the hex digest of a file's bytes in the exact
 * text form that is compared with the server's value.
 */
package com.quarador.android.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ZipUtilTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void downloadedBundleIsCheckedAndUnpacked() throws Exception {
        File zip = tmp.newFile("HNJT_JJAPP_Weex.zip");
        ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip));
        // The directory entry comes first; extraction must create the folder rather than a file
        // named views.
        out.putNextEntry(new ZipEntry("dist/views/"));
        out.putNextEntry(new ZipEntry("dist/views/index.js"));
        out.write("// page".getBytes(StandardCharsets.UTF_8));
        // Closing the stream writes the archive's closing records; without it the zip would be
        // incomplete.
        out.close();

        File dest = tmp.newFolder("Weex");
        assertTrue(ZipUtil.unZipFile(zip, dest));
        assertEquals("// page", new String(Files.readAllBytes(new File(dest, "dist/views/index.js").toPath()), StandardCharsets.UTF_8));

        // 32 lower-case hex digits, leading zeros kept: the server's "remarks" is compared with equals
        File text = tmp.newFile("a.txt");
        Files.write(text.toPath(), "363".getBytes(StandardCharsets.UTF_8));
        // The expected digest starts with two zeros, so a formatting that drops leading zeros
        // would fail here.
        assertEquals("00411460f7c92d2124a67ea0f4cb5f85", ZipUtil.getFileMD5(text));

        // A missing archive is reported by returning false, not by throwing.
        assertFalse(ZipUtil.unZipFile(new File(tmp.getRoot(), "missing.zip"), dest));
    }
}
