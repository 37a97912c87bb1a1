/*
 * Base activity that screens extend to share Bluetooth event relaying, ShareSDK result callbacks
 * and screenshot sharing. onCreate builds a BLEBroadcastReceiver, gives it mHandler and registers
 * it for the watch action strings. mHandler re-posts each code it receives, through UIHandler, to
 * this activity's handleMessage(Message). The ShareSDK listener reaches the same handleMessage.
 * onResume refreshes the shared CmdKeyValue.BLE flag on every return to the foreground, and
 * onDestroy unregisters the receiver, so registration spans exactly onCreate to onDestroy. The
 * base handleMessage ignores every code.
 */
package com.belmetro;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import com.brinomex.utils.ScreenManager;
import com.mob.tools.utils.UIHandler;
import com.belmetro.ble.BLEBroadcastReceiver;
import com.belmetro.ble.CmdKeyValue;
import com.belmetro.watch.R;
import com.umeng.message.PushAgent;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Locale;

public class BaseActivity extends Activity implements View.OnClickListener,
        Handler.Callback {

    private IntentFilter filter;
    /**
     * Kept as a field so onDestroy unregisters the same instance that onCreate registered.
     */
    private BLEBroadcastReceiver receiver;
    /**
     * Set to this activity in onCreate; the Toast cases in mHandler depend on onCreate having run
     * first.
     */
    public Context context;
    /**
     * Set true on every onResume and never cleared in this class.
     */
    protected boolean isResume;
    private String client_id;

    //share
    private final String appKey = "YOUR_SHARESDK_APP_KEY";
    /**
     * Values written into msg by platformActionListener for the error, complete and cancel
     * outcomes.
     */
    private final int error_code = 0;
    private final int complete_code = 1;
    private final int cancel_code = 2;
    /**
     * One Message shared by all three share callbacks; each callback overwrites its what field
     * before sending it.
     */
    private Message msg = new Message();
    /**
     * The leading slash lets it be appended directly to a directory path in initImagePath.
     */
    private static final String FILE_NAME = "/share_pic.jpg";
    /**
     * Static, so the path chosen by initImagePath is shared by every BaseActivity instance; it
     * stays null until initImagePath runs.
     */
    public static String SHARE_IMAGE;
    public MyApplication application;

    public String getClient_id() {
        return client_id;
    }

    @SuppressLint("HandlerLeak")
    public Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {

                // 蓝牙
                case 0:
                    // Only code 0 also marks the application as connected before relaying.
                    UIHandler.sendEmptyMessage(0, BaseActivity.this);
                    application.isConnected = true;
                    break;
                case 1:
                    UIHandler.sendEmptyMessage(1, BaseActivity.this);
                    break;
                case 16:
                    UIHandler.sendEmptyMessage(16, BaseActivity.this);
                    break;
                // 蓝牙收到的记步
                case 2:
                    Message sportMsg = new Message();
                    sportMsg.what = 2;
                    Bundle spbundle = msg.getData();
                    sportMsg.setData(spbundle);
                    UIHandler.sendMessage(sportMsg, BaseActivity.this);
                    break;
                // 调度数据
                case 5:
                    Message dispatchMsg = new Message();
                    dispatchMsg.what = 5;
                    Bundle data = msg.getData();
                    dispatchMsg.setData(data);
                    UIHandler.sendMessage(dispatchMsg, BaseActivity.this);
                    break;
                // 闹钟设置
                case 6:
                    Message clockMsg = new Message();
                    clockMsg.what = 6;
                    Bundle clbundle = msg.getData();
                    clockMsg.setData(clbundle);
                    UIHandler.sendMessage(clockMsg, BaseActivity.this);
                    break;
                case 7:
                    Message batteryMsg = new Message();
                    batteryMsg.what = 7;
                    Bundle battery_bundle = msg.getData();
                    batteryMsg.setData(battery_bundle);
                    UIHandler.sendMessage(batteryMsg, BaseActivity.this);
                    break;
                case 8:
                    Message otaMsg = new Message();
                    otaMsg.what = 8;
                    Bundle ota_bundle = msg.getData();
                    otaMsg.setData(ota_bundle);
                    UIHandler.sendMessage(otaMsg, BaseActivity.this);
                    break;
                case 9:
                    Message bleMsg = new Message();
                    bleMsg.what = 9;
                    Bundle ble_bundle = msg.getData();
                    bleMsg.setData(ble_bundle);
                    UIHandler.sendMessage(bleMsg, BaseActivity.this);
                    break;
                case 10:
                    UIHandler.sendEmptyMessage(10, BaseActivity.this);
                    break;
                //登陆错误
                case 11:
                    // Codes 11 and 12 show a login error toast and then relay code 0, not their
                    // own code. That path does not set application.isConnected the way case 0
                    // does.
                    Toast.makeText(context, getResources().getString(R.string.login_http_error), Toast.LENGTH_SHORT).show();
                    UIHandler.sendEmptyMessage(0, BaseActivity.this);
                    break;
                case 12:
                    Toast.makeText(context, getResources().getString(R.string.login_error), Toast.LENGTH_SHORT).show();
                    UIHandler.sendEmptyMessage(0, BaseActivity.this);
                    break;
            }

        }
    };
    /**
     * Each callback drops the platform and action arguments, so handleMessage learns only the
     * outcome code.
     */
    private PlatformActionListener platformActionListener = new PlatformActionListener() {

        @Override
        public void onError(Platform platform, int i, Throwable throwable) {
            msg.what = error_code;
            UIHandler.sendMessage(msg, BaseActivity.this);
        }

        @Override
        public void onComplete(Platform platform, int i,
                               HashMap<String, Object> hashMap) {
            msg.what = complete_code;
            UIHandler.sendMessage(msg, BaseActivity.this);
        }

        @Override
        public void onCancel(Platform platform, int i) {
            msg.what = cancel_code;
            UIHandler.sendMessage(msg, BaseActivity.this);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before any content view is set, so subclasses need to call super.onCreate
        // before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        context = this;
        application = (MyApplication) getApplication();
        // Tells the application on every activity creation whether the device language is Chinese.
        application.editLanguage(isZh());

        // 注册广播
        receiver = new BLEBroadcastReceiver();
        filter = new IntentFilter();
        filter.addAction("BondingActionResult");
        filter.addAction("UnBondingActionResult");
        filter.addAction("LoginActionResult");
        filter.addAction("OTAActionResult");
        filter.addAction("UnBondingActionResult");
        filter.addAction("ContalActionResult");
        filter.addAction("ClockListActionString");
        filter.addAction("SportActionResult");
        filter.addAction("BatteryActionResult");
        filter.addAction("localAction");
        filter.addAction("FriendAskActionString");
        // The handler is attached before registration so the receiver has it for the first
        // broadcast delivered.
        receiver.setmHandler(mHandler);
        registerReceiver(receiver, filter);
        // Each instance is added to the shared MyApplication.atyList once per onCreate.
        MyApplication.atyList.add(BaseActivity.this);

        // The push agent is enabled on every activity creation, not once per process.
        PushAgent mPushAgent = PushAgent.getInstance(context);
        mPushAgent.enable();
    }

    @Override
    protected void onResume() {
        super.onResume();
        isResume = true;
        if (isResume) {
            // Runs on every resume, so returning from the system Bluetooth settings refreshes the
            // flag.
            checkBleSupport();
        }
    }

    /**
     * Without Bluetooth LE the whole process is killed. Otherwise CmdKeyValue.BLE.ble_hasOpen
     * records whether the adapter is on, and a null adapter is recorded as open.
     */
    private void checkBleSupport() {
        // check if ble is available.
        if (!getPackageManager().hasSystemFeature(
                PackageManager.FEATURE_BLUETOOTH_LE)) {
            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(0);
        } else {
            // check if bluetooth is open.
            BluetoothAdapter bluetoothAdapter = BluetoothAdapter
                    .getDefaultAdapter();
            if (bluetoothAdapter == null || bluetoothAdapter.isEnabled()) {
                CmdKeyValue.BLE.ble_hasOpen = true;
            } else {
                CmdKeyValue.BLE.ble_hasOpen = false;
            }
        }
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Balances registerReceiver in onCreate; without it the receiver would stay registered
        // after the activity is gone.
        unregisterReceiver(receiver);
    }

    /**
     * Uses the external storage root when storage is mounted and the root exists, and the app
     * files directory otherwise. For example, a root of /sdcard gives /sdcard/share_pic.jpg.
     */
    private void initImagePath() {
        if (Environment.MEDIA_MOUNTED.equals(Environment
                .getExternalStorageState())
                && Environment.getExternalStorageDirectory().exists()) {
            SHARE_IMAGE = Environment.getExternalStorageDirectory()
                    .getAbsolutePath() + FILE_NAME;
        } else {
            SHARE_IMAGE = getApplication().getFilesDir().getAbsolutePath()
                    + FILE_NAME;
        }
    }

    /**
     * Captures the window's decor view through its drawing cache and writes it to SHARE_IMAGE,
     * creating the file if it is absent. If initImagePath has not run, the path is null and the
     * attempt ends in the catch block, where failures are only printed.
     */
    private void GetandSaveCurrentImage() {
        // 获取屏幕长和高
        DisplayMetrics outMetrics = new DisplayMetrics();
        Display display = getWindowManager().getDefaultDisplay();
        display.getMetrics(outMetrics);
        int w = outMetrics.widthPixels;
        int h = outMetrics.heightPixels;
        // 1.构建Bitmap
        Bitmap Bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        // 获取屏幕
        View decorview = this.getWindow().getDecorView();
        decorview.setDrawingCacheEnabled(true);
        Bmp = decorview.getDrawingCache();
        new BitmapFactory.Options().inSampleSize = 2;
        String SavePath = SHARE_IMAGE;
        // 3.保存Bitmap
        try {
            File file = new File(SavePath);
            if (!file.exists()) {
                file.createNewFile();
            }
            FileOutputStream fos = null;
            fos = new FileOutputStream(file);
            if (null != fos) {
                Bmp.compress(Bitmap.CompressFormat.PNG, 80, fos);
                fos.flush();
                fos.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
        }
        return false;
    }

    /**
     * Screenshots the activity without the status bar, saves it as a PNG named "s" plus the
     * current milliseconds in the external storage root, then opens a chooser for ACTION_SEND with
     * that image.
     */
    protected void share() {
        File file = new File(Environment.getExternalStorageDirectory()
                .getAbsolutePath(), "s" + System.currentTimeMillis() + ".png");//图片保存路径
        if (file.exists()) {
            file.delete();
        }

        Bitmap b = ScreenManager.shotScreenWithoutStatusBar(BaseActivity.this);// 把当前的属性页面作为view

        try {
            FileOutputStream fos = new FileOutputStream(file);
            if (null != fos) {
                b.compress(Bitmap.CompressFormat.PNG, 100, fos);
                fos.flush();
                fos.close();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("image/*");
        Uri uri;

        if (Build.VERSION.SDK_INT < 24) {
            uri = Uri.fromFile(file);
        } else {
            ContentValues contentValues = new ContentValues(1);
            contentValues.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
            uri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
        }

        shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
        startActivity(Intent.createChooser(shareIntent,
                getString(R.string.share_to)));
    }

    /**
     * True when the locale language code ends with "zh", so both zh_CN and zh_TW locales, whose
     * language is "zh", return true.
     */
    private boolean isZh() {
        @SuppressWarnings("deprecation")
        Locale locale = getResources().getConfiguration().locale;
        String language = locale.getLanguage();
        if (language.endsWith("zh"))
            return true;
        else
            return false;
    }

}
