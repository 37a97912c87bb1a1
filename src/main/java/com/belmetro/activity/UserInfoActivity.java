/*
 * Shows the signed-in user's profile, lets the user edit it, saves it locally and pushes it to the
 * cloud account. onResume loads the user passed in the intent into a read-only form. The modify
 * button unlocks the fields. Save reads the fields back into the shared user object, stores it
 * through SmaDao, broadcasts it, then sends profile, nickname and password updates whose callbacks
 * post result codes to the handler. The unit toggle converts the height and weight text in place,
 * and leaving the screen returns the nickname to the caller.
 */
package com.belmetro.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.bradalin.cloudservice.AC;
import com.bradalin.cloudservice.VoidCallback;
import com.bradalin.service.ACException;
import com.bradalin.service.ACObject;
import com.belmetro.MyApplication;
import com.belmetro.ablecloud.SendMsgManager;
import com.belmetro.ble.CmdKeyValue;
import com.belmetro.db.SmaDao;
import com.belmetro.db.entity.UserEntity;
import com.belmetro.utils.UnitUtils;
import com.belmetro.watch.R;

public class UserInfoActivity extends Activity implements View.OnClickListener
{

	private EditText password, nickname, brithday, high, weight,
			address;
	private RadioGroup mradioGroup;
	private RadioButton man_radio, woman_radio;
	private Button modify_btn, save_btn;
	private ImageButton back_btn;
	/**
	 * Replaced in onResume by the intent's "user" extra when one is present; otherwise this empty
	 * entity is the one edited and saved.
	 */
	private UserEntity user = new UserEntity();
	/**
	 * sex stays -1 until a radio choice or a loaded user sets it; unit 0 is metric and 1 imperial,
	 * matching the branches in initUserInfo and onClick.
	 */
	int sex = -1, unit = 0;
	private SmaDao dao;
	private String client_id, header_url, userAccount;
	private LinearLayout unitSet;
	private TextView metricUnit, inchUnit, hightUnit, weightUnit;
	private SendMsgManager sendManager;
	private ProgressDialog checkDialog;
	private TextView account_tv;
	/**
	 * The launching intent, captured in onResume and reused as the result that carries the
	 * nickname back; it is null until onResume has run.
	 */
	Intent data;

