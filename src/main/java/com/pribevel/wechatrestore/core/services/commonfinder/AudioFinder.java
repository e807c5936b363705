package com.pribevel.wechatrestore.core.services.commonfinder;

import com.pribevel.wechatrestore.utils.FileType;
import com.pribevel.wechatrestore.utils.FileUtil;

import java.util.Arrays;
import java.util.List;

/**
 * @Describe 音频查找
 */
public class AudioFinder extends FileFinder {
    static final List<String> imgdirs = Arrays.asList("video");
    static final List<String> audioExts = Arrays.asList(".mp3", ".wma", ".wav", ".ogg", ".amr");

    public AudioFinder(String listName) {
        super(listName);
    }

    @Override
    public boolean filterFile(ExtFile f) {
        // The extension keeps its dot and its case, so ".MP3" will not match here.
        int index = f.getName().lastIndexOf(".");
        if (index != -1) {
            String ext = f.getName().substring(index);
            if (audioExts.contains(ext))
                return true;
        }
        try {
            // Files whose name does not match are checked by content type; WAV appears in both
            // checks, while RAM and MID are accepted only this way.
            FileType type = FileUtil.getType(f.getAbsolutePath());
            if (type != null) {
                switch (type) {
                    case WAV:
                    case RAM:
                    case MID:
                        return true;
                    default:
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
}
