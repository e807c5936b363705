/*
 * Shows one file whose path arrives in the "filepath" intent extra, and lets the user open it in
 * another app, copy it into the recovery folder, or open that folder. A recovery copies the file
 * on a background thread and reports back through EventBus. The worker posts a
 * MessageFileRecoverComplete, and onFileRecoverComplete then closes the progress dialog and shows
 * where the copy went. Registration in initView and unregistration in onDestroy bound the time
 * during which that event can reach this activity. Opening and recovering both check the cached
 * rights first and otherwise show the membership prompt.
 */
package com.pribevel.wechatrestore.ui.activities;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.pribevel.wechatrestore.core.services.PathUtil;
import com.pribevel.wechatrestore.ui.BaseActivity;
import com.pribevel.wechatrestore.ui.R;
import com.pribevel.wechatrestore.utils.CacheUtil;
import com.pribevel.wechatrestore.utils.FileUtil;
import com.pribevel.wechatrestore.utils.NavigateUtil;
import com.pribevel.wechatrestore.utils.OpenFileUtil;
import com.pribevel.wechatrestore.utils.ThreadUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FileViewActivity extends BaseActivity {
    private View vfileIcon;
    private TextView tvFileName;
    private TextView tvbtnViewFile;
    private TextView tvbtnRecoverFile;
    private TextView tvbtnOpenFileRecoverDir;
    /**
     * Set once from the intent and read again by each click handler, which builds a fresh File so
     * the existence check reflects the moment of the tap.
     */
    private String filepath;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_file_view;
    }

    @Override
    protected void initView() {
        super.initView();
        setToolbarTitle("查看文件").setToolbarLeftIcon(R.drawable.ic_arrow_back_white);
        // Registered before any listener is attached, so a recovery can never finish before this
        // subscriber exists.
        EventBus.getDefault().register(this);

        vfileIcon = findViewById(R.id.vFileIcon);
        tvFileName = findViewById(R.id.tvFileName);
        tvbtnViewFile = findViewById(R.id.tvbtnViewFile);
        tvbtnRecoverFile = findViewById(R.id.tvbtnRecoverFile);
        tvbtnOpenFileRecoverDir = findViewById(R.id.tvbtnOpenFileRecoverDir);

        Intent intent = getIntent();
        if (intent != null) {
            filepath = intent.getStringExtra("filepath");
            File file = new File(filepath);
            tvFileName.setText(file.getName());
            vfileIcon.setBackgroundResource(FileUtil.getFileIcon(filepath));
        }

        tvbtnRecoverFile.setOnClickListener(
                v -> {
                    if (CacheUtil.canExportChat()) {
                        File file = new File(filepath);
                        // Checked on the main thread before the progress dialog appears, so a
                        // missing file returns early without leaving a dialog open.
                        if (!file.exists()) {
                            showToast("无法恢复文件。文件不存在或者已被彻底删除。");
                            return;
                        }

                        showPgDialog("请稍候", "正在恢复文件，请稍候...");

                        ThreadUtil.runDbThread(() -> {
                            File sourceFile = new File(filepath);
                            String name = sourceFile.getName();
                            // A millisecond timestamp is added to the name so repeated recoveries
                            // of the same file get distinct names instead of overwriting each
                            // other.
                            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmssSSS");
                            String time = sdf.format(new Date(System.currentTimeMillis()));
                            // Only the last dot counts: "a.tar.gz" becomes "a.tar_<time>.gz",
                            // "notes" becomes "notes_<time>", and ".nomedia" (dot at index 0)
                            // becomes "_<time>.nomedia".
                            int i = name.lastIndexOf(".");

                            if (i == -1)
                                name = name + "_" + time;
                            else
                                name = name.substring(0, i) + "_" + time + name.substring(i);

                            String newpath = PathUtil.getFileRecoverDir() + File.separator + name;

                            FileUtil.copyFile(filepath, newpath);
                            // Posted from the worker thread; the MAIN thread mode on the
                            // subscriber moves the UI work back to the main thread.
                            postEvent(new MessageFileRecoverComplete(newpath));
                        });
                    }
                    else
                        NavigateUtil.showBuyVipTip(this);
                }
        );

        tvbtnViewFile.setOnClickListener(v -> {
            if (CacheUtil.canViewChat()) {
                File file = new File(filepath);

                if (!file.exists()) {
                    showToast("无法打开文件。文件不存在或者已被彻底删除。");
                    return;
                }

                Intent openFileIntent = OpenFileUtil.getOpenFileIntent(filepath);

                // The inherited redirecting flag is read and set in one step, so only a tap that
                // finds it false opens the viewer; once set it stays set here, which stops
                // repeated taps from launching it twice.
                if (!redirecting.getAndSet(true)) {
                    if (openFileIntent == null)
                        showToast("无法打开文件");
                    else
                        startActivity(openFileIntent);
                }
            }
            else
                NavigateUtil.showBuyVipTip(this);
        });

        // Opening the recovery folder is not gated by any rights check.
        tvbtnOpenFileRecoverDir.setOnClickListener(
                v -> OpenFileUtil.openDirectory(this, PathUtil.getFileRecoverDir())
        );
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFileRecoverComplete(MessageFileRecoverComplete data) {
        dismissPgDialog();
        showToast("文件已恢复至：" + data.newpath);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * An inner class used only as an EventBus message; subscribers are matched by its type, and
     * newpath carries the destination of the copy.
     */
    public class MessageFileRecoverComplete {
        public final String newpath;

        public MessageFileRecoverComplete(String newpath) {
            this.newpath = newpath;
        }
    }
}
