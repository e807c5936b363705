package com.pribevel.wechatrestore.ui.activities;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pribevel.wechatrestore.core.beans.BackupFileItem;
import com.pribevel.wechatrestore.core.services.backupfilefinder.BackupFinderFactory;
import com.pribevel.wechatrestore.core.services.backupfilefinder.IBackupFinder;
import com.pribevel.wechatrestore.ui.BaseActivity;
import com.pribevel.wechatrestore.ui.R;
import com.pribevel.wechatrestore.utils.NavigateUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

/**
 * This phone's chat backups, newest first; tapping one scans it. Without a backup it shows how to
 * make one.
 */
public class BackupListActivity extends BaseActivity {

    private LinearLayout llContent;
    private WebView wvHelp;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_backup_list;
    }

    @Override
    protected void initView() {
        super.initView();
        setToolbarTitle("选择备份").setToolbarLeftIcon(R.drawable.ic_arrow_back_white);
        llContent = findViewById(R.id.llContent);
        wvHelp = findViewById(R.id.wvHelp);

        IBackupFinder backupFinder = BackupFinderFactory.getBackupFinder();
        List<BackupFileItem> backupFiles = backupFinder.listBackupFiles();
        // Each row's listener captures its own item, so a tap scans that file's path.
        for (BackupFileItem backupFile : backupFiles) {
            // attachToRoot is false: the row is returned and added explicitly below.
            TextView row = (TextView) getLayoutInflater().inflate(android.R.layout.simple_list_item_1, llContent, false);
            row.setText(backupFile.getDisplayName());
            row.setOnClickListener(v -> NavigateUtil.goDoScanActivity(this, backupFile.getFilePath()));
            llContent.addView(row);
        }
        // Help appears only when there is no backup to choose.
        if (backupFiles.isEmpty()) {
            showHelp(backupFinder);
        }
    }

    /**
     * Each step's text above its image, then the help page.
     */
    private void showHelp(IBackupFinder backupFinder) {
        // help.get(0) holds asset image paths and help.get(1) the step texts. The texts drive the
        // loop.
        List<List<String>> help = backupFinder.getHelpImagePaths();
        for (int i = 0; i < help.get(1).size(); i++) {
            TextView tvStep = new TextView(this);
            tvStep.setText(help.get(1).get(i));
            llContent.addView(tvStep);
            // A step without an image shows its text alone, and images beyond the texts are
            // skipped. With 3 texts and 2 images, step 3 has no image.
            if (i < help.get(0).size()) {
                ImageView ivStep = new ImageView(this);
                ivStep.setAdjustViewBounds(true);
                try (InputStream is = getAssets().open(help.get(0).get(i))) {
                    ivStep.setImageDrawable(Drawable.createFromStream(is, null));
                } catch (IOException e) {
                    e.printStackTrace();
                }
                llContent.addView(ivStep);
            }
        }
        wvHelp.setVisibility(View.VISIBLE);
        wvHelp.loadUrl(backupFinder.getHelpIndexPath());
    }
}
