/*
 * Runs the sign-in screen. The user picks phone or email, types an account and password, and is
 * logged in through the cloud account service, or enters as a guest. For phone logins, a country
 * code field is matched live against a country table parsed from resources, and the chosen code is
 * kept in the application object so onResume can restore it. A successful login stores the user id
 * as a push alias, sets login flags, starts the download service and fetches the profile; two
 * seconds later it opens InputActivity with a filled UserEntity. A handler turns third-party
 * authorization messages into an open-id login that downloads records before opening the same
 * screen.
 */
package com.belmetro.activity;

import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformDb;

import com.bradalin.cloudservice.AC;
import com.bradalin.cloudservice.PayloadCallback;
import com.bradalin.cloudservice.VoidCallback;
import com.bradalin.service.ACException;
import com.bradalin.service.ACMsg;
import com.bradalin.service.ACObject;
import com.bradalin.service.ACThirdPlatform;
import com.bradalin.service.ACUserInfo;
import com.brinomex.utils.L;
import com.belmetro.BaseActivity;
import com.belmetro.DownLoadDataService;
import com.belmetro.HomeKeyEventReceiver;
import com.belmetro.HomeKeyListener;
import com.belmetro.MyApplication;
import com.belmetro.ablecloud.DownloadDataManager;
import com.belmetro.country.CharacterParserUtil;
import com.belmetro.country.CountryActivity;
import com.belmetro.country.CountrySortModel;
import com.belmetro.country.GetCountryNameSort;
import com.belmetro.db.SmaDao;
import com.belmetro.db.entity.UserEntity;
import com.belmetro.tools.NetWorkHelper;
import com.belmetro.tools.ShowErrorToast;
import com.belmetro.tools.ShowToast;
import com.belmetro.utils.PermissionUtils;
import com.belmetro.watch.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements HomeKeyListener so the home key receiver can report this screen through gotoActivity.
 */
public class LoginActivity extends BaseActivity implements HomeKeyListener, Handler.Callback {
    private EditText edt_account;
    private EditText edt_pwd;
    /**
     * User id from the latest successful login. It is set before addAlias is called because the
     * alias success callback reads it again.
     */
    private long aliasID;
    private Button btn_login;
    private String nameString;
    private String pwdString;
    private TextView retpwd;// 忘记密码
    private MyApplication application;
    private TextView goto_main;
    private DownloadDataManager mDownloadManager;
    /**
     * Filled by the profile callback and read by the delayed runnable that hands it to
     * InputActivity, so both closures share this one object.
     */
    UserEntity entity = new UserEntity();
    /**
     * Also sent as the "type" extra to registration and password reset, and decides whether the
     * country code is prefixed at login.
     */
    private int mType = 1;// 默认1是电话，2是邮箱
    HomeKeyEventReceiver homeKeyListener;
    private SmaDao dao;
    /**
     * Message codes read by handler; code 0 has no constant and opens the main screen.
     */
    private static final int MSG_AUTH_CANCEL = 2;
    private static final int MSG_AUTH_ERROR = 3;
    private static final int MSG_AUTH_COMPLETE = 4;
    /**
     * 页面初始化 内容
     */
    private RelativeLayout rl_choose_country;
    /**
     * Holds the code with its leading "+", as in "+86"; the application object stores it without
     * the "+".
     */
    private EditText edt_country_code;
    private TextView tv_country_name;
    private List<CountrySortModel> mAllCountryList;// 所有国家
    /**
     * Text of the country code field before the latest edit; afterTextChanged restores it when the
     * field is emptied.
     */
    private String beforText;
    private CharacterParserUtil characterParserUtil;
    private GetCountryNameSort countryChangeUtil;
    /**
     * Country code digits without "+", kept in sync with the application object.
     */
    private String country_code;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initUI must run before initCountryList and setListener, because those use the list,
        // helpers and views it creates.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_layout);
        initPermissions();// Android
        // 6.0之后需要动态申请权限；
        initUI();
        dao = new SmaDao(this);
        application = (MyApplication) this.getApplication();
        // 监听home键的广播
        homeKeyListener = new HomeKeyEventReceiver(this);
        // Close-system-dialogs broadcasts arrive when the home key is pressed; onDestroy
        // unregisters this receiver.
        registerReceiver(homeKeyListener, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
        initCountryList();
        setListener();
    }

    /**
     * Request code used for every permission request made from initPermissions.
     */
    private final static int REQUEST_PERMISSION = 1;

