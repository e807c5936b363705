package com.pribevel.wechatrestore.utils;

import com.pribevel.wechatrestore.ui.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.FileUtils;

public class FileUtil {

    /**
     * Deletes a file, or a folder with everything in it.
     */
    public static void deleteFile(File file) {
        // listFiles is null for a plain file, so it is deleted directly. Children go first because
        // a folder must be empty before it can be deleted; failures are ignored.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFile(child);
            }
        }
        file.delete();
    }

    /**
     * Copies a file, making the folders of dst first; a failure is only logged.
     */
    public static void copyFile(String src, String dst) {
        try {
            FileUtils.copyFile(new File(src), new File(dst));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 按文件头判断文件类型, null when no type matches.
     */
    public static FileType getType(String path) throws IOException {
        // Sixteen bytes cover the longest value in FileType, which is 12 bytes.
        byte[] head = new byte[16];
        int length;
        try (InputStream in = new FileInputStream(path)) {
            // One read may return fewer bytes than asked for. An empty file gives -1, so the hex
            // stays empty and no type matches.
            length = in.read(head);
        }
        StringBuilder hex = new StringBuilder();
        for (int i = 0; i < length; i++) {
            hex.append(String.format("%02X", head[i]));
        }
        for (FileType type : FileType.values()) {
            // Types are tried in declaration order and the first prefix match wins; each value is
            // used as a regex.
            if (hex.toString().matches(type.getValue() + ".*")) {
                return type;
            }
        }
        return null;
    }

    /**
     * 文件类型图标, by the file's extension.
     */
    public static int getFileIcon(String path) {
        // With no dot, lastIndexOf gives -1 and the whole path counts as the extension;
        // lowercasing makes the match ignore case.
        String ext = path.substring(path.lastIndexOf('.') + 1).toLowerCase();
        if (ext.matches("jpe?g|png|gif|bmp|webp")) {
            return R.drawable.ic_file_image;
        } else if (ext.matches("mp4|3gp|mkv|avi|mov|flv|wmv|rmvb")) {
            return R.drawable.ic_file_video;
        } else if (ext.matches("mp3|amr|wav|wma|ogg|aac|m4a")) {
            return R.drawable.ic_file_audio;
        } else if (ext.matches("docx?|xlsx?|pptx?|pdf|txt")) {
            return R.drawable.ic_file_doc;
        } else if (ext.matches("zip|rar|7z")) {
            return R.drawable.ic_file_zip;
        }
        return R.drawable.ic_file_other;
    }
}
