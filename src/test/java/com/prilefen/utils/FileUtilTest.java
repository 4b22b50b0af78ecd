package com.prilefen.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FileUtilTest {

    @Test
    public void filesAreWrittenReadRenamedAndDeleted() {
        String dir = RuntimeEnvironment.getApplication().getFilesDir().getPath();
        String file = dir + "/stats_a";
        String moved = dir + "/stats_b";
        FileUtil.putFileContent(file, "one\n", false);
        // true appends and false overwrites: the file now holds "one\ntwo\n", 8 bytes.
        FileUtil.putFileContent(file, "two\n", true);
        // Only the first line comes back.
        assertEquals("one", FileUtil.getFileContent(file));
        assertEquals(8, FileUtil.getFileSize(file));
        FileUtil.putFileContent(file, "three", false);
        // Overwriting shrinks the file to the 5 bytes of "three".
        assertEquals(5, FileUtil.getFileSize(file));

        assertTrue(FileUtil.fileRename(file, moved));
        assertFalse(FileUtil.ifFileExist(file));
        assertEquals("three", FileUtil.getFileContent(moved));
        // a rename from a missing file fails and still removes the target
        assertFalse(FileUtil.fileRename(file, moved));
        assertFalse(FileUtil.ifFileExist(moved));
        // A missing file reads as size 0 and as an empty string, with no exception.
        assertEquals(0, FileUtil.getFileSize(moved));
        assertEquals("", FileUtil.getFileContent(moved));

        // This path is opened through the Context, not as a file path.
        assertTrue(FileUtil.getFileStreamContent(RuntimeEnvironment.getApplication(),
                "LanguageData/LanguageData.json").contains("\"welcometoJalebi\""));
    }
}
