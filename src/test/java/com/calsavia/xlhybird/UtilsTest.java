/*
 * Tests the helpers the app builds on: detecting and decoding the charset of record files, the MD5
 * request sign, listing and deleting clip folders, refusing to merge files that are not video, and
 * copying content picked through a URI into the cache.
 */
package com.calsavia.xlhybird;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.net.Uri;

import com.calsavia.xlhybird.record.Mp4ParserUtils;
import com.calsavia.xlhybird.utils.FileListUtils;
import com.calsavia.xlhybird.utils.FileUtils;
import com.calsavia.xlhybird.utils.MD5;
import com.calsavia.xlhybird.utils.StringUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

/**
 * The rules under the app: record charsets, request signs, clip order, merging, picked files.
 */
@RunWith(RobolectricTestRunner.class)
public class UtilsTest {
    /**
     * A short Go record with non-ASCII text, so charset detection and decoding are tested on
     * multibyte characters.
     */
    private static final String RECORD = "(;GM[1]PB[黑方];B[pd])";

    /**
     * Writes bytes into the app's cache folder, replacing any file of that name; a name with a
     * subfolder needs that folder to exist already.
     */
    private static File file(String name, byte[] bytes) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        Files.write(file.toPath(), bytes);
        return file;
    }

    @Test
    public void charsetsOfRecordFiles() throws Exception {
        File utf8 = file("u.sgf", RECORD.getBytes(StandardCharsets.UTF_8));
        // U+FEFF encoded as UTF-16LE gives the byte-order mark FF FE at the start of the bytes.
        byte[] utf16 = ("\uFEFF" + RECORD).getBytes(StandardCharsets.UTF_16LE);
        assertEquals("UTF-8", StringUtil.getCharset(utf8));
        assertEquals("UTF-16LE", StringUtil.getCharset(file("w.sgf", utf16)));
        // The expected text has no U+FEFF, so decoding must drop the byte-order mark.
        assertEquals(RECORD, StringUtil.inputStream2String(new ByteArrayInputStream(utf16), "UTF-16LE"));
    }

    @Test
    public void theSignIsOverTheParametersInKeyOrder() {
        Map<String, String> params = new LinkedHashMap<>();
        // "time" goes in before "app_name", so a sign that used insertion order instead of key
        // order would not match.
        params.put("time", "1");
        params.put("app_name", "361goApp");
        // md5 of "app_name=361goApp&time=1"
        assertEquals("1100bdf06c46d8f0fb19f53d0b016db8", MD5.getSignToken(params));
    }

    @Test
    public void clipsAreListedInOrderWithoutFolders() throws Exception {
        File dir = new File(RuntimeEnvironment.getApplication().getCacheDir(), "361");
        // mkdirs also creates the "361" folder, which file() needs before it can write the clips.
        new File(dir, "sub").mkdirs();
        file("361/20.mp4", new byte[1]);
        file("361/10.mp4", new byte[1]);
        // 10.mp4 is listed before 20.mp4 although it was written second, and the "sub" folder is
        // left out.
        assertEquals(Arrays.asList(new File(dir, "10.mp4").getAbsolutePath(), new File(dir, "20.mp4").getAbsolutePath()),
                FileListUtils.getFilesAllName(dir.getPath()));
        // The folder still holds "sub", so its deletion also covers nested folders.
        FileListUtils.deleteDirectory(dir.getPath());
        assertFalse(dir.exists());
    }

    @Test
    public void clipsThatAreNoVideoAreNotMerged() throws Exception {
        File out = new File(RuntimeEnvironment.getApplication().getCacheDir(), "merge.mp4");
        // Three arbitrary bytes are not an MP4, so merging gives null and leaves no output file.
        assertNull(Mp4ParserUtils.mergeVideo(Arrays.asList(file("bad.mp4", new byte[]{1, 2, 3}).getPath()), out));
        assertFalse(out.exists());
    }

    @Test
    public void aContentUriWithoutAPathIsCopiedIntoTheCache() throws Exception {
        // A content URI with no file path behind it; the shadow resolver serves the record's bytes
        // for it.
        Uri uri = Uri.parse("content://com.example.files/records/7");
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver())
                .registerInputStream(uri, new ByteArrayInputStream(RECORD.getBytes(StandardCharsets.UTF_8)));
        String path = FileUtils.getPath(RuntimeEnvironment.getApplication(), uri);
        // The returned path names a copy whose bytes match the served record.
        assertEquals(RECORD, new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8));
    }
}
