package com.pribevel.wechatrestore.utils;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;

import com.pribevel.wechatrestore.ui.BackupFiles;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Plain JUnit: the tar code needs no Android runtime.
 */
public class TarUtilTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Insertion order fixes the order of entries in the built tar, which the byte-for-byte
     * comparison depends on.
     */
    private final Map<String, byte[]> files = new LinkedHashMap<>();

    public TarUtilTest() {
        // 700 bytes spans two 512-byte tar blocks, so the body continues past one block.
        byte[] db = new byte[700];
        Arrays.fill(db, (byte) 7);
        files.put("apps/com.tencent.mm/r/MicroMsg/abc/EnMicroMsg.db", db);
        files.put("apps/com.tencent.mm/r/MicroMsg/abc/other.txt", "other".getBytes(UTF_8));
        files.put("apps/com.tencent.mm/sp/system_config_prefs.xml", "<map />".getBytes(UTF_8));
    }

    @Test
    public void theBakHeadersAreSkippedAndACompressedOrPlainBodyGivesTheTar() throws Exception {
        for (boolean compressed : new boolean[]{true, false}) {
            File bak = tmp.newFile();
            File tar = tmp.newFile();
            BackupFiles.miuiBak(bak, files, compressed);
            TarUtil.unpackBak2Tar(bak.getPath(), tar.getPath());
            // Both variants must give exactly the tar BackupFiles builds from the same files.
            assertArrayEquals(BackupFiles.tar(files), Files.readAllBytes(tar.toPath()));
        }
        File notABackup = tmp.newFile();
        // A MIUI header without an Android backup header after it is refused.
        Files.write(notABackup.toPath(), "MIUI BACKUP\n2\n".getBytes(UTF_8));
        assertThrows(RuntimeException.class, () -> TarUtil.unpackBak2Tar(notABackup.getPath(), tmp.newFile().getPath()));
        File encrypted = tmp.newFile();
        // An encrypted Android backup is refused rather than unpacked.
        Files.write(encrypted.toPath(), "ANDROID BACKUP\n5\n1\nAES-256\n".getBytes(UTF_8));
        assertThrows(RuntimeException.class, () -> TarUtil.unpackBak2Tar(encrypted.getPath(), tmp.newFile().getPath()));
    }

    @Test
    public void onlyTheNamedFilesAreExtractedUnderTheirPaths() throws Exception {
        File tar = tmp.newFile();
        Files.write(tar.toPath(), BackupFiles.tar(files));
        File dir = tmp.newFolder();
        // Names match the last path component; other.txt is not named and must stay out.
        TarUtil.unpackTar2Dir(tar.getPath(), dir.getPath(), Arrays.asList("EnMicroMsg.db", "system_config_prefs.xml"));
        assertArrayEquals(files.get("apps/com.tencent.mm/r/MicroMsg/abc/EnMicroMsg.db"),
                Files.readAllBytes(new File(dir, "apps/com.tencent.mm/r/MicroMsg/abc/EnMicroMsg.db").toPath()));
        assertEquals("<map />", new String(Files.readAllBytes(new File(dir, "apps/com.tencent.mm/sp/system_config_prefs.xml").toPath()), UTF_8));
        assertFalse(new File(dir, "apps/com.tencent.mm/r/MicroMsg/abc/other.txt").exists());
    }
}