    /** 动态权限申请 **/
    private void initPermissions() {
        final String[] permissions = {"android.permission.ACCESS_FINE_LOCATION",//GPS权限
                "android.permission.ACCESS_COARSE_LOCATION",//定位权限
                "android.permission.WRITE_EXTERNAL_STORAGE",//写的SD卡权限
                "android.permission.READ_EXTERNAL_STORAGE",//读的SD卡权限
                "android.permission.READ_PHONE_STATE",//读取手机状态
                "android.permission.CALL_PHONE",//拨打电话权限
                "android.permission.READ_CALL_LOG",//读取通话记录
                "android.permission.READ_CONTACTS", //读取通讯录的权限
                "android.permission.READ_SMS", "android.permission.CAMERA"
        };
        // Both denial callbacks request the whole array again, not only the denied entries;
        // nothing happens when all are already granted.
        PermissionUtils.checkMorePermissions(context, permissions, new PermissionUtils.PermissionCheckCallBack() {
            @Override
            public void onHasPermission() {

            }

            @Override
            public void onUserHasAlreadyTurnedDown(String... permission) {
                PermissionUtils.requestMorePermissions(LoginActivity.this.context, permissions, REQUEST_PERMISSION);
            }

            @Override
            public void onUserHasAlreadyTurnedDownAndDontAsk(String... permission) {
                PermissionUtils.requestMorePermissions(LoginActivity.this.context, permissions, REQUEST_PERMISSION);
            }

        });
    }

