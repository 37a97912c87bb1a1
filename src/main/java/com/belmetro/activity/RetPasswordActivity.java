/*
 * Lets a user reset a password by phone number or email, asking first for a verification code and
 * then submitting the account, the new password twice and the code. The "type" extra from the
 * caller picks the mode. In phone mode the account string is the typed number with the country
 * code in front, "+" turned into "00", except for +86. A text watcher keeps the country code field
 * and its name label in step by searching a country list built once in init, and the picker
 * screen's result fills both. The account manager's callbacks report each outcome by toast, and a
 * successful reset closes the screen.
 */
package com.belmetro.activity;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.bradalin.cloudservice.AC;
import com.bradalin.cloudservice.PayloadCallback;
import com.bradalin.cloudservice.VoidCallback;
import com.bradalin.service.ACAccountMgr;
import com.bradalin.service.ACException;
import com.bradalin.service.ACUserInfo;
import com.brinomex.utils.L;
import com.belmetro.BaseActivity;
import com.belmetro.HomeKeyEventReceiver;
import com.belmetro.HomeKeyListener;
import com.belmetro.country.CharacterParserUtil;
import com.belmetro.country.CountryActivity;
import com.belmetro.country.CountrySortModel;
import com.belmetro.country.GetCountryNameSort;
import com.belmetro.db.entity.UserEntity;
import com.belmetro.tools.NetWorkHelper;
import com.belmetro.tools.ShowErrorToast;
import com.belmetro.watch.R;

import java.util.ArrayList;
import java.util.List;

public class RetPasswordActivity extends BaseActivity implements Handler.Callback,HomeKeyListener{
	