	/**
	 * Created with the activity on the main thread, so messages from the cloud callbacks are
	 * handled there: 200 closes the Bluetooth dialog, 1 toasts update success and 0 toasts
	 * failure.
	 */
	private Handler handler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			switch (msg.what)
			{
			case 200:
				if (checkDialog != null && checkDialog.isShowing())
					checkDialog.dismiss();
				break;
			case 1:
				Toast.makeText(
						UserInfoActivity.this,
						getResources().getString(
								R.string.user_update_success),
						50).show();
				break;
			case 0:
				Toast.makeText(
						UserInfoActivity.this,
						getResources().getString(
								R.string.user_update_fail),
						50).show();
				break;
			default:
				break;
			}
		};
	};

	private RadioGroup.OnCheckedChangeListener checkListener = new RadioGroup.OnCheckedChangeListener()
	{

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId)
		{

			// Reads the group's current selection instead of checkedId, and sets both the user
			// object and the sex field; modifyInfo later copies sex into the user again.
			int check_id = group.getCheckedRadioButtonId();
			switch (check_id)
			{
			case R.id.man:
				user.setSex(1);
				sex = 1;
				break;
			case R.id.woman:
				user.setSex(0);
				sex = 0;
				break;

			default:
				break;
			}
		}
	};

	private MyApplication application;
	private Context context;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_info_layout);
		context = this;
		dao = new SmaDao(this);
		application = (MyApplication) getApplication();
		userAccount = application.getAccount();
		header_url = application.getHeaderIcon_url();
		initUI();
		sendManager = SendMsgManager.getSendSerivceIntance();
	}

	public void initUI()
	{
		account_tv = (TextView) findViewById(R.id.account);
		password = (EditText) findViewById(R.id.pwd);
		nickname = (EditText) findViewById(R.id.nicknmae);
		brithday = (EditText) findViewById(R.id.birthday);
		high = (EditText) findViewById(R.id.high);
		weight = (EditText) findViewById(R.id.weight);
		address = (EditText) findViewById(R.id.loc);
		mradioGroup = (RadioGroup) findViewById(R.id.radiogroup);
		mradioGroup.setOnCheckedChangeListener(checkListener);
		man_radio = (RadioButton) findViewById(R.id.man);
		woman_radio = (RadioButton) findViewById(R.id.woman);

		unitSet = (LinearLayout) findViewById(R.id.unit_set);
		unitSet.setOnClickListener(UserInfoActivity.this);
		metricUnit = (TextView) findViewById(R.id.metric_unit);
		inchUnit = (TextView) findViewById(R.id.inch_unit);
		hightUnit = (TextView) findViewById(R.id.high_unit);
		weightUnit = (TextView) findViewById(R.id.weight_unit);

		modify_btn = (Button) findViewById(R.id.modify_btn);
		save_btn = (Button) findViewById(R.id.save_btn);
		save_btn.setOnClickListener(this);
		modify_btn.setOnClickListener(this);
		back_btn = (ImageButton) findViewById(R.id.back_btn);
		back_btn.setOnClickListener(this);
		checkDialog = new ProgressDialog(context);
		checkDialog.setTitle(null);
		Window window = checkDialog.getWindow(); // 得到对话框
		WindowManager.LayoutParams wl = window.getAttributes();
		wl.alpha = 0.5f; // 这句就是设置窗口里控件的透明程度
		wl.dimAmount = 0.6f; // 设置背景暗度
		window.setAttributes(wl);
		checkDialog
				.setMessage(getResources().getString(R.string.ble_open_message));
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// Runs on every resume, so the form is refilled from the intent's user each time the
		// screen comes back to the foreground.
		UserEntity temp_user = (UserEntity) getIntent().getSerializableExtra(
				"user");
		if (temp_user != null)
		{
			user = temp_user;
		}
		initUserInfo(user);
		data = getIntent();
		// When the BLE flag says Bluetooth is not open, the dialog shows for 2000 ms and message
		// 200 then closes it.
		if (!CmdKeyValue.BLE.ble_hasOpen)
		{
			checkDialog.show();
			handler.sendEmptyMessageDelayed(200, 2000);
		}
	}

	private void initUserInfo(UserEntity user)
	{
		if (user != null)
		{
			// The form always starts read-only; the modify button unlocks it.
			editEnable(false);
			account_tv.setText(userAccount);
			password.setText(application.getAccountPwd());
			nickname.setText(user.getNickName());
			int age = user.getAge();
			// A zero or negative age, height or weight leaves its field blank instead of showing
			// 0.
			if (age > 0)
			{
				brithday.setText(String.valueOf(user.getAge()));
			}

			float h = user.getHight();
			float w = user.getWeight();

			if (h > 0)
			{
				high.setText(String.valueOf(user.getHight()));
			}
			if (w > 0)
			{
				weight.setText(String.valueOf(user.getWeight()));
			}
			sex = user.getSex();
			// A sex of -1 checks neither button; setChecked also fires checkListener, which writes
			// the same value back.
			if (sex == 0)
			{
				woman_radio.setChecked(true);
			} else if (sex == 1)
			{
				man_radio.setChecked(true);
			}

			// A negative stored unit falls back to the app-wide unit; a value other than 0 or 1
			// leaves the colours and labels as they were.
			if (user.getUnit() < 0)
			{
				unit = application.getUnit();
			} else
			{
				unit = user.getUnit();
			}

			if (unit == 0)
			{
				metricUnit.setTextColor(getResources().getColor(R.color.black));
				inchUnit.setTextColor(getResources()
						.getColor(R.color.unit_gray));
				hightUnit.setText(getResources().getString(R.string.hight_unit));
				weightUnit.setText(getResources().getString(
						R.string.weight_unit));
			} else if (unit == 1)
			{
				metricUnit.setTextColor(getResources()
						.getColor(R.color.unit_gray));
				inchUnit.setTextColor(getResources().getColor(R.color.black));
				hightUnit.setText(getResources().getString(
						R.string.inch_hight_unit));
				weightUnit.setText(getResources().getString(
						R.string.inch_weight_unit));
			}

			address.setText(user.getAddress());
		}
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		// Fields lock and the buttons swap before saving, whatever the outcome; the broadcast and
		// the cloud update happen only when the database write reports success.
		case R.id.save_btn:
			editEnable(false);
			save_btn.setVisibility(View.GONE);
			modify_btn.setVisibility(View.VISIBLE);
			boolean isuccess = modifyInfo();
			if (isuccess)
			{
				Intent intent = new Intent("AskAction");
				intent.putExtra("action_key", CmdKeyValue.AskAction.user_info);
				intent.putExtra("user", user);
				sendBroadcast(intent);
				updateUser(user);
			}
			break;
		case R.id.modify_btn:
			editEnable(true);
			save_btn.setVisibility(View.VISIBLE);
			modify_btn.setVisibility(View.GONE);
			break;
		case R.id.unit_set:
			// The current texts are converted to the other system so the numbers keep their
			// meaning; text that does not parse as a float makes Float.valueOf throw
			// NumberFormatException. unitSet is disabled outside edit mode, so this branch runs
			// only after modify.
			String mWeight = weight.getText().toString().trim();
			String mHight = high.getText().toString().trim();
			if (unit == 0)
			{
				unit = 1;
				metricUnit
						.setTextColor(getResources().getColor(R.color.unit_gray));
				inchUnit
						.setTextColor(getResources().getColor(R.color.black));

				hightUnit.setText(getResources().getString(
						R.string.inch_hight_unit));
				weightUnit.setText(getResources().getString(
						R.string.inch_weight_unit));
				// 同时转换数据
				if (mWeight != null && !mWeight.equals(""))
					weight.setText((UnitUtils.convertToLbs((Float
							.valueOf(mWeight)))) + "");
				if (mHight != null && !mHight.equals(""))
					high.setText((UnitUtils.convertToInch((Float
							.valueOf(mHight)))) + "");
			} else if (unit == 1)
			{
				unit = 0;
				metricUnit.setTextColor(getResources().getColor(R.color.black));
				inchUnit.setTextColor(getResources().getColor(
						R.color.unit_gray));

				hightUnit
						.setText(getResources().getString(R.string.hight_unit));
				weightUnit.setText(getResources().getString(
						R.string.weight_unit));
				// 同时转换数据
				if (mWeight != null && !mWeight.equals(""))
					weight.setText((UnitUtils.convertToKg((Float
							.valueOf(mWeight)))) + "");
				if (mHight != null && !mHight.equals(""))
					high.setText((UnitUtils.convertToCm((Float.valueOf(mHight)))) + "");
			}
			break;
		case R.id.back_btn:
			// Returns the displayed nickname, saved or not, to the caller on the launching intent;
			// onBackPressed does the same for the system back key.
			Bundle bundle = new Bundle();
			bundle.putString("nickname", nickname.getText().toString());
			data.putExtras(bundle);
			setResult(Activity.RESULT_OK, data);
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void onBackPressed()
	{
		Bundle bundle = new Bundle();
		bundle.putString("nickname", nickname.getText().toString());
		data.putExtras(bundle);
		setResult(Activity.RESULT_OK, data);
		super.onBackPressed();
	}

	/**
	 * Switches the text fields and the unit switch together between read-only and edit mode.
	 */
	private void editEnable(boolean enable)
	{
		account_tv.setEnabled(enable);
		password.setEnabled(enable);
		nickname.setEnabled(enable);
		brithday.setEnabled(enable);
		high.setEnabled(enable);
		weight.setEnabled(enable);
		address.setEnabled(enable);
		unitSet.setEnabled(enable);
	}

	private boolean modifyInfo()
	{
		user.setAccount(account_tv.getText().toString());
		user.setClient_id(application.getClientID());
		user.setNickName(nickname.getText().toString());
		String hight_v = high.getText().toString();
		// Height is rounded to a whole number, for example "172.6" is stored as 173, while weight
		// keeps its fraction; an empty field stores 0.
		if (hight_v != null && !"".equals(hight_v))
			user.setHight(Math.round(Float.valueOf(hight_v)));
		else
			user.setHight(0);
		String weight_v = weight.getText().toString();
		if (weight_v != null && !"".equals(weight_v))
			user.setWeight(Float.parseFloat(weight_v));
		else
			user.setWeight(0.0f);
		user.setSex(sex);
		String age = brithday.getText().toString();
		// Age must be an integer string, so "25" stores 25; an empty field stores 0.
		if (age != null && !"".equals(age))
			user.setAge(Integer.parseInt(age));
		else
			user.setAge(0);
		// The unit is saved both on the user and app-wide, so a later user with a negative unit
		// starts in this system.
		user.setUnit(unit);
		user.setAddress(address.getText().toString());
		user.setHeader_url("");
		// 保存当前选择的unit
		application.editUnit(unit);
		// 返回是否保存成功
		return dao.modifyUserInfo(userAccount, user, 0);
	}

	/**
	 * Three independent cloud calls go out one after another without waiting; each gets its own
	 * callback, tagged 1 for profile, 2 for nickname and 3 for password, and none depends on
	 * another's result.
	 */
	private void updateUser(UserEntity user)
	{
		ACObject mUpdateUserInfoObj=new ACObject();
		mUpdateUserInfoObj.put("hight", user.getHight());
		mUpdateUserInfoObj.put("weight", user.getWeight());
		mUpdateUserInfoObj.put("sex", user.getSex());
		mUpdateUserInfoObj.put("age", user.getAge());
		AC.accountMgr().setUserProfile(mUpdateUserInfoObj,new Mycallback(1));
		AC.accountMgr().changeNickName(user.getNickName(),new Mycallback(2));
		// The old password comes from application.getPwd(), and the new one is whatever the
		// password field holds, even if the user did not change it.
		AC.accountMgr().changePassword(
				application.getPwd(), password.getText().toString(),
				new Mycallback(3));
	}
	
	/**
	 * A failure in any of the three requests posts 0, so the failure toast can appear once for
	 * each failed request.
	 */
	private class Mycallback implements VoidCallback
	{
		private int ask_type;
		public Mycallback(int type) {
			ask_type=type;
		}
		@Override
		public void error(ACException e)
		{
			handler.sendEmptyMessage(0);
		}

		@Override
		public void success()
		{
			switch (ask_type)
			{
			// only the profile update reports success to the user
			case 1:
				handler.sendEmptyMessage(ask_type);
				break;
			case 3:
				// the new password is the one the next start logs in with
				application.editPwd(password.getText().toString());
				break;
			default:
				break;
			}
		}
	}
}
