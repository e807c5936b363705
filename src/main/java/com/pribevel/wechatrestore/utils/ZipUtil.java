/*
 * Extracts selected files from a zip archive into a freshly cleared directory. unzip walks the
 * entries, skips directories, and resolves each file entry through getRealFileName, which recodes
 * name segments and creates parent folders. It writes a file only when the path stays inside the
 * destination, its name is in the given list, and it does not exist yet. Errors are printed rather
 * than thrown.
 */
package com.pribevel.wechatrestore.utils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ZipUtil {

    /**
     * @param src   zip的路径
     * @param dest  解压到的路径
     * @param shoudCopyFileName    要解压的文件名，只解压名字在其中且尚不存在的文件
     * */
    public static void unzip(File src, File dest, List<String> shoudCopyFileName) {

        if (null == src || !src.exists()) {
            return;
        }
        // The destination is wiped first, so the exists check below only skips a later entry with
        // the same path in the same archive; the first copy wins.
        FileUtil.deleteFile(dest);
        dest.mkdirs();
        String zipRoot = dest.getAbsolutePath() + File.separator;

        ZipFile zipFile = null;


        try {
            // 读取压缩文件
            zipFile = new ZipFile(src);
            // 获得压缩文件内所包含的所有项目

            Enumeration<? extends ZipEntry> entries = zipFile.entries();

            // 定义一个缓冲区，这里选为每次处理1K数据
            byte[] buffer = new byte[1024];

            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                // 如果当前entry是目录
                if (entry.isDirectory()) {
                    String name = zipRoot + entry.getName();
                    name = new String(name.getBytes("8859_1"), "utf-8");
                } else {
                    // Checked on the raw name and again after recoding, since recoding can change
                    // the resolved path.
                    if (!isInside(dest, new File(zipRoot, entry.getName()))) {
                        continue;
                    }
                    File file = getRealFileName(zipRoot, entry.getName());
                    if (!isInside(dest, file)) {
                        continue;
                    }
                    // Matched on the last path segment only, so "a/x.db" and "b/x.db" both match
                    // "x.db". A null list throws inside the try, and extraction ends with a
                    // printed stack trace.
                    if(!shoudCopyFileName.contains(file.getName())){
                        continue;
                    }
                    if(file.exists()){
                        continue;
                    }
                    // 构造输出流，准备好要读取entry的数据
                    try (OutputStream os = new BufferedOutputStream(new FileOutputStream(getRealFileName(zipRoot, entry.getName())));
                         // 打开entry对应的输入流
                         InputStream is = new BufferedInputStream(zipFile.getInputStream(entry))) {
                        int readLen = 0;
                        // 读取数据
                        while ((readLen = is.read(buffer, 0, 1024)) != -1) {
                            os.write(buffer, 0, readLen);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (zipFile != null) {
                try {
                    zipFile.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }


    /**
     * True when the canonical path of file starts with the canonical path of dir plus a separator.
     * For dir /x/out, /x/out/a passes, while /x/out/../y (canonical /x/y) and /x/outer fail.
     * Canonicalization may throw IOException, which unzip's catch handles.
     */
    private static boolean isInside(File dir, File file) throws IOException {
        String base = dir.getCanonicalPath() + File.separator;
        return file.getCanonicalPath().startsWith(base);
    }

    /**
     * Turns an entry name into a File under destRoot and creates its parent folders. Each
     * segment's chars are taken as ISO-8859-1 bytes and decoded as UTF-8. For "a/b/c.txt" it
     * creates destRoot/a/b and returns destRoot/a/b/c.txt.
     */
    public static File getRealFileName(String destRoot, String entryName) {
        // A name without "/" gives one segment, the file name, which is appended to destRoot
        // directly.
        String[] dirs = entryName.split("/");
        File ret = new File(destRoot);
        if (dirs.length > 1) {
            for (int i = 0; i < dirs.length - 1; i++) {
                String name = dirs[i];
                try {
                    name = new String(name.getBytes("8859_1"), "utf-8");
                } catch (UnsupportedEncodingException e) {

                    e.printStackTrace();
                }
                ret = new File(ret, name);
            }
            if (!ret.exists()) {
                ret.mkdirs();
            }
        }
        String name = dirs[dirs.length - 1];
        try {
            name = new String(name.getBytes("8859_1"), "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        ret = new File(ret, name);
        return ret;
    }
}
