/*
 * Checks the two FileUtils copies into ht/.nsw under external storage, one from a bundled asset
 * and one from the files/nsw folder. Both write the same target name, handy_library.nsw, and
 * copied reads it back as text to show which source arrived.
 */
package com.britevio.nabco.netsystem.handylibrary.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

/** The copies DownloadNswThread makes into ht/.nsw on external storage. */
@RunWith(RobolectricTestRunner.class)
public class FileUtilsTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final FileUtils files = FileUtils.getInstance();
    private final File target = new File(Environment.getExternalStorageDirectory(), "ht/.nsw");

    /**
     * Reads the whole copied file using the platform charset; the contents written here are plain
     * ASCII.
     */
    private String copied() throws Exception {
        return new String(Files.readAllBytes(new File(target, "handy_library.nsw").toPath()));
    }

    @Test
    public void copiesAssetIntoTargetFolder() throws Exception {
        // The asset nsw/NSW_A100.nsw is copied as is. There is no NSW_B200.nsw asset, so that call
        // returns false instead of throwing.
        assertTrue(files.copyAssetToFile(context, "nsw", "NSW_A100.nsw", target.getPath(), "handy_library.nsw"));
        assertEquals("NSW placeholder A100\n", copied());
        assertFalse(files.copyAssetToFile(context, "nsw", "NSW_B200.nsw", target.getPath(), "other.nsw"));
    }

    @Test
    public void copiesLocalFileIntoTargetFolder() throws Exception {
        File local = new File(context.getFilesDir(), "nsw");
        local.mkdirs();
        // A downloaded file is put in files/nsw, where ActvLaunch looks for local copies, and then
        // copied. A name absent from that folder returns false.
        Files.write(new File(local, "NSW_B200.nsw").toPath(), "downloaded B200".getBytes());
        assertTrue(files.copyFile(local.getPath(), "NSW_B200.nsw", target.getPath(), "handy_library.nsw"));
        assertEquals("downloaded B200", copied());
        assertFalse(files.copyFile(local.getPath(), "NSW_X.nsw", target.getPath(), "other.nsw"));
    }
}
