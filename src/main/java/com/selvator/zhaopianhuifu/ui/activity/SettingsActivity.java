/*
 * Edits the JPG and PNG filter flags and a numeric filter length held by ImageRecoverApplication,
 * and shows a customer-service QQ number when one is available. Each checkbox writes its flag to
 * the application as soon as it is toggled. The number is committed only through the save menu
 * item, which also requires at least one format to be enabled and then finishes with RESULT_OK.
 */
package com.selvator.zhaopianhuifu.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.selvator.zhaopianhuifu.itf.Handler;
import com.selvator.zhaopianhuifu.itf.MessageContent;
import com.selvator.zhaopianhuifu.ui.ImageRecoverApplication;
import com.selvator.zhaopianhuifu.util.PublicUtil;
import com.pribevel.wechatrestore.ui.R;

public class SettingsActivity extends BaseActivity {

    public final static int REQUEST_CODE = 1000;

    private EditText et_number;
    private LinearLayout ll_qq;
    private TextView tv_qq;
    private CheckBox cb_jpg;
    private CheckBox cb_png;
    private Activity activity;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_settings;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        setToolbarTitle("设置")
                .setToolbarLeftIcon(R.drawable.ic_arrow_back_white);

        setUpViews();

    }

    private void setUpViews() {
        et_number = findViewById(R.id.et_number);
        ll_qq = findViewById(R.id.ll_qq);
        tv_qq = findViewById(R.id.tv_qq);
        cb_jpg = findViewById(R.id.cb_jpg);
        cb_png = findViewById(R.id.cb_png);
        // Stored values are applied before the listeners are attached, so loading them does not
        // write them back.
        cb_jpg.setChecked(ImageRecoverApplication.filterJpg());
        cb_png.setChecked(ImageRecoverApplication.filterPng());
        cb_jpg.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                ImageRecoverApplication.setFilterJpg(isChecked);
            }
        });
        cb_png.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                ImageRecoverApplication.setFilterPng(isChecked);
            }
        });
        // The result is posted to the main thread with runOnUiThread whatever thread delivers it,
        // and it is dropped once the activity is finishing.
        ImageRecoverApplication.getKefuQQ(new Handler<MessageContent<String>>() {
            @Override
            public void handle(final MessageContent<String> event) {
                if (event.isSuccess()) {
                    if (activity.isFinishing()) {
                        return;
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // A null or empty number hides the whole row instead of showing a bare
                            // prefix.
                            if (TextUtils.isEmpty(event.message())) {
                                ll_qq.setVisibility(View.GONE);
                                tv_qq.setText("");
                            } else {
                                ll_qq.setVisibility(View.VISIBLE);
                                tv_qq.setText("客服QQ:" + event.message());
                            }
                        }
                    });
                } else {
                    // A failure is only logged; the row keeps the visibility it has in the layout.
                    Log.i("SettingsActivity", event.errorMsg());
                }
            }
        });
        // Shows the stored length as text; typing changes nothing until save, since the watcher
        // below has empty methods.
        et_number.setText(ImageRecoverApplication.filterLen() + "");
        et_number.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });//end addTextChangedListener
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.setting_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        switch (id) {
            case R.id.menu_save:
                // Checks run in order: the text must be numeric, then at least one format must be
                // on. For example, abc shows the number toast; 500 with both boxes unchecked shows
                // the format toast and stays open; 500 with JPG checked stores 500 and closes with
                // RESULT_OK.
                String numberStr = et_number.getText().toString();
                if (PublicUtil.isNumber(numberStr)) {
                    if (ImageRecoverApplication.filterJpg() || ImageRecoverApplication.filterPng()) {
                        ImageRecoverApplication.setFilterLen(Long.valueOf(numberStr));
                        setResult(RESULT_OK);
                        finish();
                    } else {
                        Toast.makeText(getApplicationContext(), "搜索格式至少选择一种", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(getApplicationContext(), "请输入正确的数字", Toast.LENGTH_SHORT).show();
                }
                break;
        }

        // Every item, including a handled save, still goes on to the superclass handler.
        return super.onOptionsItemSelected(item);
    }
}
