/*
 * Splash screen that decides where the app starts. onCreate loads the saved account and password,
 * clears the BLE firstBonded flag and initialises the notification manager. Each onResume either
 * opens a stored activity class at once or posts a message that fires after two seconds. The
 * handler then opens WelcomeActivity for a user who has never logged in. Otherwise it logs in with
 * the stored credentials, starts a profile sync into the local database and opens MainActivity, or
 * clears the login flag and opens LoginActivity if the login fails.
 */
package com.belmetro.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.bradalin.cloudservice.AC;
import com.bradalin.cloudservice.PayloadCallback;
import com.bradalin.service.ACException;
import com.bradalin.service.ACObject;
import com.bradalin.service.ACUserInfo;
import com.brinomex.utils.L;
import com.belmetro.BaseActivity;
import com.belmetro.MyApplication;
import com.belmetro.ble.CmdKeyValue;
import com.belmetro.db.SmaDao;
import com.belmetro.db.entity.UserEntity;
import com.belmetro.watch.R;

public class LeadingActivity extends BaseActivity {

    private MyApplication application;
    private String password, userAccount;
    private SmaDao dao;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.leading_layout);
        application = (MyApplication) getApplication();
        userAccount = application.getAccount();
        password = application.getAccountPwd();
        CmdKeyValue.BLE.firstBonded = false;
        AC.notificationMgr().init();
        dao = new SmaDao(context);
    }

    /**
     * The only message code the handler acts on, used for the delayed start.
     */
    private final int msg_go = 0;

    @Override
    protected void onResume() {
        super.onResume();
        String className = application.getCurActivtiy();
        // A message left from an earlier resume is dropped, so only one delayed start is pending.
        mHandler.removeMessages(msg_go);
        // A stored class name skips the splash delay entirely. If the class cannot be found, the
        // splash goes on after the delay as if no name were stored.
        if (className != null && !"".equals(className)) {
            try {
                Class<?> obj = Class.forName(className);
                startActivity(new Intent(this, obj));
                finish();
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
                mHandler.sendEmptyMessageDelayed(msg_go, 2000);
            }
        } else {
            mHandler.sendEmptyMessageDelayed(msg_go, 2000);
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dropping pending messages stops a delayed start from opening another screen after this
        // activity is gone.
        mHandler.removeCallbacksAndMessages(null);
    }

    /**
     * A Handler made with no arguments uses the looper of the thread that creates it, here the
     * main thread, since the field is set when the activity is constructed.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case msg_go:
                    boolean hasLogin = application.getHasLogin();
                    if (hasLogin) {//如果曾经登陆过,则自动登陆
                        goOtherActivity();
                    } else {
                        startActivity(new Intent(LeadingActivity.this,
                                WelcomeActivity.class));
                        finish();
                    }
                    break;
            }
        }

        private void goOtherActivity() {
            // Signs in with the account and password loaded in onCreate.
            AC.accountMgr().login(userAccount, password, new PayloadCallback<ACUserInfo>() {
                @Override
                public void success(ACUserInfo user) {
                    application.editAccount(userAccount);
                    // The profile request is asynchronous; MainActivity starts right after it is
                    // issued, so the local database may be updated after this activity has
                    // finished.
                    AC.accountMgr().getUserProfile(new PayloadCallback<ACObject>() {
                        @Override
                        public void success(ACObject obj) {
                            UserEntity user = new UserEntity();
                            if (obj != null) {
                                user.setAccount(userAccount);
                                // Numeric fields are read as longs and narrowed; weight goes
                                // through a String, so 65 becomes "65" and then 65.0f.
                                user.setHight((int) obj.getLong("hight"));
                                long w = obj.getLong("weight");
                                float m = Float.parseFloat(String.valueOf(w));
                                user.setWeight(m);
                                user.setSex((int) obj.getLong("sex"));
                                user.setAge((int) obj.getLong("age"));
                                user.setHeader_url(obj.getString("header_url"));
                                user.setNickName(obj.getString("nickName"));

                                // For a known account the row is updated with flag 1 and the step
                                // target from "steps_Aim" is synced; a new account is inserted
                                // with no step sync.
                                int rt = dao.checkUserExist(userAccount);
                                if (rt > 0) {
                                    dao.modifyUserInfo(userAccount, user, 1);
                                    dao.syncAimStep(userAccount,(int)obj.getLong("steps_Aim"), user);
                                } else {
                                    dao.addUser(user);
                                }
                            }
                        }

                        @Override
                        public void error(ACException e) {
                            L.e(LeadingActivity.class.getSimpleName() + ">>>>getUserProfile " + e.getErrorCode() + "/message " + e.getMessage());
                        }
                    });

                    startActivity(new Intent(LeadingActivity.this,
                            MainActivity.class));
                    finish();
                }


                @Override
                public void error(ACException e) {
                    L.e("LeadingActivity login >>>> error = " + e.getErrorCode()+",message = "+e.getMessage());

                    // Clearing the flag makes the next launch open WelcomeActivity instead of
                    // trying to log in again.
                    application.editHasLogin(false);
                    startActivity(new Intent(LeadingActivity.this,
                            LoginActivity.class));
                    finish();
                }
            });

        }

    };
}
