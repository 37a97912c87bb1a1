/*
 * A shared table of constants plus process-wide mutable state for the Bluetooth link. It holds
 * byte command and key codes grouped by command family, Handler message ids and bundle keys,
 * broadcast action names and extra keys, AskAction request codes, device name strings, and GATT
 * UUIDs. BLE and the three sport fields are non-final statics that any class can read and write.
 * intToBytes2 splits an int into four big-endian bytes.
 */
package com.belmetro.ble;

import android.bluetooth.BluetoothDevice;

import java.util.UUID;

public class CmdKeyValue {
    
    /**
     * Static sport totals that start at zero and are shared by every class in the process.
     */
    public static float sport_distance = 0;
    
    public static float sport_calories = 0;
    
    public static int sport_steps = 0;
    
    /**
     * Unlike the other groups, these are non-final ints, so any class can reassign them. The
     * second pair of press codes equals the first pair plus 0x10 (0x01 to 0x11, 0x02 to 0x12).
     */
    public static class ContralCMD
    {
        public static int contral_cmd = 0x07;
        
        public static int contral_key = 0x01;
        
        public static int short_press1 = 0x01;
        
        public static int long_press1 = 0x02;
        
        public static int shor_press2 = 0x11;
        
        public static int long_press2 = 0x12;
        
    }
    
    /**
     * Command byte 0x05 is shared with Rate and Sleep. None of their keys overlap with these, so
     * the key byte alone tells the three groups apart.
     */
    public static class SprotCMD
    {
        public static final byte sport_cmd = 0x05;
        
        public static final byte ask_sport_key = 0x01;
        
        public static final byte sport_back = 0x02;
        
        public static final byte sleep_back = 0x03;
        
        public static final byte sleep_setKey = 0x05;
        
        public static final byte sync_key = 0x06;
        
        public static final byte sync_start = 0x07;
        
        public static final byte sync_end = 0x08;
        
        public static final byte sport2watch = 0x09;
        
        //shouhuan
        public static final byte ask_sport_key_shouhuan = 0x41;
        
        public static final byte sport_back_shouhuan = 0x42;

        public static final byte ask_sleep_key_shouhuan = 0x45;
        
        public static final byte sleep_back_shouhuan = 0x46;
    }
    
    
    /**
     * Command 0x04, shared with Message, whose key 0x51 is not among these keys. The 0x20/0x21
     * keys are answered by the 0x30/0x31 back keys, which are 0x10 higher.
     */
    public static class NoticCMD
    {
        public static final byte notic_cmd = 0x04;
        
        public static final byte call_in_key = 0x01;
        
        public static final byte pick_up_ley = 0x02;
        
        public static final byte call_end_key = 0x03;
        
        public static final byte msg_key = 0x04;
        
        public static final byte show_key = 0x20;
        
        public static final byte lovecall_key = 0x21;
        
        public static final byte show_key_back = 0x30;
        
        public static final byte lovecall_key_back = 0x31;
    }
    
    /**
     * Command 0x01 is used only by this group.
     */
    public static class SystemCMD
    {
        public static final byte OTA_cmd = 0x01;
        
        public static final byte OTA_key = 0x01;
        
        public static final byte OTA_back = 0x02;
        
        public static final byte OTA05_erase = 0x45;
        
        public static final byte OTA05_write = 0x55;
        
        /**
         * The erase and write back codes are both 0x4F, so the reply byte alone does not say which
         * of the two operations it answers.
         */
        public static final byte OTA05_eraseback = 0x4F;
        
        public static final byte OTA05_writeback = 0x4F;
    }
    
    /**
     * Command 0x02, shared with FirmWare. FirmWare's keys 0x0A and 0x0B fall in a gap of this
     * list, so the key decides which group a packet belongs to.
     */
    public static class SettingCMD
    {
        public static final byte setting_cmd = 0x02;
        
        public static final byte systemTime_key = 0x01;
        
        public static final byte clock_key = 0x02;
        
        public static final byte list_key = 0x03;
        
        public static final byte list_back_key = 0x04;
        
        public static final byte step_key = 0x05;
        
        public static final byte systemTime = 0x06;
        
