/*
 * Registers a new account by phone number (mType 1) or by email (any other type, default 2) and
 * then logs straight into it. The user first asks for a verification code; sendVerifyCode picks
 * the code type from the account kind and the device's region. The register button checks the
 * passwords and the network, asks whether the account already exists, registers, then logs in.
 * Login saves account state in the application, adds a push alias, fetches the profile into a
 * UserEntity and two seconds later opens InputActivity with it. For phone accounts the country
 * code field is matched against a country list built from a string array as the user types.
 */
package com.belmetro.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.bradalin.cloudservice.AC;
import com.bradalin.cloudservice.PayloadCallback;
import com.bradalin.cloudservice.VoidCallback;
import com.bradalin.service.ACAccountMgr;
import com.bradalin.service.ACException;
import com.bradalin.service.ACMsg;
import com.bradalin.service.ACObject;
import com.bradalin.service.ACUserInfo;
import com.brinomex.utils.L;
import com.belmetro.BaseActivity;
import com.belmetro.DownLoadDataService;
import com.belmetro.HomeKeyListener;
import com.belmetro.country.CharacterParserUtil;
import com.belmetro.country.CountryActivity;
import com.belmetro.country.CountrySortModel;
import com.belmetro.country.GetCountryNameSort;
import com.belmetro.db.SmaDao;
import com.belmetro.db.entity.UserEntity;
import com.belmetro.tools.NetWorkHelper;
import com.belmetro.tools.ShowErrorToast;
import com.belmetro.tools.ShowToast;
import com.belmetro.watch.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 注册页面
 */
