/*
 * Lets a logged-in user ask to pair with a friend by account, entered as a country calling code
 * plus a number. onCreate reads the user's details from the application and builds a sortable
 * country list from a string array; the code field's TextWatcher looks up the typed code in that
 * list to show the country name, and CountryActivity can fill the code instead through
 * onActivityResult. The pair button builds the friend account and sends an "askFriend" message
 * through SendMsgManager, whose reply is shown as a toast. When the friend accepts, a
 * "FriendAskActionString" broadcast, listened for only while the screen is resumed, saves the
 * friend and opens PairedActivity.
 */
package com.belmetro.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannedString;
import android.text.TextWatcher;
import android.text.style.AbsoluteSizeSpan;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bradalin.cloudservice.PayloadCallback;
import com.bradalin.service.ACException;
import com.bradalin.service.ACMsg;
import com.belmetro.BaseActivity;
import com.belmetro.ablecloud.SendMsgManager;
import com.belmetro.country.CharacterParserUtil;
import com.belmetro.country.CountryActivity;
import com.belmetro.country.CountrySortModel;
import com.belmetro.country.GetCountryNameSort;
import com.belmetro.watch.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 配对的界面
 */
public class PairActivity extends BaseActivity {

	private ImageView pairView, back_btn;
	private EditText editText_countryNum;
	private TextView tv_countryName;
	private Button pair_btn;
	private EditText clientAccount;
	// 用户与好友的信息
	private String client_id, nickName, userAccount, account_v;
	/**
	 * Read once in onCreate; logging in while this screen stays open is not seen until it is
	 * recreated.
	 */
	private boolean hasLogin = false;
	// 向服务器发送消息的管理类
	SendMsgManager manager;
	IntentFilter filter;

	// 国家信息对象
	private List<CountrySortModel> mAllCountryList;
	private LinearLayout linear_choseCountry;

	// 国家排序与按编号搜索的工具
	private GetCountryNameSort countryChangeUtil = null;
	private CharacterParserUtil characterParserUtil;