        public static final byte systemTime_back = 0x07;
        
        public static final byte battery_key = 0x08;
        
        public static final byte battery_Back_key = 0x09;
        
        public static final byte lost_key = 0x20;
        
        public static final byte long_key = 0x21;
        
        public static final byte long_key_2 = 0x2A;
        
    	public static final byte user_key = 0x10;
    	
    	public static final byte clock_key_2 = 0x2C;
    	
    	public static final byte enable_call = 0x26;
    	
    	public static final byte enable_sms = 0x27;

        public static final byte disturb = 0x28;

        public static final byte backlight = 0x29;

        public static final byte camera = 0x42;
    	
    	public static final byte nodisturb_shouhuan = 0x2B;
    	
    	public static final byte setshock = 0x33;
    	
    	public static final byte set_language_key = 0x34;
    	
    	public static final byte set_light_hand_key = 0x35;
    	
    	public static final byte set_screen_key = 0x36;
    	
    	public static final byte sleep_detection = 0x39;
    	
    	public static final byte set_rate_key = 0x44;
    }
    
    /**
     * Command 0x03 pairs bond_Key 0x01 with bond_back 0x02 and login_Key 0x03 with login_back
     * 0x04; unBond_Key 0x05 has no _back partner.
     */
    public static class BondLoginCMD
    {
        public static final byte bondLogin_cmd = 0x03;
        
        public static final byte bond_Key = 0x01;
        
        public static final byte bond_back = 0x02;
        
        public static final byte login_Key = 0x03;
        
        public static final byte login_back = 0x04;
        
        public static final byte unBond_Key = 0x05;
    }
    
    public static class FirmType
    {
        public static final String PAH8002 = "PAH8002";
    }
    
    /**
     * Uses command 0x05 like SprotCMD and Sleep. Its keys 0x20, 0x21, 0x43 and 0x44 appear in
     * neither group.
     */
    public static class Rate
    {
        public static final byte rate_cmd = 0x05;
        
        public static final byte rate_key = 0x20;
        
        public static final byte rate_result = 0x21;
        
        public static final byte rate_key_shouhuan = 0x43;
        
        public static final byte rate_result_shouhuan = 0x44;
    }
    
    /**
     * A non-static inner class, but its fields are compile-time constants, so they are read as
     * MessageID.x without an instance. Every int id here is distinct (0x00 to 0x0D plus 0x10), so
     * each can be a separate Handler what value.
     */
    public class MessageID
    {
        public static final int login_msg = 0x00;
        
        public static final int bong_msg = 0x01;
        
        public static final int sport_msg = 0x02;
        
        public static final int sleep_msg = 0x03;
        
        public static final int sleep_set_msg = 0x04;
        
        /**
         * Out of sequence at 0x10, and still distinct from every other id in this group.
         */
        public static final int unbond = 0x10;
        
        public static final int contral_msg = 0x05;
        
        public static final int clock_list_msg = 0x06;
        
        public static final String clock_list_key = "clock_list_key";
        
        public static final int battery_msg = 0x07;
        
        public static final int system_ota = 0x08;
        
        public static final int ble_msg = 0x0D;

        /**
         * The String fields are Bundle keys, not message ids. sport_key is also used for the
         * sleep-setting list in BLEBroadcastReceiver.
         */
        public static final String battery_key = "battery_key";

        public static final String sport_key = "sport_data";
    
        public static final String sleep_key = "sleep_data";
        
        public static final String contral_key = "contral_key";
        
        public static final String ota_key = "ota_key";
        
        public static final int firmware_msg = 0x09;
        
        public static final int ask_login_msg = 0x0A;
        
        public static final int ask_login_http_error = 0x0B;
        
        public static final int ask_login_msg_error = 0x0C;
    }
    
    /**
     * Device name strings compared as plain text. Some come as a hyphenated form and a shorter
     * form of the same number.
     */
    public static class NormalKey
    {
    	public static final String womanWatch = "SMA-04";
    	
    	public static final String manWatch = "SMA-02";
    	
    	public static final String womanWatch_2 = "SM04";
    	
    	public static final String manWatch_2 = "SM02";
    	
    	public static final String shouhuan = "SM07";
    	