	private TextView tv_country_name;
	private EditText edt_country_code;
	private EditText edt_account;
	private EditText edt_pwd;
	private EditText edt_pwd2;
	private EditText edt_verify;
	/**
	 * Holds the field's text from just before each edit; afterTextChanged puts it back when the
	 * field is emptied, so the field cannot stay blank.
	 */
	private String beforText = null;//记录更改前的国家码文本
	private String mAccount = "";
	private String mPwd = "";
	private String mPwd2 = "";
	private String mCountryCode = "";
	private String mVerifyCode = "";
	private ACAccountMgr accountMgr;
	private int mType; //手机注册还是邮箱注册,1手机,2邮箱
	private String client_id;
	private UserEntity user = new UserEntity();
	private HomeKeyEventReceiver homeKeyListener;
	private List<CountrySortModel> mAllCountryList;// 国家码和国家名
	private GetCountryNameSort countryChangeUtil;// 根据输入的国家码，查找国家名和对应的首字母
	private CharacterParserUtil characterParserUtil;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.resetpassord_layout);
		
		init();
		initView();
	}

	private void init() {
		client_id  = application.getClientID();
		homeKeyListener = new HomeKeyEventReceiver(this);
		// Registered here and unregistered in onDestroy, so the two calls must stay paired over
		// the activity's life.
		registerReceiver(homeKeyListener, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
		accountMgr = AC.accountMgr();
		// A missing extra gives 2, so the screen falls back to email mode.
		mType = getIntent().getIntExtra("type", 2);
		
		mAllCountryList = new ArrayList<CountrySortModel>();
		countryChangeUtil = new GetCountryNameSort();
		characterParserUtil = new CharacterParserUtil();
		// Must run after countryChangeUtil and characterParserUtil exist, since it uses both, and
		// before initView attaches the watcher that searches this list.
		initCountryList();
		
	}
	
	private void initView() {
		
		tv_country_name = (TextView) findViewById(R.id.tv_chosed_country);
		edt_country_code = (EditText) findViewById(R.id.tv_country_code);
		edt_account = (EditText) findViewById(R.id.et_usertel);
		edt_pwd = (EditText) findViewById(R.id.et_password);
		edt_pwd2 = (EditText) findViewById(R.id.et_password2);
		edt_verify = (EditText) findViewById(R.id.vercode);
		
		// The watcher is attached before the setText calls below, so those first texts pass
		// through it and the country name label is filled at start in phone mode.
		initListener();
		if(mType == 1){
			//手机号注册
			edt_account.setHint(R.string.input_phonenum);
			mCountryCode = application.getSelectCountryNum();
			if(mCountryCode == null || "".equals(mCountryCode)){
				// With no saved code the field starts at +86, the one code sent without a prefix.
				edt_country_code.setText("+86");
			}else{
				edt_country_code.setText("+" + mCountryCode);
			}
			
		}else{
			//邮箱注册，隐藏国家码
			edt_account.setHint(R.string.input_email);
			findViewById(R.id.rl_country).setVisibility(View.GONE);
			// With the country row hidden, the field only holds a label and is disabled so it
			// cannot be edited.
			edt_country_code.setText(R.string.email);
			edt_country_code.setEnabled(false);
		}
		
	}
	
	private void initListener(){
		findViewById(R.id.back_btn).setOnClickListener(this);
		findViewById(R.id.vercode_btn).setOnClickListener(this);
		findViewById(R.id.submit_btn).setOnClickListener(this);
		
		findViewById(R.id.rl_country).setOnClickListener(new View.OnClickListener() {// 选择国家
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(RetPasswordActivity.this, CountryActivity.class);
				// Request code 12 is the case that onActivityResult handles.
				startActivityForResult(intent, 12);

			}
		});
		//国家码发生变化
		edt_country_code.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				beforText = s.toString();
			}
			@Override
			public void afterTextChanged(Editable s) {
				final String contentString = edt_country_code.getText().toString();
				L.v("contentString = " + contentString);
				Editable key_text = edt_country_code.getText();
				// Two or more characters, e.g. "+44", search the list; every matching name is
				// joined with spaces, or a not-found message is shown.
				if (contentString.length() > 1) {
					List<CountrySortModel> fileterList = countryChangeUtil.search(contentString, mAllCountryList);
					if (fileterList.size() > 0) {
						StringBuffer country_name = new StringBuffer();
						for (int i = 0; i < fileterList.size(); i++) {
							country_name.append(fileterList.get(i).countryName);
							if (i != fileterList.size() - 1)
								country_name.append(" ");
						}
						tv_country_name.setText(country_name.toString());
					} else {
						tv_country_name.setText(getResources().getString(R.string.country_code_not_exist));
					}
				} else if (contentString.length() == 0) {
					// Restoring the old text re-enters this watcher and labels the restored code,
					// but the next line runs after that nested pass and leaves the list prompt
					// showing.
					edt_country_code.setText(beforText);
					tv_country_name.setText(getResources().getString(R.string.select_from_list));
				} else if (contentString.length() == 1 && contentString.equals("+")) {
					tv_country_name.setText(getResources().getString(R.string.select_from_list));

				}
				// setText puts the cursor at the start, so each pass moves it to the end of the
				// text.
				if (key_text instanceof Spannable) {
					Spannable spanText = (Spannable) key_text;
					Selection.setSelection(spanText, key_text.length());
				}
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(homeKeyListener);
		application.editCurActivity("");
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			finish();
			break;
		case R.id.submit_btn :
			
			mAccount = edt_account.getText().toString().trim();
			if(mType == 1){
				String selectCountryNum = edt_country_code.getText().toString().trim();
				if(!selectCountryNum.equals("+86")){
					// For +86 the bare number is sent; any other code becomes a "00" prefix, e.g.
					// "+44" and "7700" give "00447700".
					mAccount = selectCountryNum.replace("+","00")+edt_account.getText().toString().trim();
				}
				// Saved without "+", the form that initView reads back and shows with "+" added.
				application.editSelectCountryNum(selectCountryNum.replace("+",""));
			}
			
			mPwd = edt_pwd.getText().toString().trim();
			mPwd2 = edt_pwd2.getText().toString().trim();
			mVerifyCode = edt_verify.getText().toString().trim();
			
			user.setAccount(mAccount);
			user.setClient_id(client_id);
			// Checks run in order: empty password, then mismatch, then network; a reset is
			// requested only when all three pass.
			if(mPwd.equals("") || mPwd == null || mPwd2 == null){
                Toast.makeText(this, R.string.input_newpsd, Toast.LENGTH_SHORT).show();
            }else if(!mPwd.equals(mPwd2)){
                Toast.makeText(this, R.string.pwd_is_same, Toast.LENGTH_SHORT).show();
            }else{
            	
            	boolean isNetWorkAvailable = NetWorkHelper.isNetworkAvailable(RetPasswordActivity.this);
    			if (isNetWorkAvailable == false) {
    				Toast.makeText(RetPasswordActivity.this,R.string.login_http_error,Toast.LENGTH_SHORT).show();
    			}else{
    				ModifyPassword(mAccount,mPwd,mVerifyCode);
    			}
                
            }
			break;
		case R.id.vercode_btn :
			
			mAccount = edt_account.getText().toString().trim();
			if (mType == 1) {
				String num = edt_country_code.getText().toString().trim();
				if(!num.equals("+86")) {
					// Built the same way as on submit, so the code is requested for the same
					// account string that the reset will send.
					mAccount = num.replace("+","00")+edt_account.getText().toString().trim();
				}
			}
			sendVerifyCode(mAccount);
			break;
		default :
			break;
		}
	}
	
	/**
	 * 重设密码
	 *
	 * @param userName
	 * @param password
	 * @param verifyCode
	 */
	private void ModifyPassword(String userName, String password,String verifyCode) {
		
		// On success a toast shows and the screen ends; on failure the form stays open and the
		// message is picked by error code.
		AC.accountMgr().resetPassword(userName, password,verifyCode, new PayloadCallback<ACUserInfo>() {
			@Override
			public void success(ACUserInfo user) {
				// reset成功
				Toast.makeText(context, getResources().getString(R.string.modify_success), Toast.LENGTH_LONG).show();
				finish();
			};

			@Override
			public void error(ACException e) {
				// reset密码失败
				ShowErrorToast.showToast(RetPasswordActivity.this,e.getErrorCode());
			};
		});
	}

	@Override
	public void gotoActivity(boolean isTop) {
		// Marks this screen as the current one; onDestroy sets it back to an empty string.
		application.editCurActivity(RetPasswordActivity.class.getName());
	}
	
	/*
	 * 发送验证码，类型由注册方式（手机/邮箱）和系统地区决定
	 */
	public void sendVerifyCode(String account){
		// The code type depends on the mode and on whether the locale's country is CN: phone gives
		// 1 there and 0 elsewhere, email gives 4 there and 3 elsewhere.
		int tem = 0;
		if (mType == 1) {
			if (getResources().getConfiguration().locale.getCountry().equals("CN")) {
				tem = 1;
			} else {
				tem = 0;
			}
		} else {
			if (getResources().getConfiguration().locale.getCountry().equals("CN")) {
				tem = 4;
			} else {
				tem = 3;
			}
		}
		L.i(account+","+ mType +","+tem);
		accountMgr.sendVerifyCode(account, tem, new VoidCallback() {
			@Override
			public void success() {
				L.i("success");
				Toast.makeText(RetPasswordActivity.this, getResources().getString(R.string.send_code), Toast.LENGTH_SHORT).show();
				// The code field becomes usable only after a code has been sent.
				edt_verify.setFocusable(true);
				edt_verify.setEnabled(true);
			}
			@Override
			public void error(ACException exception) {
				L.i("error");
				Toast.makeText(RetPasswordActivity.this, getResources().getString(R.string.get_vercode_fail), Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	
	/**
	 * 初始化国家列表
	 */
	private void initCountryList() {
		String[] countryList = getResources().getStringArray(R.array.country_code_list);
		for (int i = 0, length = countryList.length; i < length; i++) {
			// Each entry is read as a name, then a number, split on "*".
			String country[] = countryList[i].split("\\*");
			String countryName = country[0];
			String countryNumber = country[1];
			String countrySortKey = characterParserUtil.getSelling(countryName);
			CountrySortModel countrySortModel = new CountrySortModel(countryName, countryNumber, countrySortKey);
			String sortLetter = countryChangeUtil.getSortLetterBySortKey(countrySortKey);
			// When the sort key yields no letter, the raw country name is tried instead.
			if (sortLetter == null) {
				sortLetter = countryChangeUtil.getSortLetterBySortKey(countryName);
			}
			countrySortModel.sortLetters = sortLetter;
			mAllCountryList.add(countrySortModel);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 12:
			if (resultCode == RESULT_OK) {
				Bundle bundle = data.getExtras();
				String countryName = bundle.getString("countryName");
				String countryNumber = bundle.getString("countryNumber");
				// Kept here in "00" form, while the application keeps it without "+".
				mCountryCode = countryNumber.replace("+","00");
				application.editSelectCountryNum(countryNumber.replace("+",""));
				// This setText runs the watcher, which sets its own label; the next line then
				// replaces that label with the picked name, so the two must stay in this order.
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