    /**
     * 页面控件初始化
     */
    public void initUI() {
        edt_account = findViewById(R.id.userName);
        edt_pwd = findViewById(R.id.pwd);
        goto_main = findViewById(R.id.goto_main);
        // These views all route to this activity's onClick, which switches on the view id.
        goto_main.setOnClickListener(this);
        findViewById(R.id.btn_register).setOnClickListener(this);
        btn_login = findViewById(R.id.login_btn);
        btn_login.setOnClickListener(this);
        retpwd = findViewById(R.id.ret_pwd);
        findViewById(R.id.tv_mobile).setOnClickListener(this);
        findViewById(R.id.tv_email).setOnClickListener(this);
        retpwd.setOnClickListener(this);

        /* 增加登录选择国家和根据国家码获取国家名称view */
        rl_choose_country = (RelativeLayout) findViewById(R.id.login_chose_country);
        edt_country_code = (EditText) findViewById(R.id.login_chosed_country_num);
        tv_country_name = (TextView) findViewById(R.id.login_chosed_country_name);


        // Filled by initCountryList and searched by the country code watcher on every edit.
        mAllCountryList = new ArrayList<CountrySortModel>();
        countryChangeUtil = new GetCountryNameSort();
        characterParserUtil = new CharacterParserUtil();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops pending posts such as the two-second jump to InputActivity, so it cannot start
        // after this activity is destroyed.
        mHandler.removeCallbacksAndMessages(null);
        unregisterReceiver(homeKeyListener);// 需要释放广播
        // Clears the current activity name that gotoActivity records.
        application.editCurActivity("");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 从注册界面跳转进来带的账号密码
        Intent in = getIntent();
        // Runs only when the account extra exists; the password extra is read alongside it.
        if (in != null && in.hasExtra("userAccount")) {
            nameString = in.getStringExtra("userAccount");
            pwdString = in.getStringExtra("password");
            edt_account.setText(nameString);
            edt_pwd.setText(pwdString);
            in.removeExtra("userAccount");// filled in once; a later resume keeps what the user typed
        }
        // With no stored code the field shows +86. Otherwise the stored digits get a "+" back,
        // e.g. stored "44" shows "+44". Setting the text runs the watcher, which fills in the
        // country name.
        country_code = application.getSelectCountryNum();
        if (country_code == null || "".equals(country_code)) {
            edt_country_code.setText("+86");
        } else {
            edt_country_code.setText("+" + country_code);
        }
        edt_country_code.clearFocus();
        edt_account.requestFocus();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            // Phone mode shows the country row so a code can be prefixed at login.
            case R.id.tv_mobile:
                mType = 1;
                rl_choose_country.setVisibility(View.VISIBLE);
                findViewById(R.id.indicator_mobile).setVisibility(View.VISIBLE);
                findViewById(R.id.indicator_email).setVisibility(View.INVISIBLE);
                Drawable d = getResources().getDrawable(R.drawable.icon_mobile);
                // setCompoundDrawables does not size drawables itself, so each is given its
                // intrinsic bounds first; the line drawable sits below the text.
                d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
                Drawable d1 = getResources().getDrawable(R.drawable.line);
                d1.setBounds(0, 0, d1.getIntrinsicWidth(), d1.getIntrinsicHeight());
                edt_account.setCompoundDrawables(d, null, null, d1);
                edt_account.setHint(R.string.input_phonenum);
                break;
            case R.id.tv_email:
                mType = 2;
                // GONE removes the country row from the layout; email logins never add a country
                // prefix.
                rl_choose_country.setVisibility(View.GONE);
                findViewById(R.id.indicator_mobile).setVisibility(View.INVISIBLE);
                findViewById(R.id.indicator_email).setVisibility(View.VISIBLE);
                Drawable d3 = getResources().getDrawable(R.drawable.icon_email);
                d3.setBounds(0, 0, d3.getIntrinsicWidth(), d3.getIntrinsicHeight());
                Drawable d4 = getResources().getDrawable(R.drawable.line);
                d4.setBounds(0, 0, d4.getIntrinsicWidth(), d4.getIntrinsicHeight());
                edt_account.setCompoundDrawables(d3, null, null, d4);
                edt_account.setHint(R.string.input_email);
                break;
            case R.id.ret_pwd:
                toResetPwd();
                break;
            // 登录
            case R.id.login_btn:
                nameString = edt_account.getText().toString().trim();
                pwdString = edt_pwd.getText().toString().trim();
                // Empty fields or no network end here with a toast and send no request.
                if (TextUtils.isEmpty(nameString) || TextUtils.isEmpty(pwdString)) {
                    Toast.makeText(LoginActivity.this, R.string.login_null, Toast.LENGTH_SHORT).show();
                    break;
                } else if (!NetWorkHelper.isNetworkAvailable(this)) {
                    Toast.makeText(LoginActivity.this, R.string.login_http_error, Toast.LENGTH_SHORT).show();
                    break;
                }
                if (mType == 1) {//如果是电话，在前面加上 国家码
                    String country_num = edt_country_code.getText().toString().trim();
                    // A "+86" account is sent as typed. Other codes turn "+" into "00", e.g. "+44"
                    // with 7700900123 becomes 00447700900123.
                    if (country_num.equals("+86")) {
                        nameString = edt_account.getText().toString().trim();
                    } else {
                        nameString = country_num.replace("+", "00") + edt_account.getText().toString().trim();
                    }
                    // The code is saved without "+" for every phone login, so onResume shows it
                    // next time.
                    application.editSelectCountryNum(country_num.replace("+", ""));
                }
                L.v(nameString);
                login(nameString, pwdString);
                break;
            case R.id.btn_register:// 注册
                toRegister();
                break;
            case R.id.goto_main:// 进入主页
                // Guest entry stores the fixed account "welcome" with height 170 and weight 77. It
                // then opens the main screen if a device is bonded, otherwise the bonding screen,
                // and closes this one.
                application.editAccount("welcome");
                UserEntity user = new UserEntity();
                user.setAccount("welcome");
                user.setHight(170);
                user.setWeight(77f);
                dao.addUser(user);
                if (application.getBonded()) {
                    startActivity(new Intent(LoginActivity.this, MainActivity.class));
                } else {
                    startActivity(new Intent(LoginActivity.this, BondActivity.class));
                }
                LoginActivity.this.finish();

                break;
            default:
                break;
        }
    }

    /**
     * 跳转到注册界面
     */
    private void toRegister() {
        // The current mode goes along so the registration screen starts on phone or email to
        // match.
        Intent intent = new Intent(this, RegisterActivity.class);
        intent.putExtra("type", mType);
        startActivity(intent);
    }

    /**
     * 跳转到找回密码界面
     */
    private void toResetPwd() {
        // Passes the same mode extra as toRegister.
        Intent intent = new Intent(this, RetPasswordActivity.class);
        intent.putExtra("type", mType);
        startActivity(intent);
    }

    /**
     * 登录
     */
    public void login(final String account, final String password) {
        // The callbacks chain login, alias, profile and then a delayed navigation; a login error
        // only shows a toast for its error code.
        AC.accountMgr().login(account, password, new PayloadCallback<ACUserInfo>() {
            @Override
            public void error(ACException e) {
                ShowErrorToast.showToast(LoginActivity.this, e.getErrorCode());
            }

            @Override
            public void success(final ACUserInfo user) {
                aliasID = user.getUserId();
                // Alias failure is ignored, and the rest of the success path runs without waiting
                // for this call.
                AC.notificationMgr().addAlias(aliasID, new VoidCallback() {
                    @Override
                    public void error(ACException arg0) {
                    }

                    @Override
                    public void success() {
                        application.editAlias_ID(aliasID);
                        L.i("添加别名成功: " + aliasID + ",别名 ： " + application.getAliasID());
                    }
                });
                // Flags and account are set right after login succeeds and before the profile
                // fetch, so they stay set even if the profile call fails.
                application.editHasLogin(true);
                application.editThridLogin(false);
                application.editAccount(account);
                Intent intent = new Intent(LoginActivity.this, DownLoadDataService.class);

                // The download service starts before the profile is fetched, in parallel with it.
                startService(intent);// 下载数据

                ShowToast.show(LoginActivity.this, getResources().getString(R.string.loginOkay));

                ACMsg fmsg = new ACMsg();
                fmsg.setName("scanFriendInfo");
                fmsg.put("uAccount", nameString);
                // Profile numbers arrive as longs and are narrowed to int for height, sex and age.
                AC.accountMgr().getUserProfile(new PayloadCallback<ACObject>() {
                    @Override
                    public void error(ACException e) {
                        L.e("message " + e.getMessage() + ",error " + e.getErrorCode());
                        ShowErrorToast.showToast(LoginActivity.this, e.getErrorCode());
                    }

                    @Override
                    public void success(ACObject obj) {
                        // A null profile leaves the user on this screen with no navigation.
                        if (obj != null) {
                            entity.setAccount(account);
                            entity.setHight((int) obj.getLong("hight"));
                            long w = obj.getLong("weight");
                            // Weight goes from long to text to float, e.g. 77 becomes "77" and
                            // then 77.0f.
                            float m = Float.parseFloat(String.valueOf(w));
                            entity.setWeight(m);
                            entity.setSex((int) obj.getLong("sex"));
                            entity.setAge((int) obj.getLong("age"));
                            entity.setHeader_url(obj.getString("header_url"));
                            entity.setNickName(user.getName());
                            application.editAccount(account);
                            // The password is kept in the application object together with the
                            // account and the nickname from the login result.
                            application.editAccountPwd(password);
                            application.editNickName(user.getName());
                            // The jump runs two seconds after the profile arrives; onDestroy
                            // removes it if the activity ends first.
                            mHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    Intent intent = new Intent(LoginActivity.this, InputActivity.class);
                                    intent.putExtra("user", entity);
                                    startActivity(intent);
                                    LoginActivity.this.finish();
                                }
                            }, 2000);
                        }
                    }
                });
            }
        });
    }

    @Override
    public void gotoActivity(boolean isHome) {
        // Records this screen as current when the home key listener fires; isHome is not read.
        application.editCurActivity(LoginActivity.class.getName());
    }

    /**
     * The auth-complete message must carry an Object[] whose first element is the Platform; the
     * error and cancel codes only show a toast.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    startActivity(new Intent(LoginActivity.this, MainActivity.class));
                    LoginActivity.this.finish();
                    break;

                case MSG_AUTH_COMPLETE:
                    Toast.makeText(LoginActivity.this, R.string.auth_complete, Toast.LENGTH_SHORT).show();
                    Object[] objs = (Object[]) msg.obj;
                    Platform p = (Platform) objs[0];
                    PlatformDb db = p.getDb();
                    /*
                     * ShareSDK的第三方账号用户icon：db.getUserIcon(); 昵称：db.getUserName();
					 * userId：db.getUserId(); Token：db.getToken();
					 * ExpiresIn：db.getExpiresIn()失效期；
					 */
                    ACThirdPlatform mAcThirdPlatform = null;
                    // Id, token and nickname are read from the platform's stored authorization
                    // data.
                    String user_id = db.getUserId();
                    String user_token = db.getToken();
                    String nickName = db.getUserName();
                    loginWithThirdId(mAcThirdPlatform, user_id, nickName, user_token);
                    break;
                case MSG_AUTH_ERROR:
                    Toast.makeText(LoginActivity.this, R.string.auth_error, Toast.LENGTH_SHORT).show();
                    break;
                case MSG_AUTH_CANCEL:
                    Toast.makeText(LoginActivity.this, R.string.auth_cancel, Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;
            }
        }
    };

    private void loginWithThirdId(ACThirdPlatform platform, final String user_account, final String nickName, final String token) {
        // Open-id login uses the platform user id as the account; on error nothing is shown.
        AC.accountMgr().loginWithOpenId(platform, user_account, token, new PayloadCallback<ACUserInfo>() {
            @Override
            public void error(ACException e) {

            }

            @Override
            public void success(ACUserInfo userInfo) {
                L.e(LoginActivity.class.getSimpleName() + ">>>>loginWithThirdId success" + userInfo.getUserId() + "," + userInfo.getName());
                // Sport, sleep, clock and rate records are requested for the open-id account, in
                // that call order, before the screen changes.
                mDownloadManager = new DownloadDataManager(user_account, LoginActivity.this);
                mDownloadManager.downloadSport();
                mDownloadManager.downloadSleep();
                mDownloadManager.downloadClock();
                mDownloadManager.downloadRate();
                Intent intent = new Intent(LoginActivity.this, InputActivity.class);
                // InputActivity gets the nickname and account as separate extras here, not a
                // UserEntity as in the password login.
                intent.putExtra("nickName", nickName);
                intent.putExtra("user_account", user_account);
                application.editAccount(user_account);
                application.editNickName(nickName);
                // Marks the session as a third-party login; the password login sets this flag to
                // false.
                application.editThridLogin(true);
                startActivity(intent);
                LoginActivity.this.finish();
            }
        });
    }

    /**
     * Each resource entry must look like name*number, e.g. a name, then "*", then its code,
     * because index 1 is read unconditionally.
     */
    private void initCountryList() {
        // 获取所有的国家名字
        String[] countryList = getResources().getStringArray(R.array.country_code_list);
        int length = countryList.length;
        for (int i = 0; i < length; i++) {
            String[] country = countryList[i].split("\\*");
            String countryName = country[0];
            String countryNumber = country[1];
            // The sort key comes from the name via getSelling; it is used both for ordering and
            // for the first letter.
            String countrySortKey = characterParserUtil.getSelling(countryName);
            CountrySortModel countrySortModel = new CountrySortModel(countryName, countryNumber, countrySortKey);
            String sortLetter = countryChangeUtil.getSortLetterBySortKey(countrySortKey);
            // When the key yields no letter, the raw country name is tried instead.
            if (sortLetter == null) {
                sortLetter = countryChangeUtil.getSortLetterBySortKey(countryName);
            }
            countrySortModel.sortLetters = sortLetter;
            mAllCountryList.add(countrySortModel);
        }

    }

    /**
     * Request code 12 here pairs with the case in onActivityResult.
     */
    private void setListener() {
        rl_choose_country.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(LoginActivity.this, CountryActivity.class);
                startActivityForResult(intent, 12);
            }
        });
        edt_country_code.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Saved on every edit so an emptied field can be refilled with its last text.
                beforText = s.toString();
            }

            @Override
            public void afterTextChanged(Editable s) {
                String contentString = edt_country_code.getText().toString();
                L.v("contentString = " + contentString);
                CharSequence contentSeq = edt_country_code.getText();
                // Two or more characters, e.g. "+8", trigger a search; every match's name is
                // shown, joined by single spaces.
                if (contentString.length() > 1) {
                    List<CountrySortModel> fileterList = countryChangeUtil.search(contentString, mAllCountryList);
                    if (fileterList.size() > 0) {
                        StringBuffer country_name = new StringBuffer();
                        for (int i = 0; i < fileterList.size(); i++) {
                            country_name.append(fileterList.get(i).countryName);
                            if (i != (fileterList.size() - 1)) {
                                country_name.append(" ");
                            }
                        }
                        tv_country_name.setText(country_name.toString());
                    } else {
                        tv_country_name.setText(getResources().getString(R.string.country_code_not_exist));
                    }
                } else if (contentString.length() == 0) {
                    edt_country_code.setText(beforText);
                    tv_country_name.setText(getResources().getString(R.string.select_from_list));
                } else if (contentString.length() == 1 && contentString.equals("+")) {
                    tv_country_name.setText(getResources().getString(R.string.select_from_list));
                }

                // Keeps the cursor at the end after the restore above or any other change.
                if (contentSeq instanceof Spannable) {
                    Spannable spanText = (Spannable) contentSeq;
                    Selection.setSelection(spanText, contentSeq.length());
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) { // requestCode是对应startActivityForResult的请求码，resultCode是返回请求码
        // 确定返回码是正确的
        switch (requestCode) {
            // Only the country picker result is handled; other codes go straight to the
            // superclass.
            case 12:
                if (resultCode == RESULT_OK) {
                    // A RESULT_OK from the picker is expected to carry extras with countryName and
                    // countryNumber; the number keeps its "+".
                    Bundle bundle = data.getExtras();
                    String countryName = bundle.getString("countryName");
                    String countryNumber = bundle.getString("countryNumber");
                    country_code = countryNumber.replace("+", "");
                    application.editSelectCountryNum(country_code);
                    // This setText runs the watcher too; the picked name set on the next line then
                    // overrides whatever the watcher chose.
                    edt_country_code.setText(countryNumber);
                    tv_country_name.setText(countryName);
                }
                break;
            default:
                break;
        }

        super.onActivityResult(requestCode, resultCode, data);
    }
}
