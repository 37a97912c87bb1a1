/*
 * Drives the watch app's settings screen. It shows bond, login, nickname, avatar, app version and
 * watch firmware state, and sends each tap to another screen, a logout or a firmware upgrade.
 * onResume reads screen state from the shared application object, and two broadcast receivers and
 * the handleMessage hook refresh it later. SM05 upgrades go through OtaManager and then DfuManager
 * and report through the transfer callbacks this class implements. SM07 upgrades scan for a device
 * advertising "DfuTarg", hand it to the Nordic DFU service and report through
 * mDfuProgressListener. onResume sets isSupportOta and onPause clears it, which gates upgrade
 * messages, and onDestroy releases everything onCreate registers.
 */
package com.belmetro.activity;

import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bradalin.cloudservice.AC;
import com.bradalin.cloudservice.PayloadCallback;
import com.bradalin.cloudservice.VoidCallback;
import com.bradalin.service.ACException;
import com.bradalin.service.ACFileInfo;
import com.bradalin.service.ACObject;
import com.brinomex.utils.L;
import com.belmetro.BaseActivity;
import com.belmetro.MyApplication;
import com.belmetro.ablecloud.Config;
import com.belmetro.ble.BlueToothService;
import com.belmetro.ble.CmdKeyValue.AskAction;
import com.belmetro.ble.CmdKeyValue.MessageID;
import com.belmetro.ble.CmdKeyValue;
import com.belmetro.db.SmaDao;
import com.belmetro.db.entity.UserEntity;
import com.belmetro.dfu.DfuManager;
import com.belmetro.dfu.DfuManagerCallbacks;
import com.belmetro.ota.OtaCallbacks;
import com.belmetro.ota.OtaManager;
import com.belmetro.tools.NetWorkHelper;
import com.belmetro.tools.ShowToast;
import com.belmetro.upgrade.ble.service.DFUService;
import no.nordicsemi.android.dfu.DfuProgressListener;
import no.nordicsemi.android.dfu.DfuProgressListenerAdapter;
import no.nordicsemi.android.dfu.DfuServiceInitiator;
import no.nordicsemi.android.dfu.DfuServiceListenerHelper;
import com.belmetro.upgrade.ble.utils.ProgressDialog;
import com.belmetro.unit.FileHelper;
import com.belmetro.watch.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;

/**
 * One activity instance answers both interfaces, since updateDialog passes this to
 * OtaManager.setGattCallbacks and handleMessage passes it to DfuManager.setGattCallbacks. The
 * onFileTransfer*, onOTA* and onError callbacks below therefore share mPercentage and
 * myProgressDialog.
 */
