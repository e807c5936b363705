package com.pribevel.wechatrestore.core.services.commonfinder;

import com.pribevel.wechatrestore.utils.ThreadUtil;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * @Describe 文件查找
 */
public class ListFileFinder {
    private WeakReference<FileFindListener> fileFindListenerWeakReference;
    private boolean isFind = false;
    /**
     * An ArrayList written on the worker thread and read from UI callbacks with no locking.
     */
    List<File> files = new ArrayList<>();
    protected List<String> rootDirs = new ArrayList<>();

    public void startFind(List<String> rootDirs) {
        if (!isFind) {
            this.rootDirs = rootDirs;

            ThreadUtil.runOnMulti(this::doFind);
        }
    }

    public void startFind(String rootDir) {
        if (!isFind) {
            rootDirs.add(rootDir);

            ThreadUtil.runOnMulti(this::doFind);
        }
    }

    private void doFind() {
        files.clear();
        // Runs on one thread, depth-first, with files before subdirectories, as in
        // MeizuBackupFinder.
        for (String rootDir : rootDirs) {
            find(new File(rootDir));
        }

        // Throws if no listener was set. There is no isFind guard, so every call starts another
        // search.
        FileFindListener fileFindListener = fileFindListenerWeakReference.get();
        if (fileFindListener != null) {
            ThreadUtil.runOnUi(() -> fileFindListener.onFindComplete(files));
        }
    }

    private void find(File parentdir) {
        // A plain file passes the check, but listFiles gives null and the method returns.
        if (parentdir.exists() || parentdir.isDirectory()) {
            File[] files = parentdir.listFiles();
            if (files == null || files.length == 0) {
                return;
            }
            for (File f : files) {
                if (f.isFile()) {
                    try {
                        if (filterFile(f)) {
                            this.files.add(f);
                            FileFindListener fileFindListener = fileFindListenerWeakReference.get();
                            if (fileFindListener != null) {
                                // The count is read later on the UI thread, so it may be larger
                                // than the count when the file was found.
                                ThreadUtil.runOnUi(() -> fileFindListener.onFileFind(f, this.files.size()));
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            for (File f : files) {
                if (f.isDirectory()) {
                    find(f);
                }
            }
        }
    }

    public boolean filterFile(File f) {
        return true;
    }
    public interface FileFindListener {
        void onFileFind(File file, int totalCount);

        void onFindComplete(List<File> files);
    }

    public ListFileFinder setFileFindListener(FileFindListener fileFindListener) {
        this.fileFindListenerWeakReference = new WeakReference<>(fileFindListener);
        return this;
    }
}
