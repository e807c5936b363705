/*
 * Builds paths to WeChat's cache tree, the tencent/MicroMsg folder under the SD card root.
 * Per-user media folders nest under a caller-supplied user directory name. Voice files are found
 * by a recursive search instead of a fixed path.
 */
package com.pribevel.wechatrestore.core.services;

import com.pribevel.wechatrestore.utils.EnvironmentUtil;

import java.io.File;

public class WxUtil {
	// 获取微信相关路径
	public static String getWxCacheDir(){
		return EnvironmentUtil.getSDPath() + File.separator + "tencent/MicroMsg";
	}
	public static String getWxUserCacheDir(String userDirname){
		return getWxCacheDir() + File.separator + userDirname;
	}
	public static String getWxDownloadDir(){
		return getWxCacheDir() + File.separator  + "Download";
	}
	public static String getImgDir(String userDirname){
		return getWxUserCacheDir(userDirname) + File.separator  + "image";
	}
	public static String getImg2Dir(String userDirname){
		return getWxUserCacheDir(userDirname) + File.separator  + "image2";
	}
	public static String getEmojiDir(String userDirname){
		return getWxUserCacheDir(userDirname)  + File.separator  + "emoji";
	}

	public static String getVideoDir(String userDirname){
		return getWxUserCacheDir(userDirname)  + File.separator  + "video";
	}

	public static String getVoice2Dir(String userDirname){
		return getWxUserCacheDir(userDirname)  + File.separator  + "voice2";
	}

	public static String getImg2Path(String userDirname,String filename){
		// subdirectories come from the name without the thumbnail prefix, the file keeps it
		String name = filename;
        if(filename.startsWith("th_"))
            name = filename.substring(3);
		// Example: "th_abcdef" gives the name "abcdef" and the subdirectories "ab" and "cd", so
		// the result is image2/ab/cd/th_abcdef. A name shorter than four characters after the
		// prefix throws StringIndexOutOfBoundsException.
		String dir1 = name.substring(0,2);
		String dir2 = name.substring(2,4);
		return getImg2Dir(userDirname) + File.separator + dir1 + File.separator + dir2 + File.separator + filename;
	}

	public static String getVideoImagePath(String userDirname,String filename){
		return getVideoDir(userDirname) + File.separator + filename + ".jpg";
	}
	public static String getVideoPath(String userDirname,String filename){
		return getVideoDir(userDirname) + File.separator + filename + ".mp4";
	}
	public static String getVoice2Path(String userDirname,String filename){
		File soundFile = findVoiceFile(new File(getVoice2Dir(userDirname)), filename);
		// Returns an empty string rather than null when no matching file exists.
		return soundFile == null ? "" : soundFile.getAbsolutePath();
	}

	/**
	 * Depth-first search. Files directly in dir are checked before any subdirectory is entered,
	 * and the first .amr file whose name contains filename wins.
	 */
	public static File findVoiceFile(File dir, String filename){
		// listFiles returns null when dir is not a directory or cannot be read. In that case the
		// search reports no match.
		if(dir.listFiles() == null)
		    return null;

        for(File file : dir.listFiles()){
            if(file.isFile() && file.getName().endsWith(".amr") && file.getName().contains(filename)){
                return file;
            }
        }

		for(File f : dir.listFiles()){
			if(f.isDirectory()){
				File found = findVoiceFile(f,filename);
				if(found != null){
					return found;
				}
			}
		}
		return null;
	}

}
