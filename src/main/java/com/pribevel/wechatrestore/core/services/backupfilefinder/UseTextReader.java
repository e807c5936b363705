/*
 * Reads a help text asset into two lists: the first line's comma-separated image names become
 * asset paths, and every later line becomes one step text.
 */
package com.pribevel.wechatrestore.core.services.backupfilefinder;

import com.pribevel.wechatrestore.ui.WxRApplication;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class UseTextReader {
    public static List<List<String>> getHelpImages(String dir) {
        List<List<String>> stepImgs = new ArrayList<>();
        try {
            try (InputStream is = WxRApplication.getContext().getAssets().open(dir + "/use.txt");
                 BufferedReader br = new BufferedReader(new InputStreamReader(is))) {
                // first line: comma-separated image names
                String[] imageNames = br.readLine().split(",");

                // Each name is prefixed with the folder, so "a.png,b.png" under "help/x" gives
                // "help/x/a.png" and "help/x/b.png".
                List<String> imagePaths = new ArrayList<>();
                for (String img : imageNames) {
                    imagePaths.add(dir + File.separator + img);
                }
                stepImgs.add(imagePaths);

                List<String> steps = new ArrayList<>();
                String s;
                while ((s = br.readLine()) != null) {
                    steps.add(s);
                }
                stepImgs.add(steps);
            }
        } catch (Exception e) {
            // A missing asset or a file with no first line ends reading here; whatever lists were
            // already added are still returned, possibly none.
            e.printStackTrace();
        }
        return stepImgs;
    }

}