public class RegisterActivity extends BaseActivity implements Handler.Callback,
		HomeKeyListener, PayloadCallback<ACMsg> {

	private EditText edt_account, edt_verify, edt_pwd, edt_pwd2,
			edt_country_code;
	private String client_id;
	private SmaDao dao;
	private SharedPreferences preferences;
	private String mAccount = "";
	private String mPwd = "";
	private String mPwd2 = "";
	private String mCountryCode = "";
	private String mVerifyCode = "";
	private UserEntity user = new UserEntity();
	private ACAccountMgr accountMgr;
	/**
	 * Read from the intent extra "type" in init; code branches only on 1, so every other value is
	 * treated as email.
	 */
	private int mType;// 1手机 2邮箱

	private GetCountryNameSort countryChangeUtil;
	private CharacterParserUtil characterParserUtil;
	private TextView tv_country_name;
	/**
	 * Text of the country code field before each edit, written back when the user deletes the
	 * field to empty.
	 */
	private String beforText = null;

	private List<CountrySortModel> mAllCountryList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register_layout);

		init();
		initView();
	}

	/**
	 * initCountryList must come after characterParserUtil and countryChangeUtil are created,
	 * because it calls both.
	 */
	private void init() {
		client_id = application.getClientID();
		dao = new SmaDao(this);
		preferences = application.getSharedPreferences("sma", Context.MODE_PRIVATE);
		accountMgr = AC.accountMgr();
		mType = getIntent().getIntExtra("type", 2);

		mAllCountryList = new ArrayList<CountrySortModel>();
		countryChangeUtil = new GetCountryNameSort();
		characterParserUtil = new CharacterParserUtil();
		initCountryList();
	}

	private void initView() {
		tv_country_name = (TextView) findViewById(R.id.tv_chosed_country);
		edt_country_code = (EditText) findViewById(R.id.tv_country_code);
		edt_account = (EditText) findViewById(R.id.et_usertel);
		edt_pwd = (EditText) findViewById(R.id.et_password);
		edt_pwd2 = (EditText) findViewById(R.id.et_password2);
		edt_verify = (EditText) findViewById(R.id.vercode);

		initListener();
		// For phone accounts the code field is prefilled from the last saved country number with a
		// "+" in front, or with "+86" when none is saved; for email the country row is hidden and
		// the field is disabled.
		if (mType == 1) {
			edt_account.setHint(R.string.input_phonenum);
			mCountryCode = application.getSelectCountryNum();
			if (mCountryCode != null && !"".equals(mCountryCode)) {
				edt_country_code.setText("+" + mCountryCode);
			} else {
				edt_country_code.setText("+86");
			}
		} else {
			edt_account.setHint(R.string.input_email);
			findViewById(R.id.rl_country).setVisibility(View.GONE);
			edt_country_code.setText(R.string.email);
			edt_country_code.setEnabled(false);
		}
	}

	/**
	 * 注册页面的控件监听
	 */
	private void initListener() {
		findViewById(R.id.back_btn).setOnClickListener(this);
		findViewById(R.id.vercode_btn).setOnClickListener(this);
		findViewById(R.id.register_btn).setOnClickListener(this);

		findViewById(R.id.rl_country).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						intent.setClass(RegisterActivity.this,
								CountryActivity.class);
						startActivityForResult(intent, 12);
					}
				});

		edt_country_code.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				// Captured on every edit, including the one made by the restore below.
				beforText = s.toString();
			}

			@Override
			public void afterTextChanged(Editable s) {

				String contentString = edt_country_code.getText().toString();
				L.v("contentString = " + contentString);
				CharSequence contentSeq = edt_country_code.getText();

				// Two or more characters, such as "+4", are searched against the country list; all
				// matching names are shown joined by single spaces, or a not-found string when
				// nothing matches.
				if (contentString.length() > 1) {
					List<CountrySortModel> fileterList = countryChangeUtil
							.search(contentString, mAllCountryList);
					if (fileterList.size() > 0) {
						StringBuffer country_name = new StringBuffer();
						for (int i = 0; i < fileterList.size(); i++) {
							country_name.append(fileterList.get(i).countryName);
							if (i != fileterList.size() - 1)
								country_name.append(" ");
						}

						tv_country_name.setText(country_name.toString());
					} else {
						tv_country_name.setText(getResources().getString(
								R.string.country_code_not_exist));
					}
				} else if (contentString.length() == 0) {
					// Emptying the field puts the previous text back, so it does not stay empty;
					// this setText runs the watcher again with the restored text.
					edt_country_code.setText(beforText);
					tv_country_name.setText(getResources().getString(
							R.string.select_from_list));
				} else if (contentString.length() == 1
						&& contentString.equals("+")) {
					tv_country_name.setText(getResources().getString(
							R.string.select_from_list));
				}

				// Keeps the cursor at the end after every change, including after a restore.
				if (contentSeq instanceof Spannable) {
					Spannable spannable = (Spannable) contentSeq;
					Selection.setSelection(spannable, contentSeq.length());
				}
			}
		});
	}

	
	/*************************************************
	 *************************************************
	 ****************点击事件 *************************
	 *************************************************
	 *************************************************
	 */
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		mHandler.removeCallbacksAndMessages(null);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			application.editCurActivity("");
			break;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			finish();
			break;
		
		//发送验证码按钮
		case R.id.vercode_btn:
			mAccount = edt_account.getText().toString().trim();
			// A phone account outside +86 becomes the code with "+" replaced by "00" plus the
			// number: "+44" and "7700" give "00447700"; with "+86" only the number is used.
			if (mType == 1) {
				String num = edt_country_code.getText().toString().trim();
				if (!num.equals("+86")) {
					mAccount = num.replace("+", "00")
							+ edt_account.getText().toString().trim();
				}
			}
			
			//向服务器发送申请验证码的请求
			sendVerifyCode(mAccount);
			break;
			
		//注册按钮
		case R.id.register_btn:
			mAccount = edt_account.getText().toString().trim();
			if (mType == 1) {
				String selectCountryNum = edt_country_code.getText().toString()
						.trim();
				if (!selectCountryNum.equals("+86")) {
					mAccount = selectCountryNum.replace("+", "00")
							+ edt_account.getText().toString().trim();
				}
				// Saves the code without its "+", e.g. "44", which initView reads back to prefill
				// the field next time.
				application.editSelectCountryNum(selectCountryNum.replace("+",
						""));
			}
			mPwd = edt_pwd.getText().toString().trim();
			mPwd2 = edt_pwd2.getText().toString().trim();
			mVerifyCode = edt_verify.getText().toString().trim();
			user.setAccount(mAccount);
			user.setClient_id(client_id);
			// An empty first password shows a prompt; an empty confirmation fails the equality
			// check below instead.
			if (!"".equals(mPwd) && mPwd != null && mPwd2 != null) {

				if (!mPwd.equals(mPwd2)) {
					Toast.makeText(this, R.string.pwd_is_same,
							Toast.LENGTH_SHORT).show();
					break;
				}
				
				//判断网络状态
				if (!NetWorkHelper.isNetworkAvailable(this)) {
					Toast.makeText(this, R.string.login_http_error,
							Toast.LENGTH_SHORT).show();
					break;
				}
				
				// Registration only starts when the server reports the account does not exist; a
				// phone account is passed as the phone argument and an email account as the email
				// argument, with an empty name.
				AC.accountMgr().checkExist(mAccount, new PayloadCallback<Boolean>() {

					@Override
					public void success(Boolean isExist) {
						if (isExist) {
							Toast.makeText(
									context,
									getResources().getString(
											R.string.register_fail_exist),
									Toast.LENGTH_LONG).show();
						} else {
							// 注册
							if (mType == 1) {
								register("", mAccount, mPwd, "", mVerifyCode);
							} else {
								register(mAccount, "", mPwd, "", mVerifyCode);
							}
						}
					}

					@Override
					public void error(ACException e) {
						// 检查账号是否存在失败
						ShowErrorToast.showToast(RegisterActivity.this,
								e.getErrorCode());
					}
				});
			} else {
				Toast.makeText(this, R.string.input_newpsd, Toast.LENGTH_SHORT)
						.show();
			}
			break;

		default:
			break;
		}
	}

	
	/***********************************
	***********************************
	***************网络请求*************
	***********************************
	***********************************
	*/
	
	/**
	 * 调用AccountMgr进行注册
	 */
	public void register(String email, String phone, String pwd, String name,
			String vcode) {

		// 调用AccountMgr进行注册
		accountMgr.register(email, phone, pwd, name, vcode,
				new PayloadCallback<ACUserInfo>() {
					@Override
					public void success(ACUserInfo userInfo) {
						Toast.makeText(
								RegisterActivity.this,
								getResources().getString(
										R.string.register_success),
								Toast.LENGTH_SHORT).show();
						if (!TextUtils.isEmpty(mAccount)
								&& !TextUtils.isEmpty(mPwd)) {

							// 判断能否联网
							if (NetWorkHelper.isNetworkAvailable(RegisterActivity.this)) {
							    // removeAlias is sent with the stored alias ID and login starts at
							    // once, without waiting for its result.
							    AC.notificationMgr().removeAlias(application.getAliasID(), callback);
								login(mAccount, mPwd);
							} else
								Toast.makeText(RegisterActivity.this,
										R.string.login_http_error,
										Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(RegisterActivity.this,
									R.string.login_null, Toast.LENGTH_SHORT)
									.show();
						}
					}

					@Override
					public void error(ACException e) {
						ShowErrorToast.showToast(RegisterActivity.this,
								e.getErrorCode());
					}
				});
	}

	/**
	 * Set from the logged-in user's ID in login just before addAlias, and saved to the application
	 * by callback only when that call succeeds.
	 */
	private long aliasID;
	private VoidCallback callback = new VoidCallback() {
		@Override
		public void error(ACException e) {
		}
		
		@Override
		public void success() {
			application.editAlias_ID(aliasID);
			L.i("成功添加别名: " + aliasID + "/-----" +"别名 ： " + application.getAliasID());
		}
	};
	
		/**
		 * 调用AccountMgr进行登录
		 */
	private UserEntity entity = new UserEntity();
    /**
     * Called after a successful registration with the same account and password; on failure it
     * opens LoginActivity and closes this screen, since the account already exists by then.
     */
    public void login(final String account, final String password) {
		
    	AC.accountMgr().login(account, password,
				new PayloadCallback<ACUserInfo>() {
					
					@Override
					public void error(ACException e) {
						startActivity(new Intent(RegisterActivity.this, LoginActivity.class));
						finish();
						ShowErrorToast.showToast(RegisterActivity.this,
								e.getErrorCode());
					}

					@Override
					public void success(final ACUserInfo user) {
						application.editAccount(account);
						startService(new Intent(RegisterActivity.this,
								DownLoadDataService.class));

						ShowToast.show(RegisterActivity.this, getResources()
								.getString(R.string.loginOkay));

						ACMsg fmsg = new ACMsg();
						fmsg.setName("scanFriendInfo");
						fmsg.put("uAccount", account);

						// Marks the user as logged in before the profile is fetched, so this holds
						// even if getUserProfile fails.
						aliasID = user.getUserId();
						application.editHasLogin(true);
						
						//给服务器唯一标识
						AC.notificationMgr().addAlias(aliasID, callback);

						// 获取个人信息
						AC.accountMgr().getUserProfile(
								new PayloadCallback<ACObject>() {

									@Override
									public void error(ACException e) {
										Log.e("kmr", "error "
												+ e.getErrorCode()
												+ "/message " + e.getMessage());
										ShowErrorToast.showToast(RegisterActivity.this,
												e.getErrorCode());
									}

									@Override
									public void success(ACObject obj) {
										if (obj != null) {
											entity.setAccount(account);
											entity.setHight((int) obj
													.getLong("hight"));
											
											// The weight arrives as a long and becomes a float by
											// parsing its text, so 65 becomes 65.0.
											long w = obj.getLong("weight");
											float m = Float.parseFloat(String.valueOf(w));
											
											entity.setWeight(m);
											entity.setSex((int) obj.getLong("sex"));
											entity.setAge((int) obj.getLong("age"));
											entity.setHeader_url(obj.getString("header_url"));
											entity.setNickName(user.getName());
											application.editAccount(account);
											application.editAccountPwd(password);
											application.editNickName(user.getName());

											// Opens InputActivity with the filled entity after
											// 2000 ms and closes this screen; onDestroy removes
											// this runnable if the activity is destroyed first.
											mHandler.postDelayed(new Runnable() {
														@Override
														public void run() {
															Intent inputIntent = new Intent(
																	RegisterActivity.this,
																	InputActivity.class);
															inputIntent
																	.putExtra(
																			"user",
																			entity);
															startActivity(inputIntent);
															RegisterActivity.this.finish();
														}
													}, 2000);
										}
									}
								});
						// Runs right after getUserProfile is issued, not after its result arrives.
						application.editThridLogin(false);
					}
				});
	}
    
	private void localRegister(UserEntity user) {
		dao.addUser(user);
	}

	@Override
	public void gotoActivity(boolean isTop) {
		application.editCurActivity(RegisterActivity.class.getName());
	}

	/**
	 * 调用AccountMgr发送短信接口（调接口申请验证码）
	 * 
	 * @param account
	 */
	public void sendVerifyCode(String account) {
		// 验证码类型按账号类型和系统地区选择
		int tem;
		// Phone accounts get type 1 on a device whose locale country is "CN" and 0 elsewhere;
		// email accounts get 4 and 3. An email account on a device set to "US" sends 3.
		if (mType == 1) {
			if (getResources().getConfiguration().locale.getCountry().equals(
					"CN"))
				tem = 1;
			else
				tem = 0;
		} else {
			if (getResources().getConfiguration().locale.getCountry().equals(
					"CN"))
				tem = 4;
			else
				tem = 3;
		}
		L.i(account + "," + mType + "," + tem);
		
		accountMgr.sendVerifyCode(account, tem, new VoidCallback() {

			@Override
			public void success() {
				// 发送成功
				Toast.makeText(
						RegisterActivity.this,
						getResources().getString(R.string.send_code),
						Toast.LENGTH_SHORT).show();
				// The code field is made editable only once a code has been sent.
				edt_verify.setFocusable(true);
				edt_verify.setEnabled(true);
			}

			@Override
			public void error(ACException e) {
				// 发送验证码失败
				Toast.makeText(
						RegisterActivity.this,
						getResources().getString(R.string.get_vercode_fail),
						Toast.LENGTH_SHORT).show();
			}
		});
	}

	@Override
	public void error(ACException error) {
		Log.i("kmr", error.getMessage().toString());
	}

	/**
	 * The activity's own PayloadCallback result: saves user, which by now holds only the account
	 * and client id set on the register click, to the local database and closes the screen.
	 */
	@Override
	public void success(ACMsg msg) {
		localRegister(user);
		finish();
	}

	/**
	 * Each array entry must hold a "*" separator, because country[1] is read for every entry; text
	 * before it is the name and text after it is the number.
	 */
	private void initCountryList() {
		String[] countryList = getResources().getStringArray(
				R.array.country_code_list);
		int length = countryList.length;
		for (int i = 0; i < length; i++) {
			String[] country = countryList[i].split("\\*");
			String countryName = country[0];
			String countryNumber = country[1];
			String countrySortKey = characterParserUtil.getSelling(countryName);

			CountrySortModel countrySortModel = new CountrySortModel(
					countryName, countryNumber, countrySortKey);
			String sortLetter = countryChangeUtil
					.getSortLetterBySortKey(countrySortKey);
			// When no sort letter comes from the sort key, the raw country name is tried instead.
			if (sortLetter == null)
				sortLetter = countryChangeUtil
						.getSortLetterBySortKey(countryName);

			countrySortModel.sortLetters = sortLetter;
			mAllCountryList.add(countrySortModel);

		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		// 12 is the request code used by the country row's listener; the returned number is
		// expected to start with "+".
		case 12:
			if (resultCode == RESULT_OK) {
				Bundle bundle = data.getExtras();
				String countryName = bundle.getString("countryName");
				String countryNumber = bundle.getString("countryNumber");
				// "+44" gives mCountryCode "0044", saves "44" in the application and shows "+44"
				// in the field, which also runs the text watcher lookup.
				mCountryCode = countryNumber.replace("+", "00");

				application.editSelectCountryNum(countryNumber.replace("+", ""));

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
