package com.pribevel.wechatrestore.utils;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.zip.InflaterInputStream;

/**
 * MIUI backups: a .bak is MIUI's header lines, then an Android backup stream ("ANDROID BACKUP",
 * version, compressed flag, encryption) whose body is a tar, zlib-compressed when the flag is 1.
 */
public class TarUtil {

    /**
     * Writes the tar inside the .bak to tarPath; a file that is no such backup throws.
     */
    public static void unpackBak2Tar(String bakPath, String tarPath) {
        try (InputStream in = new BufferedInputStream(new FileInputStream(bakPath));
             OutputStream out = new FileOutputStream(tarPath)) {
            // MIUI's own lines come first; the Android backup stream starts at its magic line.
            while (!"ANDROID BACKUP".equals(readLine(in))) {
            }
            readLine(in); // version
            boolean compressed = "1".equals(readLine(in));
            if (!"none".equals(readLine(in))) {
                throw new IOException("备份文件已加密");
            }
            copy(compressed ? new InflaterInputStream(in) : in, out, Long.MAX_VALUE);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Extracts the entries whose file name is in fileNames, under their paths in the tar; a
     * damaged tar throws.
     */
    public static void unpackTar2Dir(String tarPath, String destDir, List<String> fileNames) {
        try (DataInputStream in = new DataInputStream(new BufferedInputStream(new FileInputStream(tarPath)))) {
            byte[] header = new byte[512];
            while (true) {
                in.readFully(header);
                // an empty header block ends the archive
                if (header[0] == 0) {
                    break;
                }
                String name = field(header, 0, 100);
                long size = Long.parseLong(field(header, 124, 12).trim(), 8);
                File target = new File(destDir, name);
                if (fileNames.contains(target.getName()) && !name.contains("..")) {
                    target.getParentFile().mkdirs();
                    try (OutputStream out = new FileOutputStream(target)) {
                        copy(in, out, size);
                    }
                } else {
                    copy(in, null, size);
                }
                // the entry's data is padded to whole blocks
                copy(in, null, (512 - size % 512) % 512);
            }
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    private static String field(byte[] header, int offset, int length) {
        int end = offset;
        while (end < offset + length && header[end] != 0) {
            end++;
        }
        return new String(header, offset, end - offset, StandardCharsets.UTF_8);
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int b;
        while ((b = in.read()) != '\n') {
            if (b < 0) {
                throw new EOFException("不是备份文件");
            }
            line.write(b);
        }
        return line.toString("UTF-8");
    }

    /**
     * Copies count bytes, or up to the end of the stream; a null out skips them.
     */
    private static void copy(InputStream in, OutputStream out, long count) throws IOException {
        byte[] buffer = new byte[8192];
        int n;
        while (count > 0 && (n = in.read(buffer, 0, (int) Math.min(buffer.length, count))) > 0) {
            if (out != null) {
                out.write(buffer, 0, n);
            }
            count -= n;
        }
    }
}
