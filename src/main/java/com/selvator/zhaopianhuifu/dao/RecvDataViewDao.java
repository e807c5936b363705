package com.selvator.zhaopianhuifu.dao;

import android.content.Intent;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import com.selvator.zhaopianhuifu.ui.activity.YiHuifuActivity;

/**
 * The recovered data: reports an order's images as delivered and shows what was recovered.
 */
public class RecvDataViewDao {
    private static final String TAG = "recvdataviewdao";

    private static RecvDataViewDao recvDataViewDao;

    /**
     * Called from PayViewDao's constructor, so it must not ask PayViewDao for its instance.
     */
    public static RecvDataViewDao getInstance(PayViewDao payViewDao) {
        if (recvDataViewDao == null) {
            synchronized (RecvDataViewDao.class) {
                if (recvDataViewDao == null) {
                    recvDataViewDao = new RecvDataViewDao();
                }
            }
        }
        return recvDataViewDao;
    }

    /**
     * Called once every image of the order is written.
     */
    public void setImageDataReciveOver(String payorderno) {
        Log.i(TAG, "images delivered for order " + payorderno);
    }

    public void showRecoveryData(AppCompatActivity activity) {
        activity.startActivity(new Intent(activity, YiHuifuActivity.class));
    }
}