public class SettingActivity extends BaseActivity implements DfuManagerCallbacks,
        OtaCallbacks {

    private static final long serialVersionUID = 1L;
    private TextView bond_tv, unbond_tv, tv_device_settings, tv_out_login;
    private TextView nickName_v, use_info;
    private RelativeLayout about_us, out_app, app_up, device_up, help;
    private RelativeLayout getCrashLog;
    private TextView app_update_text, device_update_text;
    private RelativeLayout xiaoq_set;

    private ImageView blueIcon, header_icon;
    boolean hasBond = false;
    UserEntity user;
    private Context mcontext;
    private SmaDao dao;
    private String userAccount, nickName, header_url;
    /**
     * Target firmware for SM05. setFirmVersion and the device_update click compare it with equals,
     * so any other reported version counts as upgradable, older or newer, e.g. "1.6" or "1.8"
     * against "1.7".
     */
    private static final String FIRMVERSION = "1.7";
    /**
     * Target for SM07 watches whose firm type is not "PAH8002". String.compareTo orders character
     * by character, e.g. "2.5".compareTo("2.4") is positive so an upgrade is offered, while "2.5"
     * against "2.5" gives 0 and only the installed version is shown.
     */
    private static final String FIRMVERSION_07 = "2.5";
    /**
     * Target for SM07 watches with firm type "PAH8002", checked the same character-by-character
     * way, e.g. "1.1".compareTo("1.0") > 0 offers the upgrade.
     */
    private static final String FIRMVERSION_07_8002 = "1.1";
    private BleListener bleListener;
    private FirmVersionReceiver firmVersionReceiver;

    /**
     * Passed to startActivityForResult in onClick; onActivityResult uses them to choose between
     * reloading the avatar file and the nickname.
     */
    private final int requestHeaderCode = 1, requestUserInfoCode = 2;

    private MyProgressDialog myProgressDialog;
    private boolean isSupportOta;
    private OtaManager ota;
    private DfuManager dfu;
    /**
     * Message codes for the local handler below. The scan callback sends start_dfu_service_msg
     * when the DFU device appears, and mDfuProgressListener.onError sends it again for its single
     * retry.
     */
    private final int NETWORKERROR = 5;
    private final int RESULTRROR = 6;
    private final int start_dfu_service_msg = 0;

    /**
     * True from finding the DFU device until the first DFU error. That first error clears it and
     * restarts the service once, so a second error reaches the failure path.
     */
    private boolean isFirstStartService = false;
    /**
     * Set only by onDfuCompleted; a DFU error after that closes the dialogs without showing the
     * failure message.
     */
    private boolean isUpgradeSuccess = false;
    private boolean hasLogin = false;
    public boolean isXiaoQ = false;
    private String appLocalVersion;

    private boolean isStartProcess = false;
    private ProgressDialog loadingDialog;

    /**
     * Assigned in searchDFUDevice and then used by mLeScanCallback and the 35 s scan timeout to
     * stop the scan, so searchDFUDevice must run before either of them.
     */
    private BluetoothAdapter mBluetoothAdapter;
    /**
     * Created in a field initializer with no Looper argument, so it runs on the thread that builds
     * the activity. The scan callback posts here so the DFU service is started from that thread
     * rather than inside the scan callback.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case start_dfu_service_msg://开启升级服务
                    // mDevice is stored by mLeScanCallback; without it this message only logs and
                    // nothing starts.
                    if (mDevice == null) {
                        L.e("ble ota>>>>not found device");
                    } else {
                        //升级
                        DfuServiceInitiator starter = new DfuServiceInitiator(mDevice.getAddress())
                                .setDeviceName(mDevice.getName())
                                .setKeepBond(true);
                        // The firm type picks which bundled package resource is flashed.
                        // starter.start runs only inside this SM07 branch, so for other watch
                        // types the initiator is built and dropped.
                        if("SM07".equals(application.getWatchType())){
                            if("PAH8002".equals(application.getFirmType())){
                                starter.setZip(R.raw.ble07_8002_v11);
                            }else{
                                starter.setZip(R.raw.ble07_v25);
                            }
                            starter.start(SettingActivity.this, DFUService.class);
                        }

                    }
                    break;
                case NETWORKERROR://网络错误
                    Toast.makeText(context, getResources().getString
                            (R.string.login_http_error), Toast.LENGTH_LONG).show();
                    break;
                case RESULTRROR://结果错误
                    Toast.makeText(context, getResources().getString
                            (R.string.result_error), Toast.LENGTH_LONG).show();
            }

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_layout);
        mcontext = this;
        // userAccount keys the database lookup in onResume and the avatar file name in
        // getHeaderIcon.
        userAccount = application.getAccount();
        initUI();
        // Must follow initUI, because it writes to blueIcon, which initUI looks up.
        updateBlueStutus();
        bleListener = new BleListener();
        // "BleConnecting" broadcasts repaint the Bluetooth icon and "FrimWareVersionResult"
        // broadcasts repaint the firmware text. Each registration here has a matching
        // unregisterReceiver in onDestroy.
        registerReceiver(bleListener, new IntentFilter("BleConnecting"));
        firmVersionReceiver = new FirmVersionReceiver();
        registerReceiver(firmVersionReceiver, new IntentFilter("FrimWareVersionResult"));
        // The Nordic DFU service reports progress, completion, abort and errors of the SM07
        // upgrade to mDfuProgressListener until onDestroy unregisters it.
        DfuServiceListenerHelper.registerProgressListener(this, mDfuProgressListener);
    }

    private void initUI() {
        bond_tv = (TextView) findViewById(R.id.bind_watch);
        bond_tv.setOnClickListener(this);
        unbond_tv = (TextView) findViewById(R.id.unbond_watch);
        unbond_tv.setOnClickListener(this);
        use_info = (TextView) findViewById(R.id.user_info);
        use_info.setOnClickListener(this);
        blueIcon = (ImageView) findViewById(R.id.blue_icon);
        blueIcon.setOnClickListener(this);
        out_app = (RelativeLayout) findViewById(R.id.out_login);
        out_app.setOnClickListener(this);
        header_icon = (ImageView) findViewById(R.id.header_icon);
        header_icon.setOnClickListener(this);
        nickName_v = (TextView) findViewById(R.id.nickName);
        // nickName has not been assigned at this point, so the placeholder shows until onResume
        // loads the stored nickname.
        if (nickName == null || nickName.equals("")) {
            nickName_v.setText("welcome");
        }
        about_us = (RelativeLayout) findViewById(R.id.set_about_us);
        help = (RelativeLayout) findViewById(R.id.help_layout);
        about_us.setOnClickListener(this);
        help.setOnClickListener(this);
        device_up = (RelativeLayout) findViewById(R.id.device_update);
        device_up.setOnClickListener(this);
        app_up = (RelativeLayout) findViewById(R.id.app_update);
        app_up.setOnClickListener(this);
        app_update_text = (TextView) findViewById(R.id.app_update_text);
        device_update_text = (TextView) findViewById(R.id.device_update_text);

        xiaoq_set = (RelativeLayout) findViewById(R.id.xiaoq_set);
        xiaoq_set.setOnClickListener(this);
        // Its text is chosen per watch type in onResume.
        tv_device_settings = (TextView) findViewById(R.id.tv_device_setttings);

        tv_out_login = (TextView) findViewById(R.id.tv_out_login);
        getCrashLog = (RelativeLayout) findViewById(R.id.get_crash_log);
        getCrashLog.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onPause clears this again, so handleMessage acts on system_ota messages only while this
        // screen is in the foreground.
        isSupportOta = true;
        hasBond = application.getBonded();
        hasLogin = application.getHasLogin();
        // Bond state toggles the rows that contain the two labels, so exactly one of the bind and
        // unbind rows is visible.
        if (hasBond) {
            ((ViewGroup) bond_tv.getParent()).setVisibility(View.GONE);
            ((ViewGroup) unbond_tv.getParent()).setVisibility(View.VISIBLE);
        } else {
            ((ViewGroup) bond_tv.getParent()).setVisibility(View.VISIBLE);
            ((ViewGroup) unbond_tv.getParent()).setVisibility(View.GONE);
        }
        if (hasLogin) {
            tv_out_login.setText(R.string.out_login);
        } else {
            tv_out_login.setText(R.string.login);
        }
        // The device-settings row and the firmware text depend on this choice. For watch types
        // other than SM05 and SM07 the label keeps its layout text.
        isXiaoQ = application.getChoseXiaoQ();
        if (isXiaoQ) {
            if ("SM05".equals(application.getWatchType())) {
                tv_device_settings.setText(R.string.set_q);
            } else if ("SM07".equals(application.getWatchType())) {
                tv_device_settings.setText(R.string.set_coach);
            }
            xiaoq_set.setVisibility(View.VISIBLE);
            setFirmVersion();
        } else {
            xiaoq_set.setVisibility(View.GONE);
        }

        //app更新盒字符
        appLocalVersion = getLocalVersionCode();
        // For example, versionName "2.0.1" shows as "(" + the localized prefix + "2.0.1)".
        // getLocalVersionCode falls back to "0.0" when the package lookup fails.
        app_update_text.setText("(" + getResources().getString(R.string.app_up_localVersion) + appLocalVersion + ")");
        // The user is reloaded from the database on every resume, so changes saved while another
        // screen was open appear on return. A missing user or nickname falls back to "welcome".
        dao = new SmaDao(context);
        user = dao.getUserInfo(userAccount);
        if (user != null && user.getNickName() != null)
            nickName_v.setText(user.getNickName());
        else
            nickName_v.setText("welcome");
        if (hasLogin) {
            //请求ac服务上的头像，并储存
            header_url = application.getHeaderIcon_url();
            // A cached avatar path is used only if it still names a regular file; an empty path or
            // a vanished file leads to getHeaderIcon instead.
            if (header_url == null || "".equals(header_url)) {
                getHeaderIcon();
            } else {
                File file = new File(header_url);
                if (file != null && file.isFile()) {
                    Bitmap bmp = BitmapFactory.decodeFile(header_url);
                    header_icon.setImageBitmap(bmp);
                } else {
                    getHeaderIcon();
                }
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // A system_ota message arriving while paused returns from handleMessage without starting
        // anything.
        isSupportOta = false;
    }

    /**
     * Does nothing while disconnected and blanks the text when unbonded. When bonded but no
     * version is cached, it sends a request and leaves the text alone; the answer arrives through
     * FirmVersionReceiver or a firmware_msg message, which run the same comparison.
     */
    private void setFirmVersion() {
        if (application.isConnected) {
            //设置固件版本
            if (!hasBond) {
                device_update_text.setText("");
            } else {
                if (!hasBond || TextUtils.isEmpty(application.getFirmWareVersion())) {
                    getFirmWareVersion();
                } else {
                    String wareVersion = application.getFirmWareVersion();
                    String firmType = application.getFirmType();
                    if ("SM07".equals(application.getWatchType())) {
                        if ("PAH8002".equals(firmType)) {
                            // For example, stored "1.0" against target "1.1" gives a positive
                            // compareTo, so the text names both installed and target versions;
                            // "1.1" or higher shows only the installed version.
                            if (FIRMVERSION_07_8002.compareTo(wareVersion) > 0) {
                                device_update_text.setText("(" + getString(R.string.device_up_version, wareVersion, FIRMVERSION_07_8002) + ")");
                            } else {
                                device_update_text.setText("(" + getString(R.string.device_up_localVersion, wareVersion) + ")");
                            }
                        } else {
                            if (FIRMVERSION_07.compareTo(wareVersion) > 0) {
                                device_update_text.setText("(" + getString(R.string.device_up_version, wareVersion, FIRMVERSION_07) + ")");
                            } else {
                                device_update_text.setText("(" + getString(R.string.device_up_localVersion, wareVersion) + ")");
                            }
                        }

                    } else if ("SM05".equals(application.getWatchType())) {
                        // For example, an SM05 reporting "1.6" does not equal "1.7", so the
                        // upgrade text shows "1.6" and "1.7".
                        if (FIRMVERSION.equals(wareVersion)) {
                            device_update_text.setText("(" + getString(R.string.device_up_localVersion, wareVersion) + ")");
                        } else {
                            device_update_text.setText("(" + getString(R.string.device_up_version, wareVersion, FIRMVERSION) + ")");
                        }
                    }
                }
            }

        }
    }


    /**
     * Sends the request as an "AskAction" broadcast with action_key set to firmware and returns at
     * once; this screen reads the answer later from the application object.
     */
    private void getFirmWareVersion() {
        //获取固件版本
        Intent intent = new Intent("AskAction");
        intent.putExtra("action_key", AskAction.firmware);
        sendBroadcast(intent);
    }

    private void getHeaderIcon() {
        // The remote avatar is named after the account, e.g. account "u1" looks up "u1.jpg" under
        // Config.header_dir.
        String fileName = userAccount + ".jpg";
        ACFileInfo file = new ACFileInfo(Config.header_dir, fileName);
        AC.fileMgr().getDownloadUrl(file, 0L, new PayloadCallback<String>() {
            @Override
            public void success(String s) {
            }

            @Override
            public void error(ACException e) {

            }
        });
    }

    private void saveMyBitmap(Bitmap mBitmap) {
        String path = FileHelper.createFile(this, FileHelper.FileType.Image, userAccount + ".jpg");
        File f = new File(path);
        if (f.exists()) {
            f.delete();
        }
        try {
            FileOutputStream out = new FileOutputStream(f);
            mBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            SmaDao dao = new SmaDao(this);
            dao.updateHeaderIcon(path, userAccount);
            application.editHeaderIcon_url(path);
            out.flush();
            out.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        // The base class handles the click first; the switch then acts only on the views initUI
        // wired to this listener.
        super.onClick(v);
        switch (v.getId()) {
            // Without a login the avatar tap opens the login screen; with one,
            // HeaderSettingActivity is opened and answers under requestHeaderCode.
            case R.id.header_icon:
                if (hasLogin) {
                    Intent intent = new Intent(this, HeaderSettingActivity.class);
                    startActivityForResult(intent, requestHeaderCode);
                } else {
                    Intent accountIntent = new Intent(context, LoginActivity.class);
                    startActivity(accountIntent);
                }
                break;
            // The user entity is attached only when onResume loaded one. The edited nickname
            // returns under requestUserInfoCode in a "nickname" extra.
            case R.id.user_info:
                Intent user_Intent = new Intent(this, UserInfoActivity.class);
                if (user != null)
                    user_Intent.putExtra("user", user);
                startActivityForResult(user_Intent, requestUserInfoCode);
                break;
            case R.id.xiaoq_set:
                startActivity(new Intent(this, SetSmaQActivity.class));
                break;
            case R.id.bind_watch:
                if (!hasBond)
                    startActivity(new Intent(this, BondActivity.class));
                else
                    ShowToast.show(mcontext, getResources().getString(R.string.has_bond));
                break;
            case R.id.unbond_watch:
                if (hasBond)
                    startActivity(new Intent(this, UnBondActivity.class));
                else
                    ShowToast.show(mcontext, getResources().getString(R.string.has_unbond));
                break;
            //判断版本
            case R.id.device_update:
                // Nothing happens without a bond. A chosen SM05 is compared with FIRMVERSION and
                // goes to updateDialog(2). A chosen SM07 is compared with its firm-type target
                // and, if connected, opens showBleOtaDialog. Any other setup needs a connection
                // and goes to updateDialog(1).
                if (hasBond) {
                    if (isXiaoQ) {
                        String firmWareVersion = application.getFirmWareVersion();
                        String firmType = application.getFirmType();
                        if ("SM05".equals(application.getWatchType())) {
                            // An empty stored version makes an SM05 tap do nothing until a version
                            // has been received.
                            if (!"".equals(firmWareVersion)) {
                                if (FIRMVERSION.equals(application.getFirmWareVersion()))
                                    Toast.makeText(mcontext, getResources().getString
                                            (R.string.upgrade_not_needupgrade), Toast.LENGTH_LONG).show();
                                else
                                    updateDialog(2);
                            }
                        } else if ("SM07".equals(application.getWatchType())) {
                            if ("PAH8002".equals(firmType)) {
                                if (FIRMVERSION_07_8002.compareTo(application.getFirmWareVersion()) > 0) {
                                    // The version check comes before the connection check, so an
                                    // up-to-date SM07 gets the "no upgrade needed" toast even
                                    // while disconnected.
                                    if(!application.isConnected){
                                        Toast.makeText(this, R.string.ble_disconnet, Toast.LENGTH_SHORT).show();
                                    }else {
                                        showBleOtaDialog();
                                    }
                                } else {
                                    Toast.makeText(this, R.string.bluetooth_notneed_upgrade, Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                if (FIRMVERSION_07.compareTo(application.getFirmWareVersion()) > 0) {
                                    if(!application.isConnected){
                                        Toast.makeText(this, R.string.ble_disconnet, Toast.LENGTH_SHORT).show();
                                    }else {
                                        showBleOtaDialog();
                                    }
                                } else {
                                    Toast.makeText(this, R.string.bluetooth_notneed_upgrade, Toast.LENGTH_SHORT).show();
                                }
                            }
                        }
                    } else if (application.isConnected) {
                        if (checkVersion())
                            updateDialog(1);
                        else
                            Toast.makeText(mcontext, getResources().
                                    getString(R.string.upgrade_not_needupgrade), Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(mcontext, getResources().
                                getString(R.string.connet_notokay), Toast.LENGTH_LONG).show();
                    }
                } else
                    Toast.makeText(mcontext, getResources().getString(R.string.has_unbond),
                            Toast.LENGTH_LONG).show();

                break;
            case R.id.help_layout:
                Locale locale = getResources().getConfiguration().locale;
                String language = locale.getLanguage();
                Uri uri;
                if (language.endsWith("zh"))
                    uri = Uri.parse("http://www.vendor.example/Customerservice");
                else
                    uri = Uri.parse("http://www.vendor.example/Customerservice");
                Intent help_intent = new Intent("android.intent.action.VIEW", uri);
                startActivity(help_intent);
                break;
            case R.id.set_about_us:
                startActivity(new Intent(this, AboutUsActivity.class));
                break;
            //退出
            case R.id.out_login:
                // A logged-in user confirms through showOutDialog before outLogin runs; otherwise
                // the tap opens the login screen.
                if (hasLogin)
                    showOutDialog();
                else {
                    startActivity(new Intent(context, LoginActivity.class));
                }
                break;
            case R.id.get_crash_log:
                application.getAccount();
                String account = "13800000000";
                downloadCrashLogFromAC(account);
                break;
        }
    }

    private void downloadCrashLogFromAC(String userAccount) {
    }

    //退出登陆
    private void showOutDialog() {
        // Reuses the delete-confirmation layout with the logout message. Only the submit button
        // calls outLogin, and it does so before dismissing.
        final Dialog dialog = new Dialog(this, R.style.DeleteDialogStyle);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        dialog.setContentView(R.layout.dialog_delete);
        TextView content = (TextView) dialog.findViewById(R.id.delete_content);
        TextView cancel = (TextView) dialog.findViewById(R.id.delete_cancel);
        TextView submit = (TextView) dialog.findViewById(R.id.delete_submit);
        content.setText(getResources().getString(R.string.out_login_msg));
        cancel.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        submit.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                outLogin();
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * With an alias id of zero or less, the local logout runs at once and needs no network.
     * Otherwise the network must be available, the cloud client_id is cleared, and breakFunction
     * runs only after the alias removal succeeds.
     */
    private void outLogin() {
        //把注册的账号注销
        if (application.getAliasID() <= 0) {
            breakFunction();
        } else {
            if (!NetWorkHelper.isNetworkAvailable(this)) {
                Toast.makeText(this, R.string.login_http_error, Toast.LENGTH_SHORT).show();
                return;
            }
            // clearClientID starts its cloud request before removeAlias, and neither waits for the
            // other, so the two requests can finish in either order.
            clearClientID();
            AC.notificationMgr().removeAlias(application.getAliasID(), new VoidCallback() {
                @Override
                public void success() {
                    // Before the local logout, an "android.alarm.logs.action" broadcast carries
                    // the account that is signing out.
                    Intent syncIntent = new Intent("android.alarm.logs.action");
                    syncIntent.putExtra("userAccount", userAccount);
                    sendBroadcast(syncIntent);
                    breakFunction();
                }

                @Override
                public void error(ACException e) {
                }
            });
        }

    }

    /**
     * Empties the stored client id locally at once and in the cloud user profile asynchronously;
     * the cloud success only reaches the log.
     */
    private void clearClientID() {
        application.editClientID("");
        ACObject uprofile = new ACObject();
        uprofile.put("client_id", "");
        AC.accountMgr().setUserProfile(uprofile, new VoidCallback() {
            @Override
            public void success() {
                L.e("清除云端client_id: ");
            }

            @Override
            public void error(ACException e) {

            }
        });
    }

    /**
     * hasLogin is cleared immediately, and clearAllSetting runs 2.5 s later on mHandler. In
     * between, an unbond request is broadcast, every activity in MyApplication.atyList is finished
     * and the login screen is started.
     */
    private void breakFunction() {
        application.editHasLogin(false);
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                application.clearAllSetting();
            }
        }, 2500L);

        Intent intent = new Intent();
        intent.setAction("AskAction");
        intent.putExtra("action_key", AskAction.unbond_action);
        SettingActivity.this.sendBroadcast(intent);
        // 关闭所有app中的Activity
        if (MyApplication.atyList.size() > 0) {
            for (Activity ac : MyApplication.atyList) {
                ac.finish();
            }
        }
        startActivity(new Intent(context, LoginActivity.class));

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The avatar is reloaded from the path held by the application object, not from the
        // returned extras; the extras only have to be non-null, and the bitmap is decoded only if
        // that path is a regular file.
        if (requestCode == requestHeaderCode) {
            if (resultCode == RESULT_OK) {
                Bundle extras = data.getExtras();
                if (extras != null) {
                    header_url = application.getHeaderIcon_url();
                    File file = new File(header_url);
                    if (file != null && file.isFile()) {
                        Bitmap bmp = BitmapFactory.decodeFile(header_url);
                        header_icon.setImageBitmap(bmp);
                    }
                }
            }
        } else if (requestCode == requestUserInfoCode) {
            if (resultCode == RESULT_OK) {
                // The nickname label changes only when the extra is present; the database copy is
                // read again on the next onResume.
                String nickName = data.getExtras().getString("nickname");
                if (nickName != null)
                    nickName_v.setText(nickName);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops pending mHandler work, such as the delayed DFU connect, the delayed SM07 OTA start
        // and the 35 s scan timeout, when this activity is destroyed first.
        mHandler.removeCallbacksAndMessages(null);
        // Pairs with the two registerReceiver calls in onCreate.
        unregisterReceiver(bleListener);
        unregisterReceiver(firmVersionReceiver);
        // Each manager is assigned only when its upgrade path ran, so both are null-checked before
        // disconnecting.
        if (ota != null)
            ota.disconnect();
        if (dfu != null) {
            dfu.disconnect();
        }
        DfuServiceListenerHelper.unregisterProgressListener(this, mDfuProgressListener);

    }

    // 检测版本
    private boolean checkVersion() {
        String deviceVersion = ((MyApplication) this.getApplication())
                .getFirmWareVersion();
        if ("sma".equals(deviceVersion)) {

        } else if ("3.0.4".equals(deviceVersion)) {

        } else {

        }

        return true;
    }

    /**
     * One dialog serves two paths. Status 1 broadcasts an "AskAction" system_ota request. Status 2
     * is the SM05 path: it stops BlueToothService, prepares OtaManager with this activity as
     * callbacks, then opens updateDialog_05 for the actual start.
     */
    private void updateDialog(final int status) {
        final Dialog dialog = new Dialog(this, R.style.DeleteDialogStyle);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        dialog.setContentView(R.layout.dialog_delete);
        TextView content = (TextView) dialog.findViewById(R.id.delete_content);
        TextView cancel = (TextView) dialog.findViewById(R.id.delete_cancel);
        TextView submit = (TextView) dialog.findViewById(R.id.delete_submit);
        content.setText(getResources().getString(R.string.upgrade_notice1));
        cancel.setText(getResources().getString(R.string.cancel));
        submit.setText(getResources().getString(R.string.submit));
        cancel.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        submit.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                //更新ota
                if (status == 1) {
                    Toast.makeText(mcontext, getResources().
                            getString(R.string.upgrade__prepare_upgrade), Toast.LENGTH_LONG).show();
                    Intent otaIntent = new Intent("AskAction");
                    otaIntent.putExtra("action_key", AskAction.system_ota);
                    sendBroadcast(otaIntent);
                    dialog.dismiss();
                } else if (status == 2) {
                    // handleMessage acts on a system_ota message only while this Qota flag and the
                    // XiaoQ choice are both true. The 200 ms sleep blocks the UI thread after the
                    // service stop.
                    application.editQota(true);
                    Intent bleService = new Intent(SettingActivity.this, BlueToothService.class);
                    stopService(bleService);
                    dialog.dismiss();
                    SystemClock.sleep(200);
                    // ota is assigned here and used in updateDialog_05, so that dialog must only
                    // be opened after this line.
                    ota = OtaManager.getOtaManager(mcontext);
                    ota.setGattCallbacks(SettingActivity.this);
                    ota.disconnect();
                    updateDialog_05();
                }
            }
        });
        dialog.show();
    }


    /**
     * Second confirmation of the SM05 path. The start button resolves the bonded address to a
     * device, resets OtaManager and connects it. A missing address or device returns before
     * dismiss, which leaves the dialog open.
     */
    private void updateDialog_05() {
        final Dialog dialog = new Dialog(this, R.style.DeleteDialogStyle);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        dialog.setContentView(R.layout.dialog_delete);
        TextView content = (TextView) dialog.findViewById(R.id.delete_content);
        TextView cancel = (TextView) dialog.findViewById(R.id.delete_cancel);
        TextView submit = (TextView) dialog.findViewById(R.id.delete_submit);
        content.setText(getResources().getString(R.string.upgrade_notice2));
        cancel.setText(getResources().getString(R.string.cancel));
        submit.setText(getResources().getString(R.string.start));
        cancel.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        submit.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                //更新ble
                Toast.makeText(mcontext, getResources().
                        getString(R.string.upgrade__prepare_upgrade), Toast.LENGTH_LONG).show();
                SystemClock.sleep(100);
                BluetoothManager mBluetoothManager = (BluetoothManager) getSystemService(
                        Context.BLUETOOTH_SERVICE);
                if (mBluetoothManager != null) {
                    BluetoothAdapter mBluetoothAdapter = mBluetoothManager.getAdapter();
                    String address = application.getBondedDeviceAddress();
                    if (address == "" || address == null) {
                        return;
                    }
                    BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(address);
                    if (device == null) {
                        return;
                    }
                    // resetStatus comes before connect on the same manager, the same order
                    // handleMessage uses for DfuManager.
                    SystemClock.sleep(200);
                    ota.resetStatus();
                    ota.connect(mcontext, device);
                }
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Answers "FrimWareVersionResult" broadcasts with the same comparison as setFirmVersion, minus
     * its connection and bond checks. It uses whatever version the application object holds when
     * the broadcast arrives.
     */
    private class FirmVersionReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String wareVersion = application.getFirmWareVersion();
            String firmType = application.getFirmType();
            if ("SM07".equals(application.getWatchType())) {
                if ("PAH8002".equals(firmType)) {
                    if (FIRMVERSION_07_8002.compareTo(wareVersion) > 0) {
                        device_update_text.setText("(" + getString(R.string.device_up_version, wareVersion, FIRMVERSION_07_8002) + ")");
                    } else {
                        device_update_text.setText("(" + getString(R.string.device_up_localVersion, wareVersion) + ")");
                    }
                } else {
                    if (FIRMVERSION_07.compareTo(wareVersion) > 0) {
                        device_update_text.setText("(" + getString(R.string.device_up_version, wareVersion, FIRMVERSION_07) + ")");
                    } else {
                        device_update_text.setText("(" + getString(R.string.device_up_localVersion, wareVersion) + ")");

                    }
                }
            } else if ("SM05".equals(application.getWatchType())) {
                if (FIRMVERSION.equals(wareVersion)) {
                    device_update_text.setText("(" + getString(R.string.device_up_localVersion, wareVersion) + ")");
                } else {
                    device_update_text.setText("(" + getString(R.string.device_up_version, wareVersion, FIRMVERSION) + ")");
                }
            }
        }
    }

    /**
     * mLeScanCallback matches the trimmed advertised name against this exactly; devices with no
     * name compare as "" and do not match.
     */
    private final static String DFUDeviceName = "DfuTarg";

    /**
     * A system_ota message returns false without reaching the base class when the screen is
     * paused, the XiaoQ and Qota flags are not both set, or an SM05 address check fails. Otherwise
     * it, like every other message, ends in super.handleMessage.
     */
    @Override
    public boolean handleMessage(Message msg) {
        boolean isContinue = false;
        switch (msg.what) {
            case 0:
                updateBlueStutus();
                break;
            case MessageID.system_ota:
                if (isSupportOta) {
                    if (application.getChoseXiaoQ() && application.getQota()) {
                        Bundle bundle = msg.getData();
                        if (bundle != null) {
                            // Bundle keys: "ota_key" decides whether to upgrade, and for SM05
                            // "toothDevice" carries the device to connect.
                            L.i("固件升级step2");
                            final boolean isOta = bundle.getBoolean("ota_key");
                            if (isOta) {
                                if ("SM05".equals(application.getWatchType())) {
                                    BluetoothDevice blue_tooth = bundle.getParcelable("toothDevice");
                                    String watchType = application.getWatchType();
                                    if (watchType != null) {
                                        dfu = DfuManager.getDFUManager(mcontext);
                                        dfu.setGattCallbacks(this);
                                        if (blue_tooth != null) {
                                            // The bonded-address lookup below only decides whether
                                            // to schedule the connection; the delayed connect
                                            // itself targets blue_tooth from the bundle.
                                            dfu.disconnect();
                                            BluetoothManager mBluetoothManager
                                                    = (BluetoothManager) getSystemService(
                                                    Context.BLUETOOTH_SERVICE);
                                            if (mBluetoothManager != null) {
                                                BluetoothAdapter mBluetoothAdapter
                                                        = mBluetoothManager.getAdapter();
                                                String address = application.getBondedDeviceAddress();
                                                if (address == "" || address == null) {
                                                    return false;
                                                }
                                                BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(address);
                                                if (device == null) {
                                                    return false;
                                                }
                                                // The DFU connection starts 4 s after the disconnect,
                                                // posted so that the UI thread does not wait for it.
                                                mHandler.postDelayed(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        dfu.resetStatus();
                                                        dfu.checkwatchType(mcontext, watchType);
                                                        dfu.connect(mcontext, blue_tooth);
                                                    }
                                                }, 4000);
                                            }
                                        }

                                    } else {
                                        return false;
                                    }
                                } else if ("SM07".equals(application.getWatchType())) {
                                    L.e("startBLEOta(bundle)");
                                    // For SM07, both the BlueToothService stop and startBLEOta run
                                    // inside the delayed task, so they happen 2 s after the
                                    // message.
                                    mHandler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            Intent bleService = new Intent(SettingActivity.this, BlueToothService.class);
                                            stopService(bleService);
                                            startBLEOta(bundle);
                                        }
                                    }, 2000L);
                                }

                            }
                        }
                        break;
                    }
                    L.i("固件升级step1");
                }
                // Reached when the screen is paused or the XiaoQ and Qota flags are not both true;
                // the message ends here with false.
                return isContinue;

            case MessageID.firmware_msg:
                setFirmVersion();
                break;
            default:
                break;
        }
        isContinue = super.handleMessage(msg);
        return isContinue;
    }

    /**
     * Posts to the UI thread. Each call builds a new MyProgressDialog and overwrites the field, so
     * a later close acts on the newest dialog.
     */
    private void showUpdateProgress() {
        SettingActivity.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                myProgressDialog = new MyProgressDialog(SettingActivity.this);
                myProgressDialog.initDialog();

            }
        });

    }

    /**
     * mPercentage is read when the posted task runs, so several quick updates show the latest
     * value.
     */
    private void updateProgressBar() {
        SettingActivity.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (myProgressDialog != null) {
                    myProgressDialog.setProgress(mPercentage);
                }
            }
        });
    }

    /**
     * Skipped when no progress dialog has been created.
     */
    private void closeProgressBar() {
        SettingActivity.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (myProgressDialog != null) {
                    myProgressDialog.colseDialog();
                }
            }
        });
    }


    /**
     * Shared by the DfuManager and OtaManager progress callbacks; each sets it just before posting
     * updateProgressBar.
     */
    private int mPercentage;

    @Override
    public void onFileTransferStarted() {
        showUpdateProgress();
    }

    @Override
    public void onFileTranfering(long sizeTransfered) {
        // Long arithmetic, e.g. 51200 of a 204800-byte file gives 5120000 / 204800 = 25 percent.
        // dfu must already be assigned, as handleMessage's SM05 branch does.
        mPercentage = (int) (sizeTransfered * 100 / dfu.getFileSize());
        updateProgressBar();
    }

    @Override
    public void onFileTransferCompleted() {
        SettingActivity.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(mcontext, getResources().getString(R.string.upgrade__complete_upgrade),
                        Toast.LENGTH_LONG).show();
                // exit(1) deletes the DfuManager file before asking the user to close the app.
                exit(1);
            }
        });
        closeProgressBar();
    }

    /**
     * Only codes 1 (file error) and 2 (write error) show a toast and close the progress dialog;
     * any other code leaves everything as it is.
     */
    @Override
    public void onError(int error) {
        switch (error) {
            case 1:
                SettingActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(mcontext, getResources().getString(R.string.upgrade__file_error),
                                Toast.LENGTH_LONG).show();
                    }
                });
                closeProgressBar();
                break;
            case 2:
                SettingActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(mcontext, getResources().getString(R.string.upgrade__write_error),
                                Toast.LENGTH_LONG).show();
                    }
                });
                closeProgressBar();
                break;
        }
    }

    /**
     * Fallback total, kept when the OTA start reports size 0, so the percentage division below
     * never divides by zero.
     */
    private int mTotalOTASize = 5000;

    @Override
    public void onOTATransferStarted(int size) {
        if (size != 0) {
            mTotalOTASize = size;
        }
        showUpdateProgress();
    }

    @Override
    public void onOTATranfering(int sizeTransfered) {
        // Integer arithmetic, e.g. 2500 transferred against the 5000 fallback gives 250000 / 5000
        // = 50 percent.
        mPercentage = sizeTransfered * 100 / mTotalOTASize;

        updateProgressBar();
    }

    @Override
    public void onOTATransferCompleted() {
        // Qota is set and the stored BLE version is cleared before the completion dialog; exit(2)
        // skips the DfuManager file deletion.
        application.editQota(true);
        application.editBleVersion("");
        SettingActivity.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(mcontext, getResources().getString(R.string.upgrade__complete_upgrade),
                        Toast.LENGTH_LONG).show();
                exit(2);
            }
        });

        closeProgressBar();
    }

    @Override
    public void onOTAError(int error) {
        // Every OTA error code gets the same write-error toast, and Qota is set to true as on
        // completion.
        application.editQota(true);
        SettingActivity.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(mcontext, getResources().getString(R.string.upgrade__write_error),
                        Toast.LENGTH_LONG).show();
            }
        });

        closeProgressBar();
    }

    /**
     * Closes the app after an upgrade. The confirm button finishes every tracked activity, marks
     * the watch unbonded, broadcasts unbond, clears CmdKeyValue.BLE.isRun, stops BlueToothService
     * and turns the Bluetooth adapter off; cancel only closes the dialog.
     */
    private void exit(int status) {
        if (status == 1) {
            dfu.deletFile();
        }
        final Dialog dialog = new Dialog(this, R.style.DeleteDialogStyle);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        dialog.setContentView(R.layout.dialog_delete);
        TextView content = (TextView) dialog.findViewById(R.id.delete_content);
        TextView cancel = (TextView) dialog.findViewById(R.id.delete_cancel);
        TextView submit = (TextView) dialog.findViewById(R.id.delete_submit);
        content.setText(getResources().getString(R.string.upgrade__outapp_msg));
        cancel.setText(getResources().getString(R.string.upgrade__outapp_neg));
        submit.setText(getResources().getString(R.string.upgrade__outapp_pos));
        cancel.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        submit.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                ArrayList<Activity> actlist = MyApplication.atyList;
                if (actlist != null
                        && actlist.size() > 0) {
                    for (Activity ac : actlist)
                        ac.finish();
                }
                application.editBonded(false);
                Intent unbond = new Intent();
                unbond.setAction("AskAction");
                unbond.putExtra("action_key", AskAction.unbond_action);
                sendBroadcast(unbond);
                CmdKeyValue.BLE.isRun = false;
                Intent service = new Intent(SettingActivity.this, BlueToothService.class);
                stopService(service);
                BluetoothManager mBluetoothManager = (BluetoothManager) getSystemService(
                        Context.BLUETOOTH_SERVICE);
                BluetoothAdapter mBluetoothAdapter = mBluetoothManager.getAdapter();
                mBluetoothAdapter.disable();
                SettingActivity.this.finish();
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Repaints the connection icon on each "BleConnecting" broadcast; the intent's contents are
     * not read, and the state comes from application.isConnected.
     */
    private class BleListener extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

            updateBlueStutus();
        }
    }

    public void updateBlueStutus() {
        if (application.isConnected) {
            blueIcon.setImageDrawable(getResources().getDrawable(R.drawable.bluetooth_connect_icon));
        } else {
            blueIcon.setImageDrawable(getResources().getDrawable(R.drawable.bluetooth_diconnect_icon));
        }
    }

    /**
     * Returns the manifest version name, not the version code, or "0.0" when the package cannot be
     * found.
     */
    private String getLocalVersionCode() {
        // 获取本地app的版本名
        String packageName = getPackageName();
        String versionName = "0.0";
        try {
            PackageInfo packageInfo = getPackageManager().getPackageInfo(packageName, 0);
            versionName = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return versionName;
    }

    /**
     * mLeScanCallback writes this when the DFU device appears, and the local handler and the scan
     * timeout read it. It stays set after a failed attempt, so the single retry in onError reuses
     * the same device.
     */
    private BluetoothDevice mDevice;

    /**
     * isOta becomes true on the first bundle whose "ota_key" is true and is not cleared anywhere
     * in this class, so later calls on the same activity start no second scan. synchronized stops
     * two calls from both passing the check.
     */
    private synchronized void startBLEOta(Bundle bundle) {
        if (bundle != null && !isOta) {
            isOta = bundle.getBoolean("ota_key");
            if (isOta) {
                //需要升级
                L.e("startBLEOta>>>>");
                //显示进度条
                showBleLoadingProgressBar();
                //搜索dfu设备
                searchDFUDevice();
                // If no DFU device has been found after 35 s, the scan stops, the loading dialog
                // closes and the failure dialog appears; once mDevice is set, this task does
                // nothing.
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (mDevice == null && mLeScanCallback != null) {
                            if (loadingDialog != null) {
                                loadingDialog.colseDialog();
                            }
                            mBluetoothAdapter.stopLeScan(mLeScanCallback);
                            showAttentionDialog(getString(R.string.upgrade_bluetooth_failed_message));
                        }
                    }
                }, 35000);
            }
        }
    }


    /**
     * Final dialog of the SM07 path, for both success and failure. Both buttons finish every
     * tracked activity, stop DFUService and close this screen, so neither one retries.
     */
    private void showAttentionDialog(String message) {
        final Dialog dialog = new Dialog(this, R.style.DeleteDialogStyle);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        dialog.setContentView(R.layout.dialog_delete);
        final TextView content = (TextView) dialog.findViewById(R.id.delete_content);
        TextView cancel = (TextView) dialog.findViewById(R.id.delete_cancel);
        TextView submit = (TextView) dialog.findViewById(R.id.delete_submit);
        content.setText(message);
        cancel.setText(getResources().getString(R.string.cancel));
        submit.setText(getResources().getString(R.string.submit));
        cancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                //结束所有的app，并停止升级服务
                ArrayList<Activity> actlist = MyApplication.atyList;
                if (actlist != null
                        && actlist.size() > 0) {
                    for (Activity ac : actlist)
                        ac.finish();
                }


                stopService(new Intent(SettingActivity.this, DFUService.class));
                finish();

                existApp();
                dialog.dismiss();
            }
        });
        submit.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                //结束所有的app，并停止升级服务
                ArrayList<Activity> actlist = MyApplication.atyList;
                if (actlist != null
                        && actlist.size() > 0) {
                    for (Activity ac : actlist)
                        ac.finish();
                }
                stopService(new Intent(SettingActivity.this, DFUService.class));
                SettingActivity.this.finish();
                existApp();
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Finishes every activity in MyApplication.atyList, stops DFUService and finishes this
     * activity.
     */
    private void existApp() {
        ArrayList<Activity> actlist = MyApplication.atyList;
        if (actlist != null
                && actlist.size() > 0) {
            for (Activity ac : actlist)
                ac.finish();
        }
        stopService(new Intent(this, DFUService.class));
        finish();
    }


    /**
     * 搜索处于dfu模式的设备
     */
    public void searchDFUDevice() {
        //绑定的mac
        L.e("bond address>>>>" + application.getBondedDeviceAddress());
        // Without a default adapter or BLE support, only a toast appears and no scan starts; the
        // 35 s timeout that startBLEOta scheduled still runs.
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (mBluetoothAdapter == null) {
            Toast.makeText(this, R.string.ble_not_supported, Toast.LENGTH_SHORT).show();
        } else if (mBluetoothAdapter != null) {
            if ((!this.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE))) {
                Toast.makeText(this, R.string.ble_not_supported, Toast.LENGTH_SHORT).show();
            } else {
                mBluetoothAdapter.startLeScan(mLeScanCallback);
            }
        }
    }

    private BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {

        @Override
        public void onLeScan(final BluetoothDevice device, int rssi, byte[] scanRecord) {
            // A device without a name is treated as "", so the trim and equals below cannot throw.
            String deviceName;
            if (device.getName() == null) {
                deviceName = "";
            } else {
                deviceName = device.getName().trim();
            }
            L.i("ble ota device name = " + deviceName);
            if (deviceName.equals(DFUDeviceName)) {
                L.e("ble ota found device");
                // Once the match is stored, the scan stops and starting the service is handed to
                // the local handler instead of running inside the scan callback.
                mDevice = device;
                //设置第一次启动升级服务标识
                isFirstStartService = true;
                mBluetoothAdapter.stopLeScan(mLeScanCallback);
                //发送handler消息，开启dfu服务
                handler.sendEmptyMessage(start_dfu_service_msg);
            }
        }
    };

    /**
     * 显示搜索设备进度条
     */
    private void showBleLoadingProgressBar() {
        // The search dialog is created only while no transfer dialog exists; onProgressChanged
        // closes it when progress begins.
        if (myProgressDialog == null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    loadingDialog = new ProgressDialog(SettingActivity.this);
                    loadingDialog.initDialog();
                }
            });
        }
    }

    /**
     * 显示升级进度条
     */
    private void showProgressBar() {
        // myProgressDialog is created on the first progress event and reused by later ones.
        isStartProcess = true;
        if (myProgressDialog == null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    myProgressDialog = new MyProgressDialog(SettingActivity.this);
                    myProgressDialog.initDialog();
                }
            });
        }
    }

    private final DfuProgressListener mDfuProgressListener = new DfuProgressListenerAdapter() {

        @Override
        public void onDfuCompleted(final String deviceAddress) {
            // Work waits 200 ms on a new Handler. Clearing both stored versions makes
            // setFirmVersion request the version again on a later resume while bonded and
            // connected.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {

                    stopService(new Intent(SettingActivity.this, DFUService.class));
                    isUpgradeSuccess = true;
                    if (myProgressDialog != null) {
                        myProgressDialog.colseDialog();
                    }
                    application.editBleVersion("");
                    application.editFirmWareVersion("");
                    Toast.makeText(SettingActivity.this, R.string.success_to_upgrade_bluetooth, Toast.LENGTH_SHORT).show();
                    showAttentionDialog(getString(R.string.upgrade_bluetooth_success_message));
                }
            }, 200);
        }

        @Override
        public void onDfuAborted(final String deviceAddress) {
            // An abort only closes the transfer dialog; the search dialog and any attention dialog
            // are left as they are.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    //关闭进度框
                    if (myProgressDialog != null) {
                        myProgressDialog.colseDialog();
                    }
                }
            }, 200);
        }

        // The first progress event replaces the scan dialog with the progress dialog and, through
        // showProgressBar, sets isStartProcess.
        @Override
        public void onProgressChanged(final String deviceAddress, final int percent, final float speed, final float avgSpeed, final int currentPart, final int partsTotal) {
            if (loadingDialog != null) {
                loadingDialog.colseDialog();
            }
            showProgressBar();
            if (myProgressDialog != null) {
                myProgressDialog.setProgress(percent);
            }
        }

        @Override
        public void onError(final String deviceAddress, final int error, final int errorType, final String message) {
            // The service is stopped before the retry decision, so the retry below starts a fresh
            // DFUService run against the same mDevice.
            L.e("ble ota>>>>onError msg = " + message);
            stopService(new Intent(SettingActivity.this, DFUService.class));

            if (isFirstStartService) {
                L.e("ble ota>>>>onError first");
                //第一次升级失败，重新启动升级服务
                isFirstStartService = false;
                // mDevice is still set from the scan, so the handler builds a new initiator for
                // the same device.
                handler.sendEmptyMessage(start_dfu_service_msg);
            } else {
                L.e("ble ota>>>>onError second");
                //第二次升级失败，应询问用户
                //关闭搜索设备进度条
                if (loadingDialog != null) {
                    loadingDialog.colseDialog();
                }
                if (myProgressDialog != null) {
                    myProgressDialog.colseDialog();
                }
                // The failure dialog appears unless the upgrade has completed, also when the
                // transfer had begun and shown progress.
                if (!isUpgradeSuccess)//根据此标识决定是否升级失败
                {
                    L.e("onReceive show attention dialog");
                    //连接设备进行升级失败
                    Toast.makeText(SettingActivity.this, R.string.failed_to_upgrade_bluetooth, Toast.LENGTH_SHORT).show();
                    showAttentionDialog(getString(R.string.upgrade_bluetooth_failed_message));
                }
            }
        }
    };


    /**
     * startBLEOta sets it from the bundle's "ota_key" and reads it to refuse a second start.
     */
    private boolean isOta = false;

    /**
     * Confirms an SM07 upgrade. Submit sets Qota and broadcasts an "AskAction" system_ota request,
     * which lets handleMessage pass its Qota check when a system_ota message arrives.
     */
    private void showBleOtaDialog() {
        final Dialog dialog = new Dialog(this, R.style.DeleteDialogStyle);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        dialog.setContentView(R.layout.dialog_delete);
        TextView content = (TextView) dialog.findViewById(R.id.delete_content);
        TextView cancel = (TextView) dialog.findViewById(R.id.delete_cancel);
        TextView submit = (TextView) dialog.findViewById(R.id.delete_submit);
        content.setText(getResources().getString(R.string.upgrade_notice1));
        cancel.setText(getResources().getString(R.string.cancel));
        submit.setText(getResources().getString(R.string.submit));
        cancel.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        submit.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                //更新ota
                application.editQota(true);
                Intent otaIntent = new Intent("AskAction");
                otaIntent.putExtra("action_key", AskAction.system_ota);
                sendBroadcast(otaIntent);
                dialog.dismiss();
            }
        });
        dialog.show();
    }

}
