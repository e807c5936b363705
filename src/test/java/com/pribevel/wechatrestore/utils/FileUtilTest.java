package com.pribevel.wechatrestore.utils;

import static com.pribevel.wechatrestore.ui.TestUtil.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class FileUtilTest {

    private static String file(String name, String head) throws Exception {
        return write(name, Arrays.copyOf(head.getBytes("ISO-8859-1"), 64)).getPath();
    }

    @Test
    public void getTypeTellsEachTypeByItsFirstBytes() throws Exception {
        Map<FileType, String> heads = new LinkedHashMap<>();
        heads.put(FileType.JPEG, "\u00FF\u00D8\u00FF\u00E0\0\u0010JFIF");
        heads.put(FileType.PNG, "\u0089PNG\r\n\u001A\n");
        heads.put(FileType.GIF, "GIF89a");
        heads.put(FileType.TIFF, "II*\0");
        heads.put(FileType.BMP, "BM6\u0010");
        // WAV and AVI share the RIFF start and differ only from byte 8 on.
        heads.put(FileType.WAV, "RIFF$\u0010\0\0WAVEfmt ");
        heads.put(FileType.AVI, "RIFF$\u0010\0\0AVI LIST");
        heads.put(FileType.RAM, ".ra\u00FD");
        heads.put(FileType.RM, ".RMF");
        heads.put(FileType.MOV, "\0\0\0\u0014ftypqt  ");
        heads.put(FileType.ASF, "0&\u00B2u\u008Ef\u00CF\u0011");
        heads.put(FileType.MID, "MThd");
        for (Map.Entry<FileType, String> head : heads.entrySet()) {
            assertEquals(head.getKey(), FileUtil.getType(file(head.getKey().name(), head.getValue())));
        }
        // An ftyp box with brand isom is not one of the types, although the qt brand is MOV.
        assertNull(FileUtil.getType(file("mp4", "\0\0\0\u0018ftypisom")));
        assertNull(FileUtil.getType(file("text", "hello")));
        // An empty file gives null, not an exception.
        assertNull(FileUtil.getType(write("empty", new byte[0]).getPath()));
    }
}