    	public static final String xiaoQ = "SM05";
    }
    
    
    /**
     * Mutable connection state shared across the process through static fields. Nothing here
     * synchronizes access.
     */
    public static class BLE {
    	
    	public static boolean ble_hasOpen = false;
    	
    	public static boolean isRun = false;
    	
    	/**
    	 * Starts at 100 and serves as the default battery value in BLEBroadcastReceiver, which
    	 * passes it through a byte cast.
    	 */
    	public static int battery_level = 100;
    	
    	public static byte user_id = -1;
    	
    	public static boolean firstBonded = false;
    	
        public static String MacAddress = "";
    	
    	public static BluetoothDevice BONDDevice = null;
    	
    	public static boolean bondNoResult = false;
    }
    
    /**
     * The 0000xxxx-0000-1000-8000-00805f9b34fb form is the Bluetooth base UUID carrying 16-bit
     * assigned numbers: 0x180A device information, 0x2A26/0x2A27 firmware and hardware revision
     * strings, 0x180F battery service, 0x2A19 battery level. The 6e4000xx group is one custom
     * service (…01) with write (…02) and receive (…03) characteristics.
     */
    public static class Uuid {
        public final static UUID DEVICE_SERVICE = UUID.fromString("0000180a-0000-1000-8000-00805f9b34fb");
        public final static UUID DEVICE_VERSION = UUID.fromString("00002a26-0000-1000-8000-00805f9b34fb");
        public final static UUID HARDWARE_VERSION = UUID.fromString("00002a27-0000-1000-8000-00805f9b34fb");
        
        /**
         * UUID.fromString parses hex without regard to case, so these upper-case forms equal the
         * lower-case ones a device reports.
         */
        public final static UUID BATTERY_SERVICE = UUID.fromString("0000180F-0000-1000-8000-00805f9b34fb");
        public final static UUID BATTERY_LEVEL_CHARACTERISTIC = UUID.fromString("00002A19-0000-1000-8000-00805f9b34fb");

        public final static UUID RX_SERVICE_UUID = UUID.fromString("6e400001-b5a3-f393-e0a9-e50e24dcca9e");
        public final static UUID WX_CHAR_UUID = UUID.fromString("6e400002-b5a3-f393-e0a9-e50e24dcca9e");
        public final static UUID RX_CHAR_UUID = UUID.fromString("6e400003-b5a3-f393-e0a9-e50e24dcca9e");
        /**
         * Client Characteristic Configuration descriptor 0x2902, written on a characteristic to
         * switch its notifications on.
         */
        public static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    }
    
    public static class Extra
    {
    	public static final String REFRESH_RESULT = "refresh_result";
    }

    //广播的Action
    public static class Action {
        //绑定广播
        public static final String BondingActionString = "BondingActionResult";
        /**
         * Extra key for the boolean in the bonding broadcast; BLEBroadcastReceiver forwards only a
         * true value.
         */
        public static final String BondingResult = "bondResult";
    
        public static final String LoginActionString = "LoginActionResult";
        public static final String LoginResult = "loginResult";
        
        public static final String UnBondActionString = "UnBondingActionResult";
        
        public static final String SportActionString = "SportActionResult";
        public static final String SportReslut = "SportResult";
        
        public static final String SleepActionString = "SleepActionResult";
        public static final String SleepReslut = "SleepResult";
        
        public static final String SleepSetActionString = "SleepSetActionResult";
        public static final String SleepSetReslut = "SleepSetResult";
        
        public static final String ContralActionString = "ContalActionResult";
        public static final String ContralResult = "ContralResult";
        
        public static final String ClockListActionString = "ClockListActionString";
        public static final String ClockListResult = "ClockListResult";
        
        public static final String BatteryActionString = "BatteryActionResult";
        public static final String BatteryReslut = "BatteryReslut";
        
        public static final String OTAActionString = "OTAActionResult";
        public static final String OTAReslut = "OTAResult";
        
        /**
         * BLEBroadcastReceiver reads the int extra "ble" from this action as the connection state.
         */
        public static final String LocalActionString = "localAction";
        
