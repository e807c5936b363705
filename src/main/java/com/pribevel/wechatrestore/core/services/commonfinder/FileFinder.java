/*
 * Scans directory trees on background threads, keeps each file that filterFile accepts in an
 * UnqliteArray stored under the app's external database folder with the given list name, and
 * reports progress to a weakly held listener on the UI thread. startFind hands doFind to a worker;
 * doFind walks each root with find, which checks direct files on a small pool and hands each
 * subfolder to a FileSearch task, and every checked file passes through FileFind. Subclasses
 * change what is kept by overriding filterFile and where to look by filling rootDirs. Set the
 * listener before starting, and call destroy to close the store.
 */
package com.pribevel.wechatrestore.core.services.commonfinder;

import android.util.Log;

import com.pribevel.wechatrestore.core.services.PathUtil;
import com.pribevel.wechatrestore.ui.WxRApplication;
import com.pribevel.wechatrestore.utils.ThreadUtil;
import com.obleren.unqlite.UnqliteArray;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.filefilter.DirectoryFileFilter;
import org.apache.commons.io.filefilter.FileFileFilter;

/**
 * @Describe 文件查找
 */
public class FileFinder {
    /**
     * Held weakly so a finder running in the background does not keep the listener alive; a
     * cleared reference just skips the callbacks.
     */
    private WeakReference<FileFindListener> fileFindListenerWeakReference;
    private boolean isFind = false;
    UnqliteArray files = new UnqliteArray();
    protected List<String> rootDirs = new ArrayList<>();
    private String listName;

    public FileFinder(String listName) {
        this.listName = listName;
    }

    /**
     * Replaces the root list with the caller's list; a call while isFind is true is ignored.
     */
    public void startFind(List<String> rootDirs) {
        if (!isFind) {
            this.rootDirs = rootDirs;

            ThreadUtil.runOnMulti(this::doFind);
        }
    }

    /**
     * Appends to the current roots, so roots added by earlier calls are scanned again too.
     */
    public void startFind(String rootDir) {
        if (!isFind) {
            rootDirs.add(rootDir);

            ThreadUtil.runOnMulti(this::doFind);
        }
    }

    public void destroy() {
        files.close();
    }

    private void doFind() {
        files.open(WxRApplication.getContext().getExternalFilesDir("database") .getAbsolutePath()
                +File.separator+listName);
        // Clearing drops results stored by an earlier scan under the same list name.
        files.clear();

        isFind = true;

        ExecutorService executors = Executors.newFixedThreadPool(Runtime.getRuntime().availableProcessors());

        for (String rootDir : rootDirs) {
            Log.d("filefinder", "find dir:" + rootDir);
            find(new File(rootDir), executors);
        }
        // Shutdown lets queued FileSearch tasks finish, and the wait blocks until every subfolder
        // walk is done before completion is reported.
        executors.shutdown();
        try {
            executors.awaitTermination(Integer.MAX_VALUE, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        isFind = false;
        FileFindListener fileFindListener = fileFindListenerWeakReference.get();
        if (fileFindListener != null) {
            ThreadUtil.runOnUi(() -> fileFindListener.onFindComplete(files));
        }
    }

    public List<String> getExcludeDirs() {
        return Arrays.asList(PathUtil.getRecoveredVideoDir(),
                PathUtil.getFileRecoverDir(),
                PathUtil.getRecoveredImageDir());
    }

    private void find(File parentdir, Executor executor) {
        if (parentdir.exists() || parentdir.isDirectory()) {
            File[] files = parentdir.listFiles();

            if (files==null || files.length==0) {
                return;
            }

            // Excluded folders are matched by absolute path only against the direct subfolders of
            // a root; deeper folders reached by FileSearch are not checked.
            List<String> excludeDirs = getExcludeDirs();

            // Direct files are checked on this private three-thread pool, which find waits on,
            // while subfolders go to the shared pool that doFind waits on.
            ExecutorService executorService  = Executors.newFixedThreadPool(3);
            for (File f : files) {
                if (f.isFile()) {
                    executorService.execute(new FileFind(f));
                } else if (f.isDirectory()) {
                    Log.d("filefinder", "find dir:" + f.getAbsolutePath());
                    if (!excludeDirs.contains(f.getAbsolutePath())) {
                        executor.execute(new FileSearch(f));
                    }
                }
            }
            executorService.shutdown();
            try {
                executorService.awaitTermination(Integer.MAX_VALUE, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Default keeps every file; subclasses narrow it.
     */
    public boolean filterFile(ExtFile f) {
        return true;
    }



    public FileFinder setFileFindListener(FileFindListener fileFindListener) {
        this.fileFindListenerWeakReference = new WeakReference<>(fileFindListener);
        return this;
    }

    private class FileSearch implements Runnable {
        private File file;

        public FileSearch(File file) {
            this.file = file;
        }

        @Override
        public void run() {
            if (file.isDirectory()) {
                // Collects files in all nested subfolders and checks each one on this same thread.
                Collection<File> files = FileUtils.listFiles(file, FileFileFilter.FILE, DirectoryFileFilter.INSTANCE);
                for (File f : files) {
                    new FileFind(f).run();
                }
            }
        }
    }

    private class FileFind implements Runnable {
        private ExtFile file;

        public FileFind(File file) {
            // Wrapped as ExtFile so filterFile can record an extension on the kept item, as
            // ImageFinder does.
            this.file = new ExtFile(file.getAbsolutePath());
        }

        @Override
        public void run() {
            if (file.isFile()) {
                try {
                    if (filterFile(file)) {
                        files.add(file);
                        FileFindListener fileFindListener = fileFindListenerWeakReference.get();
                        if (fileFindListener != null) {
                            // The count passed is the store's size right after this add.
                            ThreadUtil.runOnUi(() -> fileFindListener.onFileFind(file, files.size(), files));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public interface FileFindListener {
        void onFileFind(File file, int totalCount, UnqliteArray files);

        void onFindComplete(UnqliteArray files);
    }
}
