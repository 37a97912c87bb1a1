/*
 * Forwards posted notifications to the watch. Packages the user enabled in the "sma" preferences
 * are forwarded, and so are SMS apps when "msg_notic" is on; for each, a title and text are
 * extracted and handed to sendMessage. sendMessage packs a 16-byte zero-padded title followed by
 * at most 200 message bytes and broadcasts it inside the app under the AskAction action. Text
 * comes from getNotificationText, which reads the notification's RemoteViews actions by reflection
 * and, on KitKat and later, prefers the extras bundle. The title and message fields are shared
 * state, and sendMessage sends whatever they hold when it is called.
 */
package com.belmetro;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.ContactsContract;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.text.TextUtils;
import android.util.Log;
import android.widget.RemoteViews;

import com.belmetro.ble.CmdKeyValue.AskAction;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

public class NotificationListenersReceiver extends
		NotificationListenerService {
	/**
	 * Compared against the integer type field of each reflected RemoteViews action; only actions
	 * with one of these two types contribute text.
	 */
	private static final int NOTIFICATION_TITLE_TYPE = 9;
	private static final int NOTIFICATION_CONTENT_TYPE = 10;
	private static final String PHONE = "com.android.phone";
	private static final String TEL = "com.android.incallui";
	/**
	 * Packages treated as SMS apps; they go through the SMS branch only when they are not enabled
	 * individually.
	 */
	private static final String[] SMS = { "com.android.mms",
			"com.android.contacts", "com.sonyericsson.conversations" };
	SharedPreferences preferences;
	/**
	 * Newest inbox _id seen by showSms, used to stop its scan at messages already handled.
	 */
	private String smsID;
	/**
	 * Time in milliseconds of the last SMS notification accepted, for the 500 ms filter below.
	 */
	private long smsSendTime = 0;
	private String tittle = "";
	private String message = "";
	private byte[] tittle_cmd = null;
	private byte[] message_cmd = null;

	@Override
	public void onNotificationPosted(StatusBarNotification sbn) {
		Notification notification = sbn.getNotification();
		// 获取包名
		String packageName = sbn.getPackageName().trim();
		Log.i("wsh","packageName  :" +packageName + "------"+Arrays.toString(getNotificationText(notification)));
		if (packageName != null) {
			// Each package name is a boolean key in the private "sma" preferences; true means the
			// user enabled forwarding for that app.
			preferences = getSharedPreferences("sma", MODE_PRIVATE);
			// An individually enabled package wins even if it is listed in SMS, and its title is
			// the app's label.
			if (preferences.getBoolean(packageName, false)) {
				tittle = getProgramNameByPackageName(this, packageName);
				// Arrays.toString wraps the array, so a title "Alice" and text "Hi" travel as
				// "[Alice, Hi]"; a null array becomes "null".
				message = Arrays.toString(getNotificationText(notification));
				sendMessage();
			} else if (isContains(SMS, packageName) && preferences.getBoolean("msg_notic", false)) {
				// sms
				message = Arrays.toString(getNotificationText(notification));
				tittle = "";
				long smsTime = System.currentTimeMillis();
				// Notifications arriving within 500 ms of the last accepted one are dropped; for
				// example, posts at t=0, 300 and 800 ms send only the first and the third.
				if ((smsTime - smsSendTime) > 500) {
					smsSendTime = smsTime;
					// Copied into a final local because another notification may overwrite the
					// message field during the one-second delay.
					final String sms = message;
					Runnable r = new Runnable() {
						
						@Override
						public void run() {
							// on the main thread, as onNotificationPosted: the fields hold this SMS when sent
							tittle = "";
							message = sms;
							sendMessage();
							
						}
					};
					new Handler(Looper.getMainLooper()).postDelayed(r, 1000);
				}
			}
		}
	}

	public void sendMessage() {
		// Local buffer that shadows the field of the same name; it starts as 16 zero bytes, so a
		// title shorter than 16 bytes is zero-padded and an empty title stays all zeros.
		byte[] tittle_cmd = new byte[16];
		byte[] t_cmd = null;
		byte[] m_cmd = null;
		try {
			t_cmd = tittle.trim().getBytes("utf-8");
			m_cmd = message.getBytes("utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		if(t_cmd != null && t_cmd.length > 0){
			// Titles longer than 16 UTF-8 bytes are cut at byte 16.
			if(t_cmd.length <= 16){
				for (int k = 0; k < t_cmd.length; k++) {
					tittle_cmd[k] = t_cmd[k];
				}
			}else{
				for (int k = 0; k < 16; k++) {
					tittle_cmd[k] = t_cmd[k];
				}
			}
		}
		// With an empty message nothing is broadcast, even when a title exists.
		if(m_cmd != null && m_cmd.length > 0){
			byte[] message_cmd;
			// Message bytes are capped at 200; a 250-byte message keeps bytes 0 to 199.
			if (m_cmd.length > 200) {
				message_cmd = new byte[200];
				for (int k = 0; k < 200; k++) {
					message_cmd[k] = m_cmd[k];
				}
			} else {
				message_cmd = new byte[m_cmd.length];
				for (int k = 0; k < m_cmd.length; k++) {
					message_cmd[k] = m_cmd[k];
				}
			}
			// t_length is always 16, which is why the message copy below can start at the fixed
			// offset 16; a 6-byte title and a 50-byte message give a 66-byte cmd with the message
			// at offsets 16 to 65.
			int t_length = tittle_cmd.length;
			int m_length = message_cmd.length;
			byte[] cmd = new byte[t_length + m_length];
			for (int k = 0; k < t_length; k++) {
				cmd[k] = tittle_cmd[k];
			}
			for (int k = 0; k < m_length; k++) {
				cmd[k + 16] = message_cmd[k];
			}
			Log.i("wsh", "send message : " + message + tittle);
			Intent messageIntent = new Intent("AskAction");
			// setPackage limits delivery to receivers inside this app.
			messageIntent.setPackage(getPackageName());
			// The receiver identifies the command by "action_key" and reads the packed bytes from
			// "message_btyes", spelled as here.
			messageIntent.putExtra("action_key", AskAction.send_message);
			messageIntent.putExtra("message_btyes",cmd);
			sendBroadcast(messageIntent);
		}
	}

	public boolean isContains(String[] arr, String targetValue) {
		// Linear scan with an exact, case-sensitive match on the package name.
		return Arrays.asList(arr).contains(targetValue);
	}

	/**
	 * 通过包名获取应用程序的名称。
	 * 
	 * @param context
	 * @param packageName
	 *            包名。
	 * @return 返回包名所对应的应用程序的名称。
	 */
	public String getProgramNameByPackageName(Context context,
			String packageName) {
		PackageManager pm = context.getPackageManager();
		String name = ""; // no label found: the watch shows no title
		try {
			name = pm.getApplicationLabel(
					pm.getApplicationInfo(packageName,
							PackageManager.GET_META_DATA)).toString();
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return name;
	}

	@Override
	public void onNotificationRemoved(StatusBarNotification sbn) {
	}

	/**
	 * Reads the SMS inbox newest first and leaves in message the newest entry not yet seen, as
	 * "sender:body", with the contact name replacing the number when one is found.
	 */
	public void showSms() {
		// 查询收件箱中的短信
		final String SMS_URI_INBOX = "content://sms/inbox";
		Cursor cursor = null;
		try {
			cursor = getContentResolver().query(Uri.parse(SMS_URI_INBOX), null,
					null, null, "_id desc");
			if (cursor != null) {
				while (cursor.moveToNext()) {
					String body = cursor.getString(cursor.getColumnIndex("body")); // 内容
					String number = cursor.getString(cursor.getColumnIndex("address")); // 号码
					String ID = cursor.getString(cursor.getColumnIndex("_id"));
					// Reaching the _id recorded by the previous call ends the scan, so an
					// unchanged inbox leaves message untouched.
					if (ID.equals(smsID)) {
						break;
					}
					// Updated for each row passed, so after the break smsID holds the row whose
					// text was taken.
					smsID = ID;
					if (body != null && number != null) {
						String name = getNameByNumber(number);
						if (name != null && !"".equals(name)) {
							number = name;
						}
						// For example, number "10086" matched to contact "Bob" with body "hi"
						// gives "Bob:hi".
						message = number + ":" + body;
						break;
					}

				}
			}
		} catch (Exception e) {
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	/**
	 * Returns null when the contacts query yields no cursor, an empty string when no row matches,
	 * and otherwise the first match's display name.
	 */
	private String getNameByNumber(String number) {
		String name = "";
		String resultName = null;
		String[] PHONES_PROJECTION = new String[] { ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER };
		// The "= ?" comparison is exact, so a number stored in another format, such as with a
		// country prefix, finds no contact.
		Cursor phoneCursor = getContentResolver().query(
				ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
				PHONES_PROJECTION, ContactsContract.CommonDataKinds.Phone.NUMBER +" = ?", new String[] { number }, null);
		if (phoneCursor != null) {
			// 只取第一条匹配的联系人
			if (phoneCursor.getCount() > 0) {
				phoneCursor.moveToPosition(0);
				int nameFieldColumnIndex = phoneCursor
						.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
				name = phoneCursor.getString(nameFieldColumnIndex);
			}
			resultName = name;
			phoneCursor.close();
		}
		return resultName;
	}

	//获取通知信息。
	@SuppressLint("NewApi")
	public String[] getNotificationText(Notification notification) {

		// Without contentView the reflected pair is two empty strings; on KitKat and later the
		// extras below can still supply text.
		RemoteViews views = notification.contentView;
		String[] values;
		if (views == null) {
			String ERROR_MSG = "";
			values = new String[] { ERROR_MSG, ERROR_MSG };
		} else {
			HashMap<Integer, String> text = new HashMap<Integer, String>();

			try {

				// mActions is a private field of RemoteViews and is read by reflection; if it is
				// absent, the whole method returns null.
				Class<?> remoteViewsC = Class.forName(RemoteViews.class.getName());
				Field[] fields = remoteViewsC.getDeclaredFields();
				Field outerFields = null;
				for (Field field : fields) {
					if (field.getName().equals("mActions"))
						outerFields = field;
				}

				if (outerFields == null)
					return null;
				outerFields.setAccessible(true);

				ArrayList<Object> actions = (ArrayList<Object>) outerFields
						.get(views);
				int id = 0;
				for (Object action : actions) {

					Object outerFieldsValue = null;
					Integer innerFieldsValue_type = null;
					String matchName = null;

					// Each action's own declared fields are scanned for value, type and
					// methodName.
					Field[] innerFields = action.getClass().getDeclaredFields();
					for (Field field : innerFields) {

						field.setAccessible(true);
						if (field.getName().equals("value")) {
							outerFieldsValue = field.get(action);
						} else if (field.getName().equals("type")) {
							innerFieldsValue_type = field.getInt(action);
						} else if (field.getName().equals("methodName")) {
							matchName = (String) field.get(action);

							// 跳过进度条类通知
							if (matchName.equals("setProgress")) {
								// A setProgress action marks a progress notification; the method
								// returns null for it and skips the extras too.
								return null;
							}
						}
					}

					// Actions without a type field are ignored.
					if (innerFieldsValue_type == null)
						continue;

					// 字符串的数据类型为9 or 10
					if ((innerFieldsValue_type == NOTIFICATION_TITLE_TYPE || innerFieldsValue_type == NOTIFICATION_CONTENT_TYPE)
							&& outerFieldsValue != null) {
						// 存入map集合
						id++;
						text.put(id, outerFieldsValue.toString());
						// Only the first two string-valued actions are kept, taken as title and
						// then text.
						if (id == 2)
							break;
					}
				}
			} catch (Exception e) {
			}

			// With keys 1 and 2 a HashMap iterates in key order, so values[0] is the first string
			// found and values[1] the second. Fewer strings give a shorter array, and an exception
			// mid-scan keeps the strings gathered so far.
			values = text.values().toArray(new String[0]);

			if (values == null) {
				String ERROR_MSG = "";
				values = new String[] { ERROR_MSG, ERROR_MSG };
			}
		}

		// From KitKat on, the extras bundle takes over. The title is the big title if present,
		// else the first reflected string, else android.title, else an empty string. The text
		// follows the same order with android.bigText and android.text.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			String EXTRA_TITLE = "android.title";
			String EXTRA_TITLE_BIG = EXTRA_TITLE + ".big";
			String EXTRA_BIG_TEXT = "android.bigText";
			String EXTRA_TEXT = "android.text";

			CharSequence mBigTitle = notification.extras
					.getCharSequence(EXTRA_TITLE_BIG);
			CharSequence mBigText = notification.extras
					.getCharSequence(EXTRA_BIG_TEXT);

			String bigTitle = null;
			String bigText = null;

			//如果可以取得大标题，那么就赋值给显示。否则就取得普通标题。
			if (!TextUtils.isEmpty(mBigTitle)) {
				bigTitle = mBigTitle.toString();
			} else {
				if (values != null && values.length > 0
						&& !TextUtils.isEmpty(values[0]))
					bigTitle = values[0];
				else
					bigTitle = notification.extras.getCharSequence(EXTRA_TITLE, "").toString();
			}

			//如果可以获取大文本，就按照大文本显示，否则就取得普通文本的信息。
			if (!TextUtils.isEmpty(mBigText)) {
				bigText = mBigText.toString();
			} else {
				if (values != null && values.length > 1
						&& !TextUtils.isEmpty(values[1]))
					bigText = values[1];
				else
					bigText = notification.extras.getCharSequence(EXTRA_TEXT, "").toString();
			}
			return new String[] { bigTitle, bigText };
		} else {
			// Before KitKat the reflected values are returned as they are, possibly with fewer
			// than two entries.
			return values;
		}

	}

}