        /**
         * BLEBroadcastReceiver does not match any of the actions from here to REFRESH_DATA except
         * FrimWareVersion, so those broadcasts have no effect there.
         */
        public static final String FriendAskActionString = "FriendAskActionString";
        
        public static final String InteractAction = "InteractActionString";
        
        public static final String StartBondAction = "StartBondAction";
        
        public static final String FinishBond = "FinishBond";
        
        public static final String BleConnecting = "BleConnecting";

        public static final String FrimWareVersion = "FrimWareVersionResult";
        
        public static final String FrimWareBack = "FrimWareResult";
        
        public static final String REFRESH_DATA = "refresh_data";
    }
    
    /**
     * Int request codes kept separate from the byte keys above, even where values coincide; 0x42
     * is both sport_shouhuan and SettingCMD.camera. All the codes in this group are distinct, so a
     * new one must be checked against the whole list.
     */
    public static class AskAction
    {
    	public static final String AskActionString = "AskAction";
    	
    	public static final String Action_key = "action_key";
    	
        public static final int systemtime_action = 0x12;
        
        public static final int clock_action = 0x13;
        
        public static final int clock_list_action = 0x14;
        
        public static final int sync_open_action = 0x15;
        
        public static final int sync_close_action = 0x16;
        
        public static final int loveshow = 0x17;
        
    	public static final int lovecall = 0x18;
    	
    	public static final int unbond_action = 0x10;
    	
    	public static final int send_message = 0x33;
    	
    	public static final int set_sleep = 0x34;
    	
    	public static final int firmware = 0x35;
    	
    	public static final int system_up = 0x30;

        public static final int system_ota = 0x31;

        public static final int rate = 0x36;
        
        public static final int disturb = 0x37;
        
        public static final int backlight = 0x38;
        
        public static final int camera = 0x39;
        
        public static final int battery_level = 0x50;
    	
        public static final int msg_notic_enable = 0x21;
        
        public static final int msg_notic_disable = 0x22;
        
        public static final int lost_notic_enable = 0x23;
        
        public static final int lost_notic_disable = 0x24;
        
        public static final int tel_notic_enable = 0x19;
        
        public static final int tel_notic_disable = 0x20;
        
        public static final int long_notic = 0x25;
        
        public static final int user_info = 0x26;
        
        public static final int step_aim = 0x27;
        
        public static final int sport_shouhuan = 0x42;
        
        public static final int rate_shouhuan = 0x43;
        
        public static final int rate_set = 0x44;
        
        public static final int disturb_shouhuan = 0x48;
        
        public static final int language_set = 0x47;
        
        public static final int setshoct_time = 0x41;
        
        public static final int setsystem_time = 0x40;
        
        public static final int light_hand_set = 0x45;
        
        public static final int screen_set = 0x46;
        
        public static final int sleep_detection = 0x51;
    }

    /**
     * Shares command 0x05 with SprotCMD and Rate; key 0x10 appears in neither of them.
     */
    public static class Sleep {
        public static final byte sleep_cmd = 0x05;
        
        public static final byte sleep_key = 0x10;
    }
    
    /**
     * Its simple name matches android.os.Message, so a file that imports both must qualify one of
     * them.
     */
    public static class Message {
        public static final byte message_cmd = 0x04;
        
        public static final byte message_key = 0x51;
    }
    
    /**
     * Shares command 0x02 with SettingCMD, and key 0x0A is answered by 0x0B.
     */
    public static class FirmWare {
        public static final byte firware_cmd = 0x02;
        
        public static final byte firware_key = 0x0A;
        
        public static final byte firware_back = 0x0B;
    }
    
    /**
     * Big-endian split. 0x12345678 gives {0x12, 0x34, 0x56, 0x78}. For -1 each byte is 0xFF,
     * because >> keeps the sign and the & 0xFF mask keeps only the low 8 bits.
     */
    public static byte[] intToBytes2(int value) 
    { 
        byte[] src = new byte[4];  
        src[0] = (byte) ((value >> 24) & 0xFF);
        src[1] = (byte) ((value >> 16) & 0xFF);  
        src[2] = (byte) ((value >> 8) & 0xFF);    
        src[3] = (byte) (value & 0xFF);   
        return src; 
    }
}