	/**
	 * Field text just before the latest edit, kept by beforeTextChanged so afterTextChanged can
	 * put it back when the field is emptied.
	 */
	private String beforText = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pair_layout);
		userAccount = application.getAccount();
		nickName = application.getNickName();
		client_id = application.getClientID();
		manager = SendMsgManager.getSendSerivceIntance();
		hasLogin = application.getHasLogin();
		initUI();
		setListener();
		initCountryList();
	}

	public void initUI() {
		clientAccount = (EditText)findViewById(R.id.client_id);
		// The hint gets an absolute size of 12 dp (the true flag) over its whole length,
		// independent of the field's text size.
		SpannableString span=new SpannableString(getResources().getString(R.string.input_account));  
		AbsoluteSizeSpan abs=new AbsoluteSizeSpan(12,true);  
		span.setSpan(abs, 0, span.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);  
		clientAccount.setHint(new SpannedString(span));
		
		pair_btn = (Button) findViewById(R.id.pair_btn);
		pair_btn.setOnClickListener(this);
		back_btn = (ImageView) findViewById(R.id.back_btn);
		back_btn.setOnClickListener(this);
		pairView = (ImageView) findViewById(R.id.pair_ainmation);
		pairView.setBackgroundResource(R.anim.pair_animation);
		AnimationDrawable aniDrawable = (AnimationDrawable) pairView
				.getBackground();
		aniDrawable.start();

		// 获取一些控件
		mAllCountryList = new ArrayList<CountrySortModel>();
		countryChangeUtil = new GetCountryNameSort();
		characterParserUtil = new CharacterParserUtil();
		linear_choseCountry = (LinearLayout) findViewById(R.id.pair_chose_country);
		editText_countryNum = (EditText) findViewById(R.id.pair_chosed_country_num);
		tv_countryName = (TextView) findViewById(R.id.pair_chosed_country_name);

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Registered on resume and removed on pause, so a friend's reply only opens PairedActivity
		// while this screen is in front.
		filter = new IntentFilter("FriendAskActionString");
		registerReceiver(askBroadCastReceiver, filter);
		// The stored code has no plus sign; it is put back here, and "+86" is used when nothing is
		// stored or it is empty.
		String countryNum = application.getSelectCountryNum();
		if (countryNum != null && !"".equals(countryNum)) {
			editText_countryNum.setText("+" + countryNum);
		} else {
			editText_countryNum.setText("+86");
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		this.unregisterReceiver(askBroadCastReceiver);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.e("devlog", "--friend--" + application.getFriendAccount());
	}

	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.back_btn:
			finish();
			break;
		case R.id.pair_btn:
			String country_code = editText_countryNum.getText().toString()
					.trim();
			// Accounts for code +86 are the bare number; any other code swaps "+" for "00" and
			// prefixes it, e.g. "+44" and "12345" give "0044" + "12345" = "004412345".
			if (country_code.equals("+86")) {
				account_v = clientAccount.getText().toString().trim();
			} else {
				account_v = country_code.replace("+", "00")
						+ clientAccount.getText().toString().trim();
			}
			if (hasLogin) {
				// A user may not ask to pair with their own account; that case gets the
				// account_error toast.
				if (account_v != null && !account_v.equals(userAccount)) {
					askService(account_v);
				} else {
					Toast.makeText(this,
							getResources().getString(R.string.account_error),
							50).show();
				}
			} else {
				Toast.makeText(this, getResources().getString(R.string.not_login_msg), 50).show();
			}
			break;
		}
	}

	/**
	 * Sends the request with the friend account, the user's account and nickname. The reply's "rt"
	 * value picks the toast: 0 shows matched, -1 notexits, 1 verifing; any other value or a null
	 * reply shows nothing, and errors are only logged.
	 */
	public void askService(String Ask_account) {
		ACMsg msg = new ACMsg();
		msg.setName("askFriend");
		msg.put("fAccount", Ask_account);
		msg.put("uAccount", userAccount);
		msg.put("nickName", nickName);
		manager.sendMsg(msg, new PayloadCallback<ACMsg>() {
			@Override
			public void success(ACMsg msg) {
				if (msg != null) {
					// The reply must carry "rt" as a Long; the unboxing cast needs a value present
					// and of that type.
					long result = (Long) msg.get("rt");
					if (result == 0) {
						Toast.makeText(
								context,
								getResources().getString(R.string.matched), 80)
								.show();
					} else if (result == -1) {
						Toast.makeText(context,
								getResources().getString(R.string.notexits), 80)
								.show();
					} else if (result == 1) {
						Toast.makeText(context,
								getResources().getString(R.string.verifing), 80)
								.show();
					}
				}

			}

			@Override
			public void error(ACException e) {
				Log.i("devlog",
						e.getMessage() + "/error_code :" + e.getErrorCode());
			}
		});
	}

	// 获取国家信息表
	private void initCountryList() {
		String[] countryList = getResources().getStringArray(
				R.array.country_code_list);
		int length = countryList.length;
		for (int i = 0; i < length; i++) {
			// Each array entry holds a name and a number separated by "*"; the name is first and
			// the number second.
			String[] country = countryList[i].split("\\*");
			String countryName = country[0];
			String countryNumber = country[1];
			// The sort key is derived from the country name by getSelling and kept with the model
			// for searching and grouping.
			String countrySortKey = characterParserUtil
					.getSelling(countryName);
			CountrySortModel countrySortModel = new CountrySortModel(
					countryName, countryNumber, countrySortKey);
			String sortLetter = countryChangeUtil
					.getSortLetterBySortKey(countrySortKey);
			// If the sort key gives no letter, the raw country name is tried instead.
			if (sortLetter == null) {
				sortLetter = countryChangeUtil
						.getSortLetterBySortKey(countryName);
			}
			countrySortModel.sortLetters = sortLetter;
			mAllCountryList.add(countrySortModel);
		}
	}

	private void setListener() {
		// 选择国家的点击监听
		linear_choseCountry.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(PairActivity.this, CountryActivity.class);
				// 这里一定要使用startActivityForResult不然不能返回数据
				startActivityForResult(intent, 12);

			}
		});

		// 国家编号监听
		editText_countryNum.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
				beforText = s.toString();
			}

			@Override
			public void afterTextChanged(Editable s) {
				String contentString = editText_countryNum.getText().toString();
				CharSequence contentseq = editText_countryNum.getText();
				// Lookup starts once there is more than the leading character; it needs exactly
				// one match, so no match or several matches both show country_code_not_exist.
				if (contentString.length() > 1) {
					List<CountrySortModel> fileterList = countryChangeUtil
							.search(contentString, mAllCountryList);
					if (fileterList.size() == 1) {
						tv_countryName.setText(fileterList.get(0).countryName);
					} else {
						tv_countryName.setText(getResources().getString(
								R.string.country_code_not_exist));
					}
				} else if (contentString.length() == 0) {
					// 这里的作用是为了点击了退格键，判断是否有没有变化
					editText_countryNum.setText(beforText);
					tv_countryName.setText(getResources().getString(
							R.string.select_from_list));
				} else if (contentString.length() == 1
						&& contentString.equals("+")) {
					tv_countryName.setText(getResources().getString(
							R.string.select_from_list));
				}

				// 这个是用来保持光标一直在末尾显示
				if (contentseq instanceof Spannable) {
					Spannable spanText = (Spannable) contentseq;
					Selection.setSelection(spanText, contentseq.length());
				}
			}
		});

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 12:
			// 这里当从国家选择活动页面返回时，会将选择的国家名称和电话编号传递回当前页面
			if (resultCode == RESULT_OK) {
				Bundle bundle = data.getExtras();
				String countryName = bundle.getString("countryName");
				String countryNumber = bundle.getString("countryNumber");

				// 将所选的国家电话编号存粗在应用中
				application
						.editSelectCountryNum(countryNumber.replace("+", ""));
				editText_countryNum.setText(countryNumber);
				tv_countryName.setText(countryName);
			}
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	// 发送询问消息后,好友给你回复的广播接收器
	AskBroadCastReceiver askBroadCastReceiver = new AskBroadCastReceiver();

	/**
	 * The extras "fnickName" and "friendAccount" are saved into the application before
	 * PairedActivity starts, and this screen finishes so back does not return to it.
	 */
	class AskBroadCastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("FriendAskActionString")) {
				String fnickName = intent.getStringExtra("fnickName");
				String friendAccount = intent.getStringExtra("friendAccount");
				// 开启配对成功页面
				Intent pairedIntent = new Intent(context, PairedActivity.class);
				pairedIntent.putExtra("fnickName", fnickName);
				pairedIntent.putExtra("friendAccount", friendAccount);
				application.editFriendAccount(friendAccount);
				application.editFriendName(fnickName);
				startActivity(pairedIntent);
				finish();
			}
		}
	}

}
