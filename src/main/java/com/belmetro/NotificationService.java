/*
 * Forwards posted status-bar notifications to the watch link as a fixed-layout byte command.
 * onNotificationPosted filters each notification by package, using switches in the shared "sma"
 * preferences. It stores the app label in tittle and the notification title and text in message,
 * then calls sendMessage, which packs those two fields into bytes and broadcasts them inside the
 * app. The fields carry state from call to call, so they must be set before sendMessage runs. A
 * separate path builds a "name:body" message from the SMS inbox and the contacts.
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
import android.os.Bundle;
import android.provider.ContactsContract;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.text.TextUtils;

import com.brinomex.utils.L;
import com.belmetro.ble.CmdKeyValue.AskAction;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;

public class NotificationService extends NotificationListenerService {

    /**
     * Packages treated as SMS apps, matched by exact, case-sensitive equality.
     */
    private String[] SMS = {"com.android.mms", "com.android.contacts", "com.google.android.apps.messaging", "com.sonyericsson.conversations","com.samsung.android.messaging"};
    private String tittle="";
    private String message="";
    private long mReceiveTime=0;
    private boolean isContainBracket=false;
    SharedPreferences preferences;

    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {
        final Notification notification = sbn.getNotification();
        String packageName = sbn.getPackageName().trim();
            L.i("onNotificationPosted " + packageName);
        if (packageName != null) {
            preferences = getSharedPreferences("sma", MODE_PRIVATE);
            tittle = getProgramNameByPackageName(this, packageName);
            String[] mtext = getNotificationText(notification);
            // Arrays.toString wraps both parts, so title "Ann" and text "hi" become "[Ann, hi]",
            // and empty parts still give "[, ]". That whole string is what is sent.
            message = Arrays.toString(mtext);
            // SMS apps are gated only by msg_notic. Every other package needs a true boolean
            // stored under its own package name; with the false fallback, an app that has no
            // stored switch is never forwarded.
            if (isContains(SMS, packageName)) {
                if(preferences.getBoolean("msg_notic", false)){
                    sendMessage();
                }

            } else{
                if(preferences.getBoolean(packageName, false)){
                    if(TextUtils.equals(packageName,"com.whatsapp")) {
                        // For this one package, a title holding both "(" and ")" is forwarded and
                        // sets the flag; the next notification from the package is then dropped
                        // and the flag cleared. For example, "(2) Ann" is sent, the next post is
                        // skipped, and the one after is checked again.
                        if(isContainBracket){
                            isContainBracket=false;
                            return;
                        }
                        if(mtext[0].contains("(") && mtext[0].contains(")")){
                            isContainBracket=true;
                        }

                    }
                    L.e(packageName+" = true");
                    sendMessage();
                }
            }
        }
    }

    public void sendMessage() {


        // The title always takes exactly 16 bytes. Longer encodings keep their first 16 bytes and
        // shorter ones are zero-padded; for example, "Mail" fills 4 bytes followed by 12 zeros.
        byte[] tittle_cmd = new byte[16];
        byte[] t_cmd = null;
        byte[] m_cmd = null;
        try {
            t_cmd=tittle.trim().getBytes("utf-8");
            m_cmd=message.getBytes("utf-8");

        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }
        if (t_cmd!=null && t_cmd.length>0) {
            if (t_cmd.length<=16){
                for (int i = 0; i < t_cmd.length; i++) {
                    tittle_cmd[i] = t_cmd[i];
                }
            }else{
                for (int i = 0; i < 16; i++) {
                    tittle_cmd[i] = t_cmd[i];
                }
            }

        }

        // Nothing is broadcast when the message encodes to no bytes, while an empty title is still
        // sent as 16 zero bytes.
        if (m_cmd!=null && m_cmd.length>0) {
        }else {
            return;
        }
        byte[] message_cmd;
        // The message part is capped at 200 bytes: a 350-byte encoding keeps its first 200 bytes,
        // and a 50-byte one keeps all 50.
        if (m_cmd.length>200){
            message_cmd = new byte[200];
            for (int i = 0; i < 200; i++) {
                message_cmd[i] = m_cmd[i];
            }
        }else {
            message_cmd = new byte[m_cmd.length];
            for (int i = 0; i < m_cmd.length; i++) {
                message_cmd[i] = m_cmd[i];
            }
        }
        int t_length = tittle_cmd.length;
        int m_length = message_cmd.length;
        // Title then message, 16 to 216 bytes in total. The fixed offset 16 matches t_length
        // because tittle_cmd is always 16 bytes long.
        byte[] cmd = new byte[t_length + m_length];
        for (int j = 0; j < t_length; j++) {
            cmd[j] = tittle_cmd[j];
        }
        for (int j = 0; j < m_length; j++) {
            cmd[j+16] = message_cmd[j];
        }
        L.i("NotificationService >>>> sendMessage = "+tittle+","+message);
        // Delivered only within this app's package. Receivers must read the exact extra keys
        // "action_key" and "message_btyes".
        Intent messageIntent = new Intent("AskAction");
        messageIntent.setPackage(getPackageName());
        messageIntent.putExtra("action_key", AskAction.send_message);
        messageIntent.putExtra("message_btyes", cmd);
        sendBroadcast(messageIntent);
    }

    /**
     * 利用判断该字符串是否在这个存在字符串数组里面
     *
     * @param arr
     * @param targetValue
     * @return
     */
    public boolean isContains(String arr[], String targetValue) {
        return Arrays.asList(arr).contains(targetValue);
    }

    /**
     * 利用包名获取应用程序名
     *
     * @param mcontext
     * @param packageName
     * @return
     */
    public String getProgramNameByPackageName(Context mcontext, String packageName) {
        PackageManager pm = mcontext.getPackageManager();
        String name = ""; // no label found: the watch shows no title
        try {
            name = pm.getApplicationLabel(
                    pm.getApplicationInfo(packageName, PackageManager.GET_META_DATA)).toString();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return name;
    }

    @Override
    public void onNotificationRemoved(StatusBarNotification sbn) {

    }

    // 定义一个ID,之后使用该id能够判断最新的短信
    private String smsID;

    // 显示短信
    public void showSms(){
        Cursor cursor = null;
        try {
            // Rows come newest first, and the loop stops at the remembered id. The id advances
            // even past rows with no body or address, which are skipped. The first complete row
            // sets message to the contact name (or the raw address if there is none), a colon and
            // the body.
            cursor = getContentResolver().query(Uri.parse("content://sms/inbox"),
                    null, null, null, "_id desc");
            if (cursor == null){
                return;
            }
            while (cursor.moveToNext()) {
                String body = cursor.getString(cursor.getColumnIndex("body"));
                String address = cursor.getString(cursor.getColumnIndex("address"));
                // 判断最新短信
                String ID = cursor.getString(cursor.getColumnIndex("_id"));
                if(ID.equals(smsID)){
                    break;
                }
                smsID = ID;
                // 判断短信是否为空
                if (body == null || address == null) {
                    continue;
                }
                // 通过address到联系人数据库里面查找姓名
                String name = getNameByNumber(address);
                if(name == null || "".equals(name)){
                    name = address;
                }
                message =name+":"+body;
                break;
            }
        } catch (Exception e) {
            // Any failure while reading the inbox leaves the message unchanged
        } finally{
            if (cursor != null) {
                cursor.close();
                cursor = null;
            }

        }
    }

    /**
     * 通过电话号码获取联系人
     * @param number
     * @return
     */
    private String getNameByNumber(String number){
        // Looks the number up by exact match. It returns null if the query yields no cursor, "" if
        // nothing matches, and otherwise the first row's display name; showSms treats null and ""
        // alike.
        String name = null;
        String[] projection = { ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER };
        Cursor cursor = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, projection, ContactsContract.CommonDataKinds.Phone.NUMBER + " = ?", new String[]{number}, null);
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToPosition(0);
                int nameFieldColumnIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
                name = cursor.getString(nameFieldColumnIndex);
            } else {
                name = "";
            }
            cursor.close();
        }

        return name;
    }

    private static final int NOTIFICATION_TITLE_TYPE = 9;
    private static final int NOTIFICATION_CONTENT_TYPE = 10;
    @SuppressLint("NewApi")
    public String[] getNotificationText(Notification notification) {
        Bundle extras = notification.extras;
        // getString yields null for a title stored as a non-String CharSequence, so the raw value
        // is converted with String.valueOf instead. Both returned entries are always non-null,
        // which the bracket check on mtext[0] relies on.
        String notificationTitle = extras.getString(Notification.EXTRA_TITLE);
        if(TextUtils.isEmpty(notificationTitle) && extras.get(Notification.EXTRA_TITLE) != null){
            notificationTitle = String.valueOf(extras.get(Notification.EXTRA_TITLE));
        }
        if(TextUtils.isEmpty(notificationTitle)){
            notificationTitle = "";
        }
        CharSequence charSequence = extras.getCharSequence(Notification.EXTRA_TEXT);
        String content = "";
        if(!TextUtils.isEmpty(charSequence)){
            content = charSequence.toString();
        }
        return new String[]{notificationTitle,content};
    }
}
