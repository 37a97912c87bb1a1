/*
 * Runs as a sticky foreground Android service that finds, connects to and talks with a Bluetooth
 * LE watch, and turns the watch's replies into database rows, preference updates and broadcasts.
 * Outgoing commands come from the SwatchManager methods, the AskAction receiver and the phone-call
 * receiver; they are built by CmdManager.GetCmdBytes and split into 20-byte packets by
 * writeRXCharacteristic. A writer thread sends those packets one at a time and waits on two
 * semaphores: one for the GATT write callback and one for the watch's ACK or NACK. Incoming
 * notifications go through the main-thread Handler to receiveData, which reassembles a frame and
 * hands it to parserData for dispatch on its command and key bytes. ReconnectThread and, for SM05,
 * GetRateThread poll in the background. The link always comes up in the order connect, discover
 * services, enable notifications, then bond or login.
 */
package com.belmetro.ble;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.database.Cursor;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.provider.ContactsContract;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.widget.Toast;

import com.bradalin.cloudservice.PayloadCallback;
import com.bradalin.service.ACException;
import com.bradalin.service.ACMsg;
import com.android.internal.telephony.ITelephony;
import com.brinomex.utils.L;
import com.belmetro.MyApplication;
import com.belmetro.ablecloud.SendMsgManager;
import com.belmetro.activity.MainActivity;
import com.belmetro.adapter.TimeField;
import com.belmetro.ble.CmdKeyValue.AskAction;
import com.belmetro.ble.CmdKeyValue.BondLoginCMD;
import com.belmetro.ble.CmdKeyValue.FirmWare;
import com.belmetro.ble.CmdKeyValue.NoticCMD;
import com.belmetro.ble.CmdKeyValue.Rate;
import com.belmetro.ble.CmdKeyValue.SettingCMD;
import com.belmetro.ble.CmdKeyValue.Sleep;
import com.belmetro.ble.CmdKeyValue.SprotCMD;
import com.belmetro.ble.CmdKeyValue.SystemCMD;
import com.belmetro.db.SmaDao;
import com.belmetro.db.entity.AimEntity;
import com.belmetro.db.entity.LongSitEntity;
import com.belmetro.db.entity.RateEntity;
import com.belmetro.db.entity.SleepEntity;
import com.belmetro.db.entity.SportEntity;
import com.belmetro.db.entity.UserEntity;
import com.belmetro.entity.RateSetEntity;
import com.belmetro.watch.R;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.Semaphore;

/**
 * Every SwatchManager command is built with CmdManager.GetCmdBytes and queued through
 * writeRXCharacteristic. Shared state, mainly the CmdKeyValue.BLE flags and MyApplication fields,
 * is read and written from the main thread, the writer thread and the two polling threads.
 */
public class BlueToothService extends Service implements SwatchManager {

    /**
     * The current GATT client. It is set only in connectBLE's delayed runnable, and only when it
     * is null, and it is cleared only by close(). A non-null value therefore blocks a new
     * connectGatt.
     */
    private BluetoothGatt mGatt;
    private MyApplication mApplication;
    private BluetoothAdapter mBluetoothAdapter;

    private IntentFilter mIntentFilter;

    private BluetoothGattService mGattService;
    private BluetoothGattCharacteristic mRCharacteristic;
    private BluetoothGattCharacteristic mWCharacteristic;

    /**
     * Holds packets of at most 20 bytes waiting for the writer thread. Every access locks the
     * mWriteThread object, which is also the monitor the writer waits on and writeRXCharacteristic
     * notifies.
     */
    private LinkedList<byte[]> mTaskQueen = new LinkedList<>();
    private boolean isScaned;

    private Thread mWriteThread;
    /**
     * One permit stands for one outstanding GATT write. The writer takes it before each
     * writeCharacteristic and onCharacteristicWrite gives it back, so a second write never starts
     * before the first completes.
     */
    private Semaphore mSemaphore = new Semaphore(1);
    /**
     * The writer takes this permit before every command frame except an ACK/NACK frame.
     * receiveData releases it when an 8-byte ACK/NACK arrives, so at most one command waits
     * unacknowledged.
     */
    private Semaphore mSemaphore_NACK = new Semaphore(1);//等待ACK/NACK

    /**
     * Link-level flag, set as soon as GATT reports connected. mApplication.isConnected is separate
     * and turns true only after a successful login reply. The writer thread loops on this flag, so
     * packets stay queued until it is true.
     */
    private volatile boolean isConnected;

    private SmaDao mSmaDao;
    private int syncOpenOrClose = 0;//0 sync_close   1 sync_open/
    private String userAccount = "";

    private SendMsgManager sendManager;

    private static final int MSG_LOGIN = 1;
    private static final int MSG_BIND = 2;
    private static final int MSG_RECEIVE_DATA = 3;
    private static final int MSG_GET_RATE = 4;

    private ReconnectThread reconnectThread;
    private String mWatchType;
    private GetRateThread getRateThread;

    /**
     * Scan results weaker than -88 dBm are ignored, so only a watch close by is picked up while
     * scanning.
     */
    private static final int mMinRSSI = -88;

    /**
     * Its only user is GetRateThread, which builds rate IDs with it in yyyyMMddHHmm form.
     * SimpleDateFormat keeps internal state, so it is confined to that one thread.
     */
    private DateFormat df = new SimpleDateFormat("yyyyMMddHHmm", Locale.getDefault());
    /**
     * Created during field initialisation with the no-argument constructor, so it is bound to the
     * looper of the thread that constructs the service, the main thread. All frame parsing and the
     * bind and login steps therefore run one after another on that thread.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Sent after a successful bond reply. Login is queued 400 ms later with id_bytes,
                // as set in onStartCommand or as emptied by the unbond action.
                case MSG_LOGIN:
                    postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            login(id_bytes);
                        }
                    }, 400);
                    break;
                // Sent from onDescriptorWrite once notifications are enabled. During first-time
                // setup (firstBonded set, nothing bonded yet) a bond frame is sent and the UI is
                // told through StartBondAction. An already bonded app logs in instead, and in any
                // other case nothing is sent.
                case MSG_BIND:
                    postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            if (CmdKeyValue.BLE.firstBonded && !mApplication.getBonded()) {
                                bond(id_bytes);
                                Intent bond_Intent = new Intent("StartBondAction");
                                sendBroadcast(bond_Intent);
                            } else if (mApplication.getBonded()) {
                                login(id_bytes);
                            }
                        }
                    }, 400);
                    break;
                // GATT notifications arrive on a binder thread and are moved here, so the shared
                // reassembly buffer in receiveData is only touched from the main thread.
                case MSG_RECEIVE_DATA:
                    byte[] data = (byte[]) msg.obj;
                    receiveData(data);
                    break;
                // This is the last step of the history chain sport, sleep, rate. It is queued when
                // the sleep reply holds fewer than 20 records or none.
                case MSG_GET_RATE:
                    getRate_shouhuan(new byte[]{});
                    break;
            }
        }
    };

    /**
     * Loop condition for both polling threads. onDestroy clears it, so each thread leaves its loop
     * at its next check.
     */
    private volatile boolean serviceStart = false;

    /**
     * Every history reply sets this flag and every history request clears it. endRefreshRunnable
     * reads it 20 seconds after a request to decide whether to report failure.
     */
    private boolean isReceiveBack;


    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Order matters here. The filter gets ASK_ACTION before registerListener registers the
     * receiver. CmdKeyValue.BLE.isRun is set before the writer thread starts, because that
     * thread's loop exits as soon as the flag is false.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        L.i(getClass().getName() + ">>>>onCreate");
        mApplication = (MyApplication) getApplication();
        userAccount = mApplication.getAccount();
        mWatchType = mApplication.getWatchType();
        mSmaDao = new SmaDao(getBaseContext());
        mIntentFilter = new IntentFilter();
        mIntentFilter.addAction(ActionListener.ASK_ACTION);
        registerListener();
        CmdKeyValue.BLE.isRun = true;
        serviceStart = true;
        setForeground();
        // Started for every watch type; each pass decides by itself whether to scan, reconnect or
        // stop.
        reconnectThread = new ReconnectThread();
        reconnectThread.start();

        // Only SM05 watches are polled for a single live heart-rate reading.
        if ("SM05".equalsIgnoreCase(mWatchType)) {
            getRateThread = new GetRateThread();
            getRateThread.start();
        }

        // The only consumer of mTaskQueen. Before each packet it waits for the previous GATT write
        // to finish and, for a new command frame, for the previous frame's ACK/NACK. The watch
        // therefore never has more than one unacknowledged command.
        mWriteThread = new Thread() {

            public void run() {
                while (CmdKeyValue.BLE.isRun) {

                    // Without a GATT link the loop keeps running without waiting. Queued packets
                    // stay in the queue until the connection callback sets isConnected.
                    if (!isConnected) continue;

                    // The size is checked again while holding the lock, so a notify that slips in
                    // between the two checks is not lost.
                    if (mTaskQueen.size() < 1) {
                        try {
                            synchronized (this) {
                                if (mTaskQueen.size() < 1) this.wait(); // writeRXCharacteristic adds and notifies under this lock
                            }
                        } catch (InterruptedException e1) {
                            e1.printStackTrace();
                        }
                        continue;
                    }
                    try {

                        // Waits here until onCharacteristicWrite returns the permit taken for the
                        // previous packet.
                        mSemaphore.acquire();
                        try {
                            byte[] data;
                            synchronized (this) {
                                data = mTaskQueen.removeFirst();
                            }

                            // Only a packet whose first byte is 0xAB starts a frame. Continuation
                            // chunks from writeRXCharacteristic skip both the 200 ms pause and the
                            // ACK wait.
                            if ((data[0] & 0xFF) == 0XAB) {
                                Thread.sleep(200);
                                // An 8-byte frame whose second byte is 0x10 or 0x30 counts as an
                                // ACK/NACK and never waits for one. Every other frame blocks here
                                // until receiveData releases the permit taken by the previous
                                // frame. Example: rebackACK's 8-byte 0xAB 0x10 frame goes straight
                                // out.
                                if (data.length != 8 || (data[1] != 0x10 && data[1] != 0x30))
                                    mSemaphore_NACK.acquire();
                            }

                            // The packet becomes the characteristic value and is written;
                            // onCharacteristicWrite later returns the mSemaphore permit.
                            if (mGatt != null && mWCharacteristic != null) {
                                mWCharacteristic.setValue(data);
                                mGatt.writeCharacteristic(mWCharacteristic);
                            }
                        } catch (Exception e) {
                            // On any failure both permits are handed back if they are exhausted,
                            // so one bad packet cannot leave the writer blocked forever. The
                            // packet itself is dropped.
                            if (mSemaphore.availablePermits() == 0) {
                                mSemaphore.release();
                            }
                            if (mSemaphore_NACK.availablePermits() == 0) {
                                mSemaphore_NACK.release();
                            }
                        }

                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        };
        mWriteThread.start();
    }

    /**
     * Called on disconnect. Queued packets belong to the old link and are cleared. Permits held
     * for a write or an ACK that will never arrive are restored, so the writer runs freely after
     * reconnecting.
     */
    private synchronized void resetWriteThread() {
        L.i("resetWriteThread");
        synchronized (mWriteThread) {
            if (mTaskQueen.size() > 0) {
                mTaskQueen.clear();
            }
        }

        if (mSemaphore.availablePermits() == 0) {
            mSemaphore.release();
        }

        if (mSemaphore_NACK.availablePermits() == 0) {
            mSemaphore_NACK.release();
        }
    }

    /**
     * This can run many times. Each call refreshes the bonded address, the one-byte user ID and
     * id_bytes, which bond and login send, and sets isRun again.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        L.i(getClass().getName() + ">>>>onStartCommand");
        sendManager = SendMsgManager.getSendSerivceIntance();
        CmdKeyValue.BLE.MacAddress = mApplication.getBondedDeviceAddress();
        CmdKeyValue.BLE.user_id = (byte) mApplication.getUserID();
        // id_bytes holds just the user ID byte; bond and login pad it with zeros to 32 bytes.
        id_bytes = new byte[]{CmdKeyValue.BLE.user_id};
        CmdKeyValue.BLE.isRun = true;
        // START_STICKY asks the system to recreate the service after it has been killed.
        return START_STICKY;
    }

    /**
     * Pending handler work is dropped first, so no delayed login, bond or unbond runnable fires on
     * a destroyed service. The flags, threads, receivers, scan and GATT connection are then shut
     * down in turn.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        L.i(getClass().getName() + ">>>>onDestroy");

        mHandler.removeCallbacksAndMessages(null);

        mApplication.isConnected = false;

        CmdKeyValue.BLE.isRun = false;
        CmdKeyValue.BLE.bondNoResult = false;
        CmdKeyValue.BLE.MacAddress = null;

        serviceStart = false;

        if (reconnectThread != null) {
            reconnectThread.interrupt();
            reconnectThread = null;
        }

        if (getRateThread != null) {
            getRateThread.interrupt();
            getRateThread = null;
        }

        unregisterListener();
        stopScan();
        duankai();
    }


    /**
     * A null device means "find one": it starts a scan whose callback calls back here with the
     * match. A real device is connected 200 ms later on the main thread, and only if mGatt is null
     * by then.
     */
    public synchronized void connectBLE(final BluetoothDevice toothDevice) {

        // Any existing link is torn down first. A connected link is only disconnected here and is
        // closed later by the disconnect callback, so mGatt may still be non-null when the delayed
        // runnable runs; in that case no new connection is made.
        duankai();

        if (toothDevice == null) {
            initializeBluetooth();
        } else {
            mHandler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    if (mGatt == null) {
                        L.i("connectBLE>>>>name = " + toothDevice.getName() + ",address=" + toothDevice.getAddress());
                        mGatt = toothDevice.connectGatt(BlueToothService.this, false,
                                mGattCallback);
                        // The device is recorded in CmdKeyValue.BLE.BONDDevice before the link is
                        // up. The bonded address is stored only after a successful bond reply.
                        CmdKeyValue.BLE.BONDDevice = toothDevice;
                    }
                }
            }, 200);
        }
    }

    /**
     * Gets the adapter lazily and then scans; startScan needs mBluetoothAdapter to be set.
     */
    public void initializeBluetooth() {
        if (mBluetoothAdapter == null) {
            mBluetoothAdapter = ((BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        }

        startScan();
    }

    /**
     * Matches only on the advertised name against mWatchType. SMA-04/SM04 and SMA-02/SM02 accept
     * either spelling, while SM05 and SM07 need an exact name. The first match stops the scan and
     * connects, so with two nearby watches of the same type the first one heard is taken.
     */
    private BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {

        @Override
        public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {

            // Example: a reading of -90 is dropped and -80 passes.
            if (rssi < mMinRSSI) {
                return;
            }

            // Devices without a name are skipped, since they cannot match any watch type.
            if (!TextUtils.isEmpty(device.getName())) {

                String deviceAddress;
                if (device.getAddress() == null) {
                    deviceAddress = "";
                } else {
                    deviceAddress = device.getAddress().trim();
                }

                String deviceName;
                if (device.getName() == null) {
                    deviceName = "";
                } else {
                    deviceName = device.getName().trim();
                }

                // For any watch type not listed here, a scan never leads to a connection.
                if (mWatchType.equals("SMA-04") || mWatchType.equals("SM04")) {
                    if (deviceName.equals("SMA-04") || deviceName.equals("SM04")) {
                        if (device != null) {
                            L.i("deviceName=" + deviceName + "    ,deviceAddress=" + deviceAddress);
                            // Stopping the scan first keeps later callbacks from calling
                            // connectBLE again. bondNoResult, which ReconnectThread sets true
                            // before scanning, is cleared once a candidate is found.
                            stopScan();
                            CmdKeyValue.BLE.bondNoResult = false;
                            connectBLE(device);
                        }
                    }
                } else if (mWatchType.equals("SMA-02") || mWatchType.equals("SM02")) {
                    if (deviceName.equals("SMA-02") || deviceName.equals("SM02")) {
                        if (device != null) {
                            L.i("deviceName=" + deviceName + "    ,deviceAddress=" + deviceAddress);
                            stopScan();
                            CmdKeyValue.BLE.bondNoResult = false;
                            connectBLE(device);
                        }
                    }
                } else if (mWatchType.equals("SM05")) {
                    if (deviceName.equals("SM05")) {
                        if (device != null) {
                            L.i("deviceName=" + deviceName + "    ,deviceAddress=" + deviceAddress);
                            stopScan();
                            CmdKeyValue.BLE.bondNoResult = false;
                            connectBLE(device);
                        }
                    }
                } else if (mWatchType.equals("SM07")) {
                    if (deviceName.equals("SM07")) {
                        if (device != null) {
                            L.i("deviceName=" + deviceName + "    ,deviceAddress=" + deviceAddress);
                            stopScan();
                            CmdKeyValue.BLE.bondNoResult = false;
                            connectBLE(device);
                        }
                    }
                }
            }
        }
    };

    /**
     * Drives the connection sequence: a connect leads to service discovery, discovery to an
     * optional read and then the notification enable, and the descriptor write to bind or login.
     * These callbacks run on a binder thread.
     */
    private BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {

        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            // Callbacks from a gatt that is no longer mGatt are ignored, so a late event from an
            // old connection cannot change state.
            if (gatt == mGatt && status == BluetoothGatt.GATT_SUCCESS
                    && newState == BluetoothGatt.STATE_CONNECTED) {
                L.e("STATE_CONNECTED");
                // isConnected only lets the writer thread start sending. The login state in
                // mApplication stays false until the login reply arrives.
                gatt.discoverServices();
                isConnected = true;
                CmdKeyValue.BLE.MacAddress = gatt.getDevice().getAddress();
            }

            // A disconnect is handled whatever the status. State is cleared, the writer is reset
            // and the GATT is closed, which sets mGatt to null so ReconnectThread can connect
            // again. The UI then gets a failed refresh_data and a BleConnecting broadcast.
            if (gatt == mGatt && newState == BluetoothGatt.STATE_DISCONNECTED) {
                L.e("STATE_DISCONNECTED");
                isConnected = false;
                mApplication.isConnected = false;
                resetWriteThread();
                BlueToothService.this.close();
                Intent i = new Intent("refresh_data");
                i.putExtra("refresh_result", false);
                sendBroadcast(i);
                sendBroadcast(new Intent("BleConnecting"));
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            L.e("onServicesDiscovered");
            // When the service with this UUID exists, one characteristic is read first and
            // notifications are enabled later from onCharacteristicRead; otherwise they are
            // enabled here. Android's GATT client runs one operation at a time, so the read and
            // the descriptor write are chained rather than issued together.
            BluetoothGattService bs = gatt.getService(UUID.fromString("0000180a-0000-1000-8000-00805f9b34fb"));
            if (!(bs == null)) {
                BluetoothGattCharacteristic bc = bs.getCharacteristic(UUID.fromString("00002a29-0000-1000-8000-00805f9b34fb"));
                gatt.readCharacteristic(bc);
            } else {
                // Finds the RX service and its read and write characteristics; mWCharacteristic is
                // the one the writer thread writes to.
                mGattService = gatt.getService(CmdKeyValue.Uuid.RX_SERVICE_UUID);
                mRCharacteristic = mGattService.getCharacteristic(CmdKeyValue.Uuid.RX_CHAR_UUID);
                mWCharacteristic = mGattService.getCharacteristic(CmdKeyValue.Uuid.WX_CHAR_UUID);
                gatt.setCharacteristicNotification(mRCharacteristic, true);
                // Enabling notification locally is not enough: the standard 0x2902 client
                // characteristic configuration descriptor on the watch must also receive
                // ENABLE_NOTIFICATION_VALUE. The write callback for that descriptor starts bind or
                // login.
                BluetoothGattDescriptor bgDescriptor = mRCharacteristic.getDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"));
                bgDescriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                gatt.writeDescriptor(bgDescriptor);
            }
        }

        // Only the notification descriptor is ever written, so this fires once per connection;
        // status is not checked.
        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            L.e("onDescriptorWrite");
            // Bind or login is posted to the main thread, where the handler adds a further 400 ms
            // delay.
            mHandler.sendEmptyMessage(MSG_BIND);
        }

        // The read value is decoded as UTF-8 and stored as the firm type.
        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {

            L.e("onCharacteristicRead");
            try {
                if (characteristic.getUuid().toString().equalsIgnoreCase("00002a29-0000-1000-8000-00805f9b34fb")) {
                    byte[] value = characteristic.getValue();
                    if (value != null) {
                        String s = new String(value, "UTF-8");
                        mApplication.editFirmType(s);
                        L.e("firmType " + s);
                    }
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } finally {
                // This runs in finally, so notification setup, and with it bind or login, still
                // happens when decoding fails or the UUID differs.
                mGattService = gatt.getService(CmdKeyValue.Uuid.RX_SERVICE_UUID);
                mRCharacteristic = mGattService.getCharacteristic(CmdKeyValue.Uuid.RX_CHAR_UUID);
                mWCharacteristic = mGattService.getCharacteristic(CmdKeyValue.Uuid.WX_CHAR_UUID);
                gatt.setCharacteristicNotification(mRCharacteristic, true);
                BluetoothGattDescriptor bgDescriptor = mRCharacteristic.getDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"));
                bgDescriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                gatt.writeDescriptor(bgDescriptor);
            }
        }

        // Any write completion, successful or not, returns the mSemaphore permit and lets the
        // writer send the next packet.
        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            super.onCharacteristicWrite(gatt, characteristic, status);
            mSemaphore.release();
        }

        // Only the RX characteristic is forwarded; changes on other characteristics are ignored.
        // The value array is handed to the Handler as it is.
        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            if (characteristic.getUuid().equals(CmdKeyValue.Uuid.RX_CHAR_UUID)) {
                Message msg = mHandler.obtainMessage();
                msg.what = MSG_RECEIVE_DATA;
                msg.obj = characteristic.getValue();
                mHandler.sendMessage(msg);
            } else if (characteristic.getUuid().equals(CmdKeyValue.Uuid.BATTERY_LEVEL_CHARACTERISTIC)) {
            } else if (characteristic.getUuid().equals(CmdKeyValue.Uuid.DEVICE_VERSION)) {
            }
        }
    };

    /**
     * Splits data into 20-byte packets, the payload that fits the default ATT MTU, and appends
     * them in order before waking the writer. The method is synchronized, so packets from two
     * callers never interleave. Example: 45 bytes give packets of 20, 20 and 5 bytes, and exactly
     * 40 give two. Null is ignored; an empty array queues nothing but still notifies.
     */
    public synchronized void writeRXCharacteristic(byte[] data) {
        if (data == null)
            return;
        int count;
        if (data.length % 20 == 0) {
            count = data.length / 20;
        } else {
            count = data.length / 20 + 1;
        }
        byte[] packet;
        // The last packet runs to the end of data; every earlier one is a full 20 bytes.
        for (int i = 0; i < count; i++) {
            if (i == count - 1) {
                packet = Arrays.copyOfRange(data, i * 20, data.length);
            } else {
                packet = Arrays.copyOfRange(data, i * 20, (i + 1) * 20);
            }
            synchronized (mWriteThread) {
                mTaskQueen.addLast(packet);
            }
        }
        // notify needs the monitor of mWriteThread, the same object the writer waits on.
        synchronized (mWriteThread) {
            mWriteThread.notify();
        }
    }

    /**
     * Returns the date index_day days before today as yyyy-MM-dd. Calendar is lenient, so a day of
     * 0 or less rolls back into the previous month. Example: on March 2, an index_day of 3 sets
     * day -1, which is February 27 in a non-leap year.
     */
    @SuppressLint("SimpleDateFormat")
    private String getCurDate(int index_day) {
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day_of_month = calendar.get(Calendar.DATE);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        calendar.set(Calendar.DAY_OF_MONTH, day - index_day);
        Date dt = calendar.getTime();
        DateFormat ft = new SimpleDateFormat("yyyy-MM-dd");
        return ft.format(dt);
    }

    /**
     * Bytes of the frame being reassembled across notifications. It is cleared at every new
     * header, after each parse and when a notification does not fit.
     */
    private ArrayList<Byte> dlist = new ArrayList<Byte>();
    /**
     * Expected total frame length, set from a header notification. It keeps its old value between
     * frames and is 0 before the first header.
     */
    private int len = 0;
    /**
     * Output buffer for the current frame. A new array of len bytes is made on every notification,
     * but it is only filled when parserData runs.
     */
    byte[] rt;

    /**
     * Reassembles one frame from several notifications. An 8-byte notification that starts with
     * 0xAB and is not an ACK/NACK begins a new frame and sets len. Each notification is then
     * appended until dlist holds exactly len bytes, which triggers parserData.
     */
    private void receiveData(byte[] data) {

        if (data == null || data.length < 1) return;

        if (data.length > 1 && (data[0] & 0xFF) == 0XAB && (data[1] & 0xFF) != 0x10 && (data[1] & 0xFF) != 0x30) {
            if ((data[0] & 0xFF) == 0XAB && data.length == 8) {
                dlist.clear();
                // len becomes the unsigned data[3] plus 8, since -5 + 13 nets to +8. Example:
                // data[3] = 9 gives len 17, so after this 8-byte header a single 9-byte
                // notification completes the frame.
                len = (int) (data[3] & 0XFF) - 5 + 13;
            }
        }
        // An ACK/NACK releases the command waiting in the writer thread. It then falls through to
        // the append step below like any other notification.
        if (data.length == 8 && (data[0] & 0XFF) == 0XAB && ((data[1] & 0XFF) == 0X10 || (data[1] & 0XFF) == 0X30)) {

            L.i("收到ack或nack" + Arrays.toString(data));

            mSemaphore_NACK.release();
        }
        rt = new byte[len];
        int size = data.length;
        // A notification longer than the expected frame, or one that arrives when the buffer
        // already holds len bytes, empties the buffer instead. Before any header len is 0, so
        // every notification takes that path.
        if (!(size > len || dlist.size() >= len)) {
            for (byte b : data) {
                dlist.add(b);
            }
            // Only an exact fill parses. If appending goes past len, no parse happens and the next
            // header resets the buffer.
            if (dlist.size() == len) {
                parserData(rt);
            }
        } else {
            dlist.clear();
        }
    }

    /**
     * Checks the frame's CRC and acknowledges it, then dispatches on the command byte rt[8] and
     * the key byte rt[10]. The list branches read rt[12] as the payload length, with data from
     * rt[13]. Every branch ends in the single sendBroadcast at the bottom, so a branch that sets
     * no action still broadcasts an intent without one.
     */
    @SuppressLint("SimpleDateFormat")
    private synchronized void parserData(byte[] rt) {
        userAccount = mApplication.getAccount();
        // len here is the field set from the header, not a local of the same name.
        for (int i = 0; i < len; i++) {
            rt[i] = dlist.get(i);
        }
        byte[] crc = new byte[len];
        @SuppressWarnings("unchecked")
        ArrayList<Byte> tlist = (ArrayList<Byte>) dlist.clone();
        dlist.clear();
        for (int j = 0; j < len; j++) {
            crc[j] = tlist.get(j);
        }
        // Bytes 4 and 5 are zeroed in the copy before cmdCRC runs. Its result is compared as hex
        // text against the whole received frame, and only an exact match sends an ACK. The
        // dispatch below runs either way.
        crc[4] = 0;
        crc[5] = 0;

        //校验CRC
        byte[] crcBytes = CmdManager.cmdCRC(crc);
        String crcRt = ToolKit.bytesToHexString(crcBytes);
        String dataRt = ToolKit.bytesToHexString(rt);
        if (crcRt.equals(dataRt)) {
            rebackACK(rt);
        }
        byte cmd_byte = rt[8];
        byte cmd_key = rt[10];

        Intent intent = new Intent();
        boolean isokay = false;
        if (cmd_byte == SystemCMD.OTA_cmd) {
            if (cmd_key == SystemCMD.OTA_back) {
                L.e("OTA_back");
                intent.setAction("OTAActionResult");
                // rt[13] is the status byte, and 0 means success. On success the connected device
                // is attached to the broadcast.
                if (rt[13] == 0X00) {
                    L.e("OTA_back>>>>ok");
                    intent.putExtra("OTAResult", true);
                    intent.putExtra("blue_tooth", mGatt.getDevice());
                } else {
                    L.e("OTA_back>>>>fail");
                    intent.putExtra("OTAResult", false);
                }
            }
        } else if (cmd_byte == SettingCMD.setting_cmd) {
            // Alarm list reply: rt[12] bytes of 5-byte alarm records, starting at rt[13]. A length
            // that is not a multiple of 5 is broadcast without a list.
            if (cmd_key == SettingCMD.list_back_key) {
                L.e("colock_list_back_key");
                intent.setAction("ClockListActionString");
                if (rt[12] % 5 == 0) {
                    isokay = true;
                }
                if (isokay) {
                    // Example: rt[12] = 10 gives two alarms, read from rt[13..17] and rt[18..22].
                    int m = rt[12] / 5;
                    ArrayList<TimeField> cmlist = new ArrayList<TimeField>(m);
                    for (int index = 0; index < m; index++) {
                        byte[] clock = new byte[5];
                        for (int j = 1; j <= 5; j++) {
                            clock[j - 1] = rt[j + 12 + index * 5];
                        }
                        // The 40 bits, read from high to low, are: year 6 bits, month 4, day 5,
                        // hour 5, minute 6, a 3-bit ID, 4 bits not read, then the repeat mask in
                        // the low 7 bits.
                        String binaryString = ToolKit.bytes2BinaryStr(clock);
                        int len = binaryString.length();
                        String repeatString = binaryString.substring(len - 7, len);
                        String IDString = binaryString.substring(len - 14, len - 11);
                        String minString = binaryString.substring(len - 20, len - 14);
                        String hourString = binaryString.substring(len - 25, len - 20);
                        String dayString = binaryString.substring(len - 30, len - 25);
                        String monthString = binaryString.substring(len - 34, len - 30);
                        String yearString = binaryString.substring(len - 40, len - 34);
                        int repeat = ToolKit.binaryStr2Integer(repeatString);
                        byte ID = (byte) ToolKit.binaryStr2Integer(IDString);
                        byte min = (byte) ToolKit.binaryStr2Integer(minString);
                        byte hour = (byte) ToolKit.binaryStr2Integer(hourString);
                        byte day = (byte) ToolKit.binaryStr2Integer(dayString);
                        byte month = (byte) ToolKit.binaryStr2Integer(monthString);
                        byte year = (byte) ToolKit.binaryStr2Integer(yearString);
                        TimeField field = new TimeField();
                        field.year = year;
                        field.month = month;
                        field.day = day;
                        field.hour = hour;
                        field.mintue = min;
                        field.id = ID;
                        field.repeat = repeat;
                        cmlist.add(field);
                    }
                    intent.putExtra("ClockListResult", cmlist);
                }

            } else if (cmd_key == SettingCMD.battery_Back_key) {
                // The battery level is rt[13] read unsigned (0-255) and is saved in MyApplication.
                // The separate BatteryActionResult broadcast carries no extras, while the final
                // intent carries the level.
                L.e("battery_Back_key");
                intent.setAction("BatteryActionResult");
                int level = rt[13] & 0XFF;
                mApplication.editBatteryLevel(level);
                intent.putExtra("BatteryReslut", level);
                sendBroadcast(new Intent("BatteryActionResult"));
            } else if (cmd_key == FirmWare.firware_back) {
                L.e("firware_back = " + Arrays.toString(rt) + ",length = " + rt.length);
                // The firmware version is two unsigned bytes joined with a dot; for example,
                // rt[13] = 1 and rt[14] = 12 give "1.12".
                int a = rt[13] & 0XFF;
                int b = rt[14] & 0XFF;
                String version = a + "." + b;
                L.e("FirmWar version = " + version);
                mApplication.editFirmWareVersion(version);

                String bleVersion;
                // SM05 reports its own BLE version in rt[16] and rt[17]; other watches reuse the
                // firmware version string.
                if (mWatchType.equals("SM05")) {
                    int ble_a = rt[16] & 0XFF;
                    int ble_b = rt[17] & 0XFF;
                    bleVersion = (ble_a + "." + ble_b);
                } else {
                    bleVersion = version;
                }
                L.e("Ble version = " + bleVersion);
                mApplication.editBleVersion(bleVersion);
                sendBroadcast(new Intent("FrimWareVersionResult"));
            } else if (cmd_key == SettingCMD.systemTime_back) {
                L.e("systemTime_back");
                int year = rt[13] >> 2;
            }
        } else if (cmd_byte == BondLoginCMD.bondLogin_cmd) {
            // Bond reply. bondNoResult is cleared whatever the result, and rt[13] = 0 means
            // success.
            if (cmd_key == BondLoginCMD.bond_back) {
                L.e("bond_back");
                intent.setAction("BondingActionResult");
                CmdKeyValue.BLE.bondNoResult = false;
                // On success, login is scheduled and the bonded address is stored. The firmware
                // version is blanked, and firstBonded is cleared so that later MSG_BIND messages
                // log in rather than bond.
                if (rt[13] == 0) {
                    mHandler.sendEmptyMessage(MSG_LOGIN);
                    // The upload broadcast goes out only while hasUploadMAC2WX reports false.
                    if (!mApplication.hasUploadMAC2WX()){
                        sendBroadcast(new Intent("ACTION_UPLOAD_MAC_WX"));
                    }
                    mApplication.editBondedDeviceAddress(mGatt.getDevice().getAddress());
                    mApplication.editFirmWareVersion("");
                    intent.putExtra("bondResult", true);
                    CmdKeyValue.BLE.firstBonded = false;
                    mApplication.editBonded(true);
                    sendBroadcast(new Intent("FinishBond"));
                } else {
                    intent.putExtra("bondResult", false);
                }

            } else if (cmd_key == BondLoginCMD.login_back) {
                L.e("login_back>>>>rt[13]=" + rt[13]);
                intent.setAction("LoginActionResult");
                // A successful login is the only place where mApplication.isConnected becomes
                // true. From here ReconnectThread stops reconnecting and GetRateThread starts
                // requesting.
                if (rt[13] == 0) {
                    mApplication.isConnected = true;
                    sendBroadcast(new Intent("BleConnecting"));
                    intent.putExtra("loginResult", true);

                    // The phone's clock is pushed on every login, before any other frame is
                    // queued.
                    setSystemTime();

                    //同步开关
                    if (!mApplication.getWatchType().equals("SM07")) {
                        // SM07 does not get the sync-open frame here.
                        sync(new byte[]{0X01});
                    }

                    // getStartSign is false on the first login after bonding, and
                    // handleUnbindSucceed clears it again. In that case defaults are sent once:
                    // user profile, step goal, loss alert off and two further setting frames, plus
                    // the SM07-only settings. The sign is then stored so this block does not
                    // repeat.
                    if (!mApplication.getStartSign()) {
                        mApplication.editStartSign(true);
                        if (mApplication.getWatchType().equals("SM07")) {
                            // The language byte is 0 when the locale country is CN and 1
                            // otherwise; the same value is saved in MyApplication.
                            languageSet(new byte[]{(byte) (getResources().getConfiguration().locale.getCountry().equals("CN") ? 0 : 1)});

                            mApplication.editLanguageSet(getResources().getConfiguration().locale.getCountry().equals("CN") ? 0 : 1);

                            lightHandSet(new byte[]{(byte) (1)});
                            verticalScreenSet(new byte[]{(byte) (mApplication.getVerticalScreenSet())});
                            setSleepDetection(new byte[]{(byte) (1)});

                            mApplication.editSleepDetection(true);
                        }

                        UserEntity user = mSmaDao.getUserInfo(userAccount);
                        if (user != null) {
                            userInfo(user.getSex(), user.getAge(), user.getHight().intValue(), user.getWeight());
                        }
                        AimEntity aimEntity = mSmaDao.getAim(userAccount);
                        if (aimEntity != null) {
                            stepAim(aimEntity.getSteps());
                        }
                        lostSetting(false);
                        byte[] value = CmdManager.GetCmdBytes(SettingCMD.setting_cmd, SettingCMD.clock_key, new byte[]{});
                        writeRXCharacteristic(value);

                        byte[] openSeasonSwith = CmdManager.GetCmdBytes((byte) 0X02, (byte) 0X21, new byte[]{});
                        writeRXCharacteristic(openSeasonSwith);
                    }
                }
            }
        } else if (cmd_byte == SprotCMD.sport_cmd) {
            // Older sport reply. The day is the low 5 bits of rt[14], and the month is the top 3
            // bits of rt[14] with bit 0 of rt[13] as bit 3. Example: rt[13] = 0x01 and rt[14] =
            // 0x2F give day 15 and month 1 | 8 = 9.
            if (cmd_key == SprotCMD.sport_back) {
                L.e("sport_back");
                int day = rt[14] & 0X1F;
                int month = ((rt[14] >> 5) & 0X07) | ((rt[13] << 3) & 0X08);
                // dl is the record area, rt[12] minus 4. Records are read only when dl is a
                // multiple of 8; otherwise nothing is stored.
                int dl = (rt[12] & 0XFF) - 4;
                ArrayList<SportEntity> splist = new ArrayList<SportEntity>();
                int len = 0;
                if (dl % 8 == 0) {
                    len = dl / 8;
                }
                for (int n = 0; n < len; n++) {
                    SportEntity obj = new SportEntity();
                    byte[] sport = new byte[8];
                    for (int m = 0; m < 8; m++) {
                        // Records start at rt[17]; bytes beyond dl stay zero.
                        int cout = n * 8 + 17 + m;
                        if (cout < dl + 17)
                            sport[m] = rt[cout];
                    }
                    // Record bits from high to low: an 11-bit offset, 2 bits not read, 12-bit
                    // steps, 4-bit sport time, 19-bit calories and a 16-bit distance.
                    String sportString = ToolKit.bytes2BinaryStr(sport);
                    int len1 = sportString.length();
                    String distenceSting = sportString.substring(len1 - 16, len1);
                    String calorieString = sportString.substring(len1 - 35, len1 - 16);
                    String sportTimeString = sportString.substring(len1 - 39, len1 - 35);
                    String stepString = sportString.substring(len1 - 51, len1 - 39);
                    String offsetString = sportString.substring(len1 - 64, len1 - 53);
                    int sport_dis = ToolKit.binaryStr2Integer(distenceSting);
                    int sport_calorie = ToolKit.binaryStr2Integer(calorieString);
                    int sport_time = ToolKit.binaryStr2Integer(sportTimeString);
                    int sport_offset = ToolKit.binaryStr2Integer(offsetString);
                    int steps = ToolKit.binaryStr2Integer(stepString);

                    // The calendar starts at the current time in GMT+1 and only the month and day
                    // are replaced, so the year, hour and minute come from now.
                    Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT+1"));
                    calendar.set(Calendar.MONTH, month - 1);

                    // The offset counts 15-minute slots, 96 per day, and larger offsets move into
                    // later days. Example: 100 gives day + 1 and slot 4. An offset of exactly 96
                    // is kept as it is.
                    if (sport_offset > 96) {
                        int day_index = sport_offset / 96;
                        sport_offset = sport_offset % 96;
                        obj.setOffSet(sport_offset);
                        calendar.set(Calendar.DAY_OF_MONTH, (day + day_index));
                    } else {
                        obj.setOffSet(sport_offset);
                        calendar.set(Calendar.DAY_OF_MONTH, day);
                    }
                    Date dt = calendar.getTime();
                    DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
                    dateFormat.setTimeZone(TimeZone.getTimeZone("GMT+1"));
                    String dateString = dateFormat.format(dt);
                    obj.setCountDate(dateString);

                    DateFormat dateFormat2 = new SimpleDateFormat("yyyyMMddHHmm");
                    dateFormat2.setTimeZone(TimeZone.getTimeZone("GMT+1"));
                    String offset;
                    if (sport_offset < 10) {
                        offset = "0" + sport_offset;
                    } else {
                        offset = sport_offset + "";
                    }
                    // The sport ID is the yyyyMMddHHmm text of that calendar followed by the
                    // offset as at least two digits; for example, offset 5 appends "05".
                    long id = Long.parseLong(dateFormat2.format(dt) + offset);
                    obj.setSport_id(id);
                    obj.setCalorie(sport_calorie);
                    obj.setDistance(sport_dis);
                    obj.setSportTime(sport_time);
                    obj.setSteps(steps);
                    obj.setUserAccount(userAccount);
                    splist.add(obj);
                    mSmaDao.addSportData(obj, userAccount);
                }

            } else if (cmd_key == SprotCMD.sport_back_shouhuan) {
                // Every history reply cancels the 20-second failure timer started by its request.
                isReceiveBack = true;
                mHandler.removeCallbacks(endRefreshRunnable);

                L.e("sport_back_shouhuan>>>>count = " + (rt[12] & 0XFF) + "/8");

                // 8-byte records start at rt[13]: a 4-byte big-endian count of seconds since
                // 2000-01-01 00:00 GMT+1, then 4 bytes of steps. Example: rt[12] = 24 gives three
                // records.
                int count = (rt[12] & 0XFF) / 8;
                if (count > 0) {

                    DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
                    dateFormat.setTimeZone(TimeZone.getTimeZone("GMT+1"));

                    DateFormat dateFormat2 = new SimpleDateFormat("yyyyMMddHHmm");
                    dateFormat2.setTimeZone(TimeZone.getTimeZone("GMT+1"));

                    ArrayList<SportEntity> list = new ArrayList<>();
                    for (int i = 0; i < count; i++) {
                        SportEntity se = new SportEntity();

                        byte[] data = Arrays.copyOfRange(rt, i * 8 + 13, i * 8 + 21);

                        Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT+1"));
                        cal.set(Calendar.YEAR, 2000);
                        cal.set(Calendar.MONTH, 1 - 1);
                        cal.set(Calendar.DAY_OF_MONTH, 1);
                        cal.set(Calendar.HOUR_OF_DAY, 0);
                        cal.set(Calendar.MINUTE, 0);
                        cal.set(Calendar.SECOND, 0);

                        // The seconds are read by hex-formatting the bytes and parsing them in
                        // base 16, so a value above 0x7FFFFFFF throws NumberFormatException out of
                        // parserData.
                        cal.add(Calendar.SECOND, Integer.parseInt(ToolKit.bytesToHexString(Arrays.copyOfRange(data, 0, 4)), 16));

                        Date date = cal.getTime();
                        // The offset is the 15-minute slot of the day: 10:40 is 640 minutes, which
                        // is slot 42. It is appended to yyyyMMddHHmm without padding to form the
                        // ID.
                        int offset = (cal.get(Calendar.HOUR_OF_DAY) * 60 + cal.get(Calendar.MINUTE)) / 15;
                        se.setOffSet(offset);
                        se.setCountDate(dateFormat.format(date));
                        se.setSport_id(Long.parseLong(dateFormat2.format(date) + offset));
                        se.setSteps(Integer.parseInt(ToolKit.bytesToHexString(Arrays.copyOfRange(data, 4, 8)), 16));
                        L.i("CountDate=" + se.getCountDate() + ",date = " + date.toString() + ",Steps=" + se.getSteps() + ",calories = " + se.getCalorie() + ",distance = " + se.getDistance()
                                + Integer.parseInt(ToolKit.bytesToHexString(Arrays.copyOfRange(data, 0, 4)), 16) + ",offset = " + offset);

                        list.add(se);
                        mSmaDao.addSportData(se, userAccount);
                    }
                }

                // A batch of 20 or more records asks for the next sport batch; a shorter one moves
                // on to the sleep history.
                if (count >= 20) {
                    sport_shouhuan(new byte[]{});
                } else {
                    sleep_shouhuan(new byte[]{});
                }

            } else if (cmd_key == SprotCMD.sleep_back) {
                // Older sleep reply. The date bits are read as in sport_back, the record count
                // comes from rt[15..16], and the 4-byte records start at rt[17].
                L.e("sleep_back");

                int sleepheader = rt[15] << 8 | rt[16] << 0;
                int month = (rt[14] >> 5) & 0X07 | (rt[13] & 0X01) << 3;
                int day = rt[14] & 0X1F;

                int sleep_count = 0XFFFF & sleepheader;
                int total_len = (rt[12] & 0XFF) - 4;
                ArrayList<SleepEntity> sleeplist = new ArrayList<SleepEntity>();
                for (int n = 0; n < sleep_count; n++) {
                    SleepEntity obj = new SleepEntity();
                    byte[] sleep = new byte[4];
                    for (int m = 0; m < 4; m++) {
                        int cout = n * 4 + 17 + m;
                        if (cout < total_len + 17)
                            sleep[m] = rt[cout];
                    }
                    // The low 4 bits are the sleep mode and the top 16 bits the minute of the day;
                    // the 12 bits in between are not read.
                    String sleepString = ToolKit.bytes2BinaryStr(sleep);
                    int len = sleepString.length();
                    String statusSting = sleepString.substring(len - 4, len);
                    String actionTimeString = sleepString.substring(len - 32, len - 16);
                    int sleep_model = ToolKit.binaryStr2Integer(statusSting);
                    int action_time = ToolKit.binaryStr2Integer(actionTimeString);

                    Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT+1"));

                    calendar.set(Calendar.MONTH, month - 1);

                    // Minutes past 1440 roll into later days; for example, 1500 becomes day + 1 at
                    // minute 60.
                    if (action_time > 1440) {
                        int day_index = action_time / 1440;
                        action_time = action_time % 1440;
                        calendar.set(Calendar.DAY_OF_MONTH, (day + day_index));
                        obj.setActionTime(String.valueOf(action_time));
                    } else {
                        calendar.set(Calendar.DAY_OF_MONTH, day);
                        obj.setActionTime(String.valueOf(action_time));
                    }
                    Date dt = calendar.getTime();

                    if (null != dt) {
                        DateFormat dft = new SimpleDateFormat("yyyy-MM-dd");
                        dft.setTimeZone(TimeZone.getTimeZone("GMT+1"));
                        String sleep_date = dft.format(dt);
                        obj.setSleep_date(sleep_date);

                    }

                    // The sleep ID is yyyyMMddHH followed by the minute zero-padded to four
                    // digits, so 75 gives "0075". The hour comes from the current time, since only
                    // the month and day were set.
                    DateFormat df = new SimpleDateFormat("yyyyMMddHH");
                    df.setTimeZone(TimeZone.getTimeZone("GMT+1"));
                    String sle_action = "";
                    if (action_time < 10) {
                        sle_action = "000" + action_time;
                    } else if (9 < action_time && action_time < 100) {
                        sle_action = "00" + action_time;
                    } else if (99 < action_time && action_time < 1000) {
                        sle_action = "0" + action_time;
                    } else if (action_time > 999) {
                        sle_action = action_time + "";
                    }
                    long id = Long.parseLong(df.format(dt) + sle_action);
                    obj.setSleep_id(id);

                    // Records whose mode is outside 1 to 3 are dropped after their other fields
                    // have been filled.
                    if (sleep_model < 1 || sleep_model > 3) {
                        continue;
                    }
                    obj.setSleep_model(sleep_model);

                    obj.setSleep_type(0);
                    sleeplist.add(obj);
                    // Rows are stored only between a sync_start and a sync_end reply; the list is
                    // broadcast either way.
                    if (syncOpenOrClose == 1)
                        mSmaDao.addSleepData(userAccount, obj);
                }
                intent.setAction("SleepActionResult");
                intent.putExtra("SleepResult", sleeplist);

            } else if (cmd_key == SprotCMD.sleep_back_shouhuan) {
                isReceiveBack = true;
                mHandler.removeCallbacks(endRefreshRunnable);

                L.e("sleep_back_shouhuan>>>>count = " + (rt[12] & 0XFF) + "/7");

                // 7-byte records start at rt[13]: 4 bytes of seconds since 2000 GMT+1, then mode,
                // soft and strong bytes.
                int count = (rt[12] & 0XFF) / 7;
                if (count > 0) {

                    DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
                    dateFormat.setTimeZone(TimeZone.getTimeZone("GMT+1"));

                    DateFormat dateFormat2 = new SimpleDateFormat("yyyyMMddHH");
                    dateFormat2.setTimeZone(TimeZone.getTimeZone("GMT+1"));

                    ArrayList<SleepEntity> list = new ArrayList<>();
                    for (int i = 0; i < count; i++) {
                        SleepEntity se = new SleepEntity();

                        byte[] data = Arrays.copyOfRange(rt, i * 7 + 13, i * 7 + 20);

                        Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT+1"));
                        cal.set(Calendar.YEAR, 2000);
                        cal.set(Calendar.MONTH, 1 - 1);
                        cal.set(Calendar.DAY_OF_MONTH, 1);
                        cal.set(Calendar.HOUR_OF_DAY, 0);
                        cal.set(Calendar.MINUTE, 0);
                        cal.set(Calendar.SECOND, 0);

                        cal.add(Calendar.SECOND, Integer.parseInt(ToolKit.bytesToHexString(Arrays.copyOfRange(data, 0, 4)), 16));

                        // Each record is stored 15 minutes before its timestamp.
                        cal.add(Calendar.MINUTE, -15);

                        int mode = data[4] & 0XFF;
                        int soft = data[5] & 0XFF;
                        int strong = data[6] & 0XFF;
                        if (mode == 17 || mode == 34) {
                            L.e("sleep mode = " + mode + ",action_time = " + cal.get(Calendar.HOUR_OF_DAY) * 60 + cal.get(Calendar.MINUTE));
                        } else {
                            L.i("sleep mode = " + mode + ",action_time = " + cal.get(Calendar.HOUR_OF_DAY) * 60 + cal.get(Calendar.MINUTE));
                        }
                        // Mode 1 is raised by intensity: strong above 2 gives 3, otherwise soft
                        // above 2 gives 2. Example: mode 1 with soft 4 and strong 1 becomes 2.
                        if (mode == 1) {
                            if (strong > 2) {
                                mode = 3;
                            } else if (soft > 2) {
                                mode = 2;
                            }
                        }

                        Date date = cal.getTime();

                        // The ID is yyyyMMddHH plus the minute of the day in four digits; for
                        // example, 07:30 is 450 and is appended as "0450".
                        int minutes = cal.get(Calendar.HOUR_OF_DAY) * 60 + cal.get(Calendar.MINUTE);
                        String sle_action = "";
                        if (minutes < 10) {
                            sle_action = "000" + minutes;
                        } else if (9 < minutes && minutes < 100) {
                            sle_action = "00" + minutes;
                        } else if (99 < minutes && minutes < 1000) {
                            sle_action = "0" + minutes;
                        } else if (minutes > 999) {
                            sle_action = minutes + "";
                        }
                        long id = Long.parseLong(dateFormat2.format(date) + sle_action);
                        se.setSleep_id(id);
                        se.setActionTime(minutes + "");
                        se.setSleep_date(dateFormat.format(date));
                        se.setSleep_type(0);
                        // Modes 17 and 34 are marked as sleep_type 1 and mapped to mode 1 and mode
                        // 0; all other records keep type 0.
                        if (mode == 17) {
                            se.setSleep_type(1);
                            mode = 1;
                        }else if (mode == 34) {
                            se.setSleep_type(1);
                            mode = 0;
                        }
                        se.setSleep_model(mode);
                        L.i(se.toString() + ",strong = " + strong + ",soft = " + soft);

                        list.add(se);
                        mSmaDao.addSleepData(userAccount, se);
                    }
                    intent.setAction("SleepActionResult");
                    intent.putExtra("SleepResult", list);
                    // A full batch asks for more sleep data. Fewer than 20 records, or none at all
                    // in the else branch, move the chain on to the rate history through
                    // MSG_GET_RATE.
                    if (count >= 20) {
                        sleep_shouhuan(new byte[]{});
                    } else {
                        mHandler.sendEmptyMessage(MSG_GET_RATE);
                    }

                } else {
                    mHandler.sendEmptyMessage(MSG_GET_RATE);
                }

            } else if (cmd_key == SprotCMD.sleep_setKey) {
                // Decoded like sleep_back, with three differences: it uses the device's default
                // time zone, marks every record sleep_type 1 with the raw 4-bit value as its
                // model, and applies no mode filter.
                L.e("sleep_setKey");

                int sleepheader = rt[15] << 8 | rt[16] << 0;
                int month = (rt[14] >> 5) & 0X07 | (rt[13] & 0X01) << 3;
                int day = rt[14] & 0X1F;

                int sleep_count = 0XFFFF & sleepheader;

                L.e("sleep_setKey>>>>count : " + sleep_count);

                byte total_len = (byte) (rt[12] - 4);
                ArrayList<SleepEntity> sleeplist = new ArrayList<SleepEntity>();
                for (int n = 0; n < sleep_count; n++) {
                    SleepEntity obj = new SleepEntity();
                    byte[] sleep = new byte[4];
                    for (int m = 0; m < 4; m++) {
                        int cout = n * 4 + 17 + m;
                        if (cout < total_len + 17)
                            sleep[m] = rt[cout];
                    }
                    String sleepString = ToolKit.bytes2BinaryStr(sleep);
                    int len = sleepString.length();
                    String statusSting = sleepString.substring(len - 4, len);
                    String actionTimeString = sleepString.substring(len - 32, len - 16);
                    int sleep_type = ToolKit.binaryStr2Integer(statusSting);
                    int action_time = ToolKit.binaryStr2Integer(actionTimeString);

                    Calendar calendar = Calendar.getInstance();
                    calendar.set(Calendar.MONTH, month - 1);

                    if (action_time > 1440) {
                        int day_index = action_time / 1440;
                        action_time = action_time % 1440;
                        calendar.set(Calendar.DAY_OF_MONTH, (day + day_index));
                        obj.setActionTime(String.valueOf(action_time));
                    } else {
                        calendar.set(Calendar.DAY_OF_MONTH, day);
                        obj.setActionTime(String.valueOf(action_time));
                    }
                    Date dt = calendar.getTime();

                    if (null != dt) {
                        DateFormat dft = new SimpleDateFormat("yyyy-MM-dd");
                        String sleep_date = dft.format(dt);
                        obj.setSleep_date(sleep_date);
                    }
                    obj.setSleep_type(1);
                    obj.setSleep_model(sleep_type);
                    DateFormat df = new SimpleDateFormat("yyyyMMddHH");
                    String sle_action = "";
                    if (action_time < 10) {
                        sle_action = "000" + action_time;
                    } else if (9 < action_time && action_time < 100) {
                        sle_action = "00" + action_time;
                    } else if (99 < action_time && action_time < 1000) {
                        sle_action = "0" + action_time;
                    } else if (action_time > 999) {
                        sle_action = action_time + "";
                    }
                    long id = Long.parseLong(df.format(dt) + sle_action);
                    obj.setSleep_id(id);
                    sleeplist.add(obj);
                    if (syncOpenOrClose == 1)
                        mSmaDao.addSleepData(userAccount, obj);
                }
                intent.setAction("SleepSetActionResult");
                intent.putExtra("SleepSetResult", sleeplist);
            } else if (cmd_key == SprotCMD.sync_start) {
                L.e("sync_start");
                // sync_start and sync_end switch whether the two older sleep branches store rows.
                syncOpenOrClose = 1;
            } else if (cmd_key == SprotCMD.sync_end) {
                L.e("sync_end");
                syncOpenOrClose = 0;
            } else if (cmd_key == Rate.rate_result) {
                L.e("rate_back");
                // A single rate reply is accepted only while GetRateThread has a request pending,
                // meaning CurRateTime is not -1. The reply takes that slot and ID, stores rt[13]
                // and then clears the pending slot.
                if (mApplication.getCurRateTime() == -1) {
                    return;
                }
                RateEntity entity = new RateEntity();
                int value = rt[13] & 0XFF;
                Date dt = Calendar.getInstance(TimeZone.getTimeZone("GMT+1")).getTime();

                if (null != dt) {
                    DateFormat dft = new SimpleDateFormat("yyyy-MM-dd");
                    dft.setTimeZone(TimeZone.getTimeZone("GMT+1"));
                    String rate_date = dft.format(dt);
                    entity.setRate_date(rate_date);
                }
                entity.setRate_status(RateEntity.STATUS_NORMAL);
                entity.setRate_time(mApplication.getCurRateTime());
                entity.setRate_Id(mApplication.getCurRateID());
                mApplication.editCurRateTime(-1);
                entity.setRate_value(value);
                entity.setSync(0);
                mSmaDao.addRateData(entity, userAccount);
                L.i("RateEntity=" + entity.toString());

            } else if (cmd_key == Rate.rate_result_shouhuan) {

                isReceiveBack = true;
                mHandler.removeCallbacks(endRefreshRunnable);

                L.e("rate_back_shouhuan>>>>count=" + (rt[12] & 0XFF) + "/5");

                // 5-byte records start at rt[13]: 4 bytes of seconds since 2000 GMT+1, then a
                // one-byte rate.
                int count = (rt[12] & 0XFF) / 5;
                if (count > 0) {

                    DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
                    dateFormat.setTimeZone(TimeZone.getTimeZone("GMT+1"));

                    DateFormat dateFormat2 = new SimpleDateFormat("yyyyMMddHHmm");
                    dateFormat2.setTimeZone(TimeZone.getTimeZone("GMT+1"));
                    for (int i = 0; i < count; i++) {
                        byte[] data = Arrays.copyOfRange(rt, i * 5 + 13, i * 5 + 18);

                        RateEntity re = new RateEntity();
                        int value = data[4] & 0XFF;

                        Calendar cal = Calendar.getInstance();
                        cal.setTimeZone(TimeZone.getTimeZone("GMT+1"));
                        cal.set(Calendar.YEAR, 2000);
                        cal.set(Calendar.MONTH, 1 - 1);
                        cal.set(Calendar.DAY_OF_MONTH, 1);
                        cal.set(Calendar.HOUR_OF_DAY, 0);
                        cal.set(Calendar.MINUTE, 0);
                        cal.set(Calendar.SECOND, 0);

                        cal.add(Calendar.SECOND, Integer.parseInt(ToolKit.bytesToHexString(Arrays.copyOfRange(data, 0, 4)), 16));

                        Date date = cal.getTime();

                        int hour = cal.get(Calendar.HOUR_OF_DAY);
                        int minute = cal.get(Calendar.MINUTE);

                        // Half-hour slot: minutes up to 30 give slot hour*2 and ID suffix 0000,
                        // and later minutes give slot hour*2+1 and suffix 0030. Example: 14:45
                        // gives slot 29 and an ID ending in 1445 followed by 0030.
                        if (minute <= 30) {
                            re.setRate_Id(Long.parseLong(dateFormat2.format(date) + "0000"));
                            re.setRate_time(hour * 2);
                        } else {
                            re.setRate_Id(Long.parseLong(dateFormat2.format(date) + "0030"));
                            re.setRate_time(hour * 2 + 1);
                        }

                        re.setSync(0);
                        re.setRate_value(value);
                        re.setRate_date(dateFormat.format(date));
                        re.setRate_status(RateEntity.STATUS_NORMAL);
                        L.i("RateEntity=" + re.toString());
                        mSmaDao.addRateData(re, userAccount);

                    }

                }

                // 20 or more records ask for another batch; otherwise the history chain ends with
                // refresh_data true.
                if (count >= 20) {
                    getRate_shouhuan(new byte[]{});
                } else {
                    Intent i = new Intent("refresh_data");
                    i.putExtra("refresh_result", true);
                    sendBroadcast(i);
                }
            }
        } else if (cmd_byte == CmdKeyValue.ContralCMD.contral_cmd) {
            // Control key from the watch. While a call is ringing, 0x01 ends it and any other code
            // silences the ringer. The code is then checked for the long-press interactions.
            if (cmd_key == CmdKeyValue.ContralCMD.contral_key) {
                L.i("control_key");
                byte code_v = rt[13];
                intent.setAction("ContalActionResult");
                intent.putExtra("ContralResult", code_v);
                if (callRunning) {
                    if (code_v == 0X01) {
                        endCall();
                    } else {
                        silentRing();
                    }
                }
                InteractAction(code_v);
            }
        }
        sendBroadcast(intent);
    }

    /**
     * Builds the 8-byte ACK: 0xAB and 0x10, four zero bytes, then bytes 6 and 7 copied from the
     * received frame. The writer sends it without waiting for an ACK of its own.
     */
    private void rebackACK(byte[] rt) {
        byte[] Ack = new byte[8];
        Ack[0] = (byte) 0XAB;
        Ack[1] = (byte) 0X10;
        Ack[6] = rt[6];
        Ack[7] = rt[7];
        writeRXCharacteristic(Ack);
    }

    /**
     * Pads the ID to 32 zero-filled bytes; for example, {7} becomes 7 followed by 31 zeros. Null,
     * or anything longer than 32 bytes, is ignored without a frame. An empty array sends 32 zeros.
     */
    @Override
    public void bond(byte[] cmd_bytes) {
        L.v("bond");
        if (cmd_bytes == null || cmd_bytes.length < 0 || cmd_bytes.length > 32) {
            return;
        } else {
            byte[] bond_cmd = new byte[32];
            for (int i = 0; i < cmd_bytes.length; i++) {
                bond_cmd[i] = cmd_bytes[i];
            }
            byte[] cmd = CmdManager.GetCmdBytes(BondLoginCMD.bondLogin_cmd, BondLoginCMD.bond_Key, bond_cmd);
            writeRXCharacteristic(cmd);
        }
    }

    /**
     * Uses the same 32-byte padding as bond, under the login key.
     */
    @Override
    public void login(byte[] cmd_bytes) {
        L.v("login");
        if (cmd_bytes == null || cmd_bytes.length < 0 || cmd_bytes.length > 32) {
            return;
        } else {
            byte[] bond_cmd = new byte[32];
            for (int i = 0; i < cmd_bytes.length; i++) {
                bond_cmd[i] = cmd_bytes[i];
            }
            byte[] cmd = CmdManager.GetCmdBytes(BondLoginCMD.bondLogin_cmd, BondLoginCMD.login_Key, bond_cmd);
            writeRXCharacteristic(cmd);
        }
    }

    /**
     * Sends the OTA command with an empty payload; the argument is not used.
     */
    @Override
    public void OTAMode(byte[] cmd_bytes) {
        L.v("OTAMode");
        byte[] cmd = CmdManager.GetCmdBytes(SystemCMD.OTA_cmd, SystemCMD.OTA_key, new byte[]{});
        writeRXCharacteristic(cmd);
    }

    @Override
    public void systemUpdate() {
    }

    @Override
    public void batteryLevel(byte[] cmd_bytes) {
        L.v("batteryLevel");
        byte[] cmd = CmdManager.GetCmdBytes(SettingCMD.setting_cmd, SettingCMD.battery_key, new byte[]{});
        writeRXCharacteristic(cmd);
    }

    /**
     * Packs the time into 32 bits, high to low: year 6, month 4, day 5, hour 5, minute 6, second
     * 6. Example: 10:30:15 gives byte 2 = 0xA7 (hour low bits 1010, minute high bits 0111) and
     * byte 3 = 0x8F (minute low bits 10, second 001111).
     */
    @Override
    public void systemTimer(byte year, byte month, byte day, byte hour, byte mintue, byte second) {
        L.v("systemTimer");
        byte[] cmd_bytes = new byte[4];
        cmd_bytes[3] = (byte) ((mintue << 6) | second);
        cmd_bytes[2] = (byte) ((mintue >> 2) | (hour << 4));
        cmd_bytes[1] = (byte) ((hour >> 4) | (day << 1) | (month << 6));
        cmd_bytes[0] = (byte) (month >> 2 | (year << 2));
        byte[] cmd = CmdManager.GetCmdBytes(SettingCMD.setting_cmd, SettingCMD.systemTime_key, cmd_bytes);
        writeRXCharacteristic(cmd);
    }

    /**
     * Concatenates one 5-byte record per alarm and writes the loop position into bits 3-5 of byte
     * 3 as the alarm ID. The list order therefore decides the IDs. A null or empty list sends
     * nothing.
     */
    @Override
    public void clockSetting(List<TimeField> tlist) {
        if (tlist == null || tlist.size() <= 0)
            return;

        byte count = 0;
        ArrayList<Byte> clist = new ArrayList<>();
        for (TimeField time : tlist) {
            byte[] cmd_bytes = new byte[5];
            byte repeat = (byte) time.repeat;
            byte year = time.year;
            byte month = time.month;
            byte day = time.day;
            byte hour = time.hour;
            byte min = time.mintue;

            cmd_bytes[4] = (byte) (repeat);
            cmd_bytes[3] = (byte) ((count << 3) | min << 6);
            cmd_bytes[2] = (byte) (hour << 4 | min >> 2);
            cmd_bytes[1] = (byte) (day << 1 | month << 6 | year >> 4);
            cmd_bytes[0] = (byte) (year << 2 | month >> 2);
            for (byte c : cmd_bytes) {
                clist.add(c);
            }
            count++;
        }
        if (clist == null || clist.size() <= 0)
            return;
        byte[] cmd_bytes = new byte[clist.size()];
        for (int j = 0; j < cmd_bytes.length; j++) {
            cmd_bytes[j] = clist.get(j);
        }

        byte[] cmd = CmdManager.GetCmdBytes(SettingCMD.setting_cmd, SettingCMD.clock_key, cmd_bytes);
        writeRXCharacteristic(cmd);
    }

    @Override
    public void clockList() {
        byte[] cmd_bytes = new byte[0];
        byte[] cmd = CmdManager.GetCmdBytes(SettingCMD.setting_cmd, SettingCMD.list_key, cmd_bytes);
        writeRXCharacteristic(cmd);
    }

    @Override
    public void stepAim(int steps) {
        byte[] cmd_bytes = CmdKeyValue.intToBytes2(steps);
        byte[] step = CmdManager.GetCmdBytes(SettingCMD.setting_cmd, SettingCMD.step_key, cmd_bytes);
        writeRXCharacteristic(step);
    }

    /**
     * The payload order is steps, distance, calories, and distance is cut to a whole int. After
     * each byte of a value, 4 minus its length zero bytes are added. For example, a 2-byte result
     * b0,b1 becomes b0,0,0,b1,0,0.
     */
    @Override
    public void sync_sports2watch(int calorys, double total_dis, int steps) {
        byte[] calorys_bytes = CmdKeyValue.intToBytes2(calorys);
        byte[] total_dis_bytes = CmdKeyValue.intToBytes2((int) total_dis);
        byte[] steps_bytes = CmdKeyValue.intToBytes2(steps);
        byte offset = 0x00;
        int len = 0; // not the field: that one is the length of the packet being received
        ArrayList<Byte> s2w = new ArrayList<>();
        if (steps_bytes != null) {
            len = len + steps_bytes.length;
            for (byte sps : steps_bytes) {
                s2w.add(sps);
                int index = 4 - steps_bytes.length;
                if (index > 0) {
                    for (int s = 0; s < index; s++) {
                        s2w.add(offset);
                    }
                }
            }
        }

        if (total_dis_bytes != null) {
            len = len + total_dis_bytes.length;
            for (byte dis_byte : total_dis_bytes) {
                s2w.add(dis_byte);
                int index = 4 - total_dis_bytes.length;
                if (index > 0) {
                    for (int t = 0; t < index; t++) {
                        s2w.add(offset);
                    }
                }
            }
        }
        if (calorys_bytes != null) {
            len = len + calorys_bytes.length;
            for (byte calory : calorys_bytes) {
                s2w.add(calory);
                int index = 4 - calorys_bytes.length;
                if (index > 0) {
                    for (int c = 0; c < index; c++) {
                        s2w.add(offset);
                    }
                }
            }
        }
        if (s2w == null || s2w.size() <= 0)
            return;
        byte[] cmd_bytes = new byte[s2w.size()];
        for (int j = 0; j < cmd_bytes.length; j++) {
            cmd_bytes[j] = s2w.get(j);
        }
        byte[] step = CmdManager.GetCmdBytes(SprotCMD.sport_cmd, SprotCMD.sport2watch, cmd_bytes);
        writeRXCharacteristic(step);
    }

    /**
     * Sex goes in the top bit of byte 0 with age below it. Height and weight are doubled and
     * packed into 9 and 10 bits. Example: height 170 gives 340, so byte 1 = 0xAA and bit 7 of byte
     * 2 = 0. Weight 65.5 gives 131, adding 0x10 to byte 2 and making byte 3 = 0x60.
     */
    @Override
    public void userInfo(int sex, int age, float high, float weigth) {
        byte[] cmd_bytes = new byte[4];
        cmd_bytes[3] = (byte) (((int) (weigth * 2)) << 5);
        cmd_bytes[2] = (byte) (((int) (weigth * 2)) >> 3 | ((int) (high * 2)) << 7);
        cmd_bytes[1] = (byte) (((int) (high * 2)) >> 1);
        cmd_bytes[0] = (byte) (sex << 7 | age);
        byte[] user = CmdManager.GetCmdBytes(SettingCMD.setting_cmd, SettingCMD.user_key, cmd_bytes);
        writeRXCharacteristic(user);

    }

    /**
     * The single payload byte is 0x02 for on and 0x00 for off.
     */
    @Override
    public void lostSetting(boolean isOpen) {
        byte[] cmd_bytes;
        if (isOpen) {
            cmd_bytes = CmdManager.GetCmdBytes(SettingCMD.setting_cmd, SettingCMD.lost_key, new byte[]{0X02});
        } else {
            cmd_bytes = CmdManager.GetCmdBytes(SettingCMD.setting_cmd, SettingCMD.lost_key, new byte[]{0X00});
        }
        writeRXCharacteristic(cmd_bytes);
    }

    /**
     * Packs the reminder into 8 bytes. Byte 0 is the repeat value. End and start share bytes 1 and
     * 2, and sit spans bytes 3 and 4. The low 12 bits of steps span bytes 5 and 6, and open spans
     * bytes 6 and 7.
     */
    @Override
    public void longsit(int[] days, byte end, byte start, byte sit, int steps, byte open, byte repeate) {
        byte[] cmd_bytes = new byte[8];
        cmd_bytes[0] = (byte) (repeate);
        cmd_bytes[1] = (byte) ((end << 3) | (start >> 2));
        cmd_bytes[2] = (byte) ((start & 0X03) << 6);
        cmd_bytes[3] = (byte) (sit >> 4);
        cmd_bytes[4] = (byte) (sit >> 12 | ((sit & 0X0F) << 4));
        cmd_bytes[5] = (byte) ((steps & 0X0FF0) >> 4);
        cmd_bytes[6] = (byte) ((steps & 0X0F) << 4 | (open >> 4));
        cmd_bytes[7] = (byte) ((open & 0X0F) << 4);
        byte[] sit_cmd = CmdManager.GetCmdBytes(SettingCMD.setting_cmd, SettingCMD.long_key_2, cmd_bytes);
        writeRXCharacteristic(sit_cmd);
    }

    /**
     * The first byte is 0x7F when open is 1 and 0x80 otherwise. The period, end hour and start
     * hour follow in bytes 1, 2 and 3, and bytes 4-7 are zero.
     */
    @Override
    public void rateSet(RateSetEntity entity) {
        L.v(">>>>rateSet");
        byte[] cmd_bytes = new byte[8];
        cmd_bytes[7] = 0x00;
        cmd_bytes[6] = 0x00;
        cmd_bytes[5] = 0x00;
        cmd_bytes[4] = 0x00;
        cmd_bytes[3] = (byte) entity.getStart_hour();
        cmd_bytes[2] = (byte) entity.getEnd_hour();
        cmd_bytes[1] = (byte) entity.getPeriodTime();
        cmd_bytes[0] = (byte) (entity.getOpen() == 1 ? 0X7F : 0X80);
        byte[] rate_set_cmd = CmdManager.GetCmdBytes(SettingCMD.setting_cmd, SettingCMD.set_rate_key, cmd_bytes);
        L.v(">>>>rateSet byte[] = " + Arrays.toString(rate_set_cmd));
        writeRXCharacteristic(rate_set_cmd);
    }

    /**
     * This and the following notification commands send only their key with an empty payload; the
     * cmd_bytes argument is not read.
     */
    @Override
    public void callcoming(byte[] cmd_bytes) {
        byte[] ring_cmd_bytes = CmdManager.GetCmdBytes(NoticCMD.notic_cmd, NoticCMD.call_in_key, new byte[]{});
        writeRXCharacteristic(ring_cmd_bytes);
    }

    @Override
    public void getCall(byte[] cmd_bytes) {
        byte[] ring_cmd_bytes = CmdManager.GetCmdBytes(NoticCMD.notic_cmd, NoticCMD.pick_up_ley, new byte[]{});
        writeRXCharacteristic(ring_cmd_bytes);
    }

    @Override
    public void endCall(byte[] cmd_bytes) {
        byte[] endcall_cmd = CmdManager.GetCmdBytes(NoticCMD.notic_cmd, NoticCMD.call_end_key, new byte[]{});
        writeRXCharacteristic(endcall_cmd);
    }

    @Override
    public void msgNotic(byte[] cmd_bytes) {
        byte[] msg_cmds = CmdManager.GetCmdBytes(NoticCMD.notic_cmd, NoticCMD.msg_key, new byte[]{});
        writeRXCharacteristic(msg_cmds);
    }

    @Override
    public void sport(byte[] cmd_bytes) {
        L.v("getSport");
        byte[] msg_cmds = CmdManager.GetCmdBytes(SprotCMD.sport_cmd, SprotCMD.ask_sport_key, new byte[]{});
    }

    /**
     * Starts or continues the history chain and arms the 20-second failure timer. The matching
     * reply branch in parserData cancels the timer with removeCallbacks.
     */
    @Override
    public void sport_shouhuan(byte[] cmd_bytes) {
        L.v("getSport_shouhuan");
        byte[] msg_cmds = CmdManager.GetCmdBytes(SprotCMD.sport_cmd, SprotCMD.ask_sport_key_shouhuan, new byte[]{});
        writeRXCharacteristic(msg_cmds);

        isReceiveBack = false;
        mHandler.postDelayed(endRefreshRunnable, 20*1000);
    }

    @Override
    public void sleep(byte[] cmd_bytes) {
        L.v("getSleep>>>>");
        byte[] msg_cmds = CmdManager.GetCmdBytes((byte) 0X05, (byte) 0X05, new byte[]{});
    }

    @Override
    public void sleep_shouhuan(byte[] cmd_bytes) {
        L.v("getSleep_shouhuan>>>>");
        byte[] msg_cmds = CmdManager.GetCmdBytes(SprotCMD.sport_cmd, SprotCMD.ask_sleep_key_shouhuan, new byte[]{});
        writeRXCharacteristic(msg_cmds);

        isReceiveBack = false;
        mHandler.postDelayed(endRefreshRunnable, 20*1000);
    }

    /**
     * A payload of {1} opens sync and {0} closes it, as the AskAction cases pass.
     */
    @Override
    public void sync(byte[] cmd_bytes) {
        L.v("sync" + Arrays.toString(cmd_bytes));
        byte[] sync_cmd_bytes = CmdManager.GetCmdBytes(SprotCMD.sport_cmd, SprotCMD.sync_key, cmd_bytes);
        writeRXCharacteristic(sync_cmd_bytes);

    }

    @Override
    public void showLove() {
        byte[] cmd_bytes = CmdManager.GetCmdBytes(NoticCMD.notic_cmd, NoticCMD.show_key, new byte[]{});
        writeRXCharacteristic(cmd_bytes);

    }

    @Override
    public void loveCall() {
        byte[] cmd_bytes = CmdManager.GetCmdBytes(NoticCMD.notic_cmd, NoticCMD.lovecall_key, new byte[]{});
        writeRXCharacteristic(cmd_bytes);
    }

    @Override
    public void loveCallBack() {
        byte[] cmd_bytes = CmdManager.GetCmdBytes(NoticCMD.notic_cmd, NoticCMD.lovecall_key_back, new byte[]{});
        writeRXCharacteristic(cmd_bytes);
    }

    @Override
    public void showLoveBack() {
        byte[] cmd_bytes = CmdManager.GetCmdBytes(NoticCMD.notic_cmd, NoticCMD.show_key_back, new byte[]{});
        writeRXCharacteristic(cmd_bytes);
    }

    /**
     * Only SM07 gets an unbond frame, and only while logged in. For every watch type, pairing is
     * removed and local state is reset 2 seconds later, which leaves the queued frame that long to
     * be sent.
     */
    @Override
    public void unBond(byte[] cmd_bytes) {
        L.v("unBond");

        if (mApplication.isConnected){
            if ("SM07".equals(mWatchType)){
                byte[] unbond_cmd = CmdManager.GetCmdBytes(BondLoginCMD.bondLogin_cmd, BondLoginCMD.unBond_Key, cmd_bytes);
                writeRXCharacteristic(unbond_cmd);
            }
        }
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                unpairDevice();
                handleUnbindSucceed();
            }
        }, 2000);
    }

    /**
     * Calls BluetoothDevice.removeBond, a hidden method, through reflection. Any failure is only
     * logged, and unbinding still completes.
     */
    private void unpairDevice() {
        String address = mApplication.getBondedDeviceAddress();
        if (!TextUtils.isEmpty(address)){
            L.e("unpairDevice");
            try {
                BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(address);
                Method m = device.getClass().getMethod("removeBond", (Class[]) null);
                boolean success = (Boolean) m.invoke(device, (Object[]) null);
                L.e("unpairDevice result: " + success);
            } catch (Exception e) {
                L.e("Exception = " + e.getMessage());
            }
        }
    }

    /**
     * Clears every bond-related preference and flag, stops both polling threads and then the
     * service. stopSelf leads to onDestroy, which disconnects the GATT.
     */
    private void handleUnbindSucceed() {
        Toast.makeText(this, R.string.unbond_okay, Toast.LENGTH_SHORT).show();
        // With isRun false the writer loop ends, and ReconnectThread stays idle until the service
        // goes away.
        CmdKeyValue.BLE.isRun = false;
        CmdKeyValue.BLE.MacAddress = null;
        CmdKeyValue.BLE.firstBonded = false;
        mApplication.editBonded(false);
        mApplication.editStartSign(false);
        mApplication.editBondedDeviceAddress("");
        mApplication.editFirmWareVersion("");
        mApplication.editBleVersion("");
        mApplication.isConnected = false;
        mApplication.editChoseXiaoQ(false);
        Intent intent = new Intent("UnBondingActionResult");
        sendBroadcast(intent);

        if (reconnectThread != null) {
            reconnectThread.interrupt();
            reconnectThread = null;
        }

        if (getRateThread != null) {
            getRateThread.interrupt();
            getRateThread = null;
        }
        stopSelf();
    }

    /**
     * Sends a raw message payload; sendCallMessage builds it as a 16-byte title followed by text.
     */
    @Override
    public void sendMessage(byte[] value) {
        byte[] cmd = CmdManager.GetCmdBytes(CmdKeyValue.Message.message_cmd, CmdKeyValue.Message.message_key, value);
        writeRXCharacteristic(cmd);
    }

    @Override
    public void setSleep(byte[] value) {
        byte[] cmd = CmdManager.GetCmdBytes(Sleep.sleep_cmd, Sleep.sleep_key, value);
        writeRXCharacteristic(cmd);
    }

    @Override
    public void getFirmWareVersion(byte[] cmd_bytes) {
        L.e("getFirmWareVersion");
        byte[] cmd = CmdManager.GetCmdBytes(FirmWare.firware_cmd, FirmWare.firware_key, new byte[]{});
        writeRXCharacteristic(cmd);
    }

    @Override
    public void getRate(byte[] cmd_bytes) {
        byte[] cmd = CmdManager.GetCmdBytes(Rate.rate_cmd, Rate.rate_key, new byte[]{});
        writeRXCharacteristic(cmd);
    }

    /**
     * Requests a single live heart-rate reading about every ten minutes while an SM05 is logged
     * in. Before each request it stores the half-hour slot and ID that parserData attaches to the
     * rate_result reply.
     */
    private class GetRateThread extends Thread{
        @Override
        public void run() {
            super.run();
            try {
                while (serviceStart && !isInterrupted()) {
                    if ("SM05".equals(mWatchType)) {
                        // While BLE is stopped or an OTA is running, it waits a full period
                        // without sending a request.
                        if (!CmdKeyValue.BLE.isRun || mApplication.getQota()) {
                            Thread.sleep(10*60*1000);
                            continue;
                        }
                        if (mApplication.isConnected) {

                            Calendar calendar = Calendar.getInstance();
                            int Hour = calendar.get(Calendar.HOUR_OF_DAY);
                            int minuts = calendar.get(Calendar.MINUTE);

                            // A request goes out only when the minute at wake-up is exactly 0 or
                            // 15 (slot hour*2, suffix 0000) or 30 or 45 (slot hour*2+1, suffix
                            // 0030). Example: 14:30 gives slot 29; 14:07 requests nothing.
                            if (minuts / 15 < 2 && minuts % 15 == 0) {
                                mApplication.editCurRateTime(Hour * 2);
                                Date dt = calendar.getTime();
                                String sle_action = "0000";
                                long id = Long.parseLong(df.format(dt) + sle_action);
                                mApplication.editCurRateID(id);
                                getRate(new byte[]{});
                            } else if (minuts / 15 > 1 && minuts % 15 == 0) {
                                mApplication.editCurRateTime(Hour * 2 + 1);
                                Date dt = calendar.getTime();
                                String sle_action = "0030";
                                long id = Long.parseLong(df.format(dt) + sle_action);
                                mApplication.editCurRateID(id);
                                getRate(new byte[]{});
                            }
                        }
                        // Interrupting this sleep throws, and the outer catch ends the thread.
                        Thread.sleep(10*60*1000);
                    }
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * This is the last link of the history chain; a reply with fewer than 20 records ends it with
     * refresh_data true.
     */
    @Override
    public void getRate_shouhuan(byte[] cmd_bytes) {
        L.i("getRate_shouhuan");
        byte[] cmd = CmdManager.GetCmdBytes(Rate.rate_cmd, Rate.rate_key_shouhuan, new byte[]{});
        writeRXCharacteristic(cmd);

        isReceiveBack = false;
        mHandler.postDelayed(endRefreshRunnable, 20*1000);
    }

    @Override
    public void setDisturb(byte[] cmd_bytes) {
        byte[] cmd = CmdManager.GetCmdBytes(SettingCMD.setting_cmd, SettingCMD.disturb, cmd_bytes);
        writeRXCharacteristic(cmd);
    }

    @Override
    public void setSleepDetection(byte[] cmd_bytes) {
        L.e("setSleepDetection>>>>" + Arrays.toString(cmd_bytes));
        byte[] cmd = CmdManager.GetCmdBytes(SettingCMD.setting_cmd, SettingCMD.sleep_detection, cmd_bytes);
        writeRXCharacteristic(cmd);
    }

    @Override
    public void setNodisturb_shouhuan(byte[] cmd_bytes) {
        L.e("setNodisturb_shouhuan>>>>" + Arrays.toString(cmd_bytes));
        byte[] cmd = CmdManager.GetCmdBytes(SettingCMD.setting_cmd, SettingCMD.nodisturb_shouhuan, cmd_bytes);
        writeRXCharacteristic(cmd);
    }

    @Override
    public void getSystemTime(byte[] cmd_bytes) {
        byte[] cmd = CmdManager.GetCmdBytes(SettingCMD.setting_cmd, SettingCMD.systemTime, new byte[]{});
        writeRXCharacteristic(cmd);
    }

    @Override
    public void setBacklightTime(byte[] cmd_bytes) {
        byte[] cmd = CmdManager.GetCmdBytes(SettingCMD.setting_cmd, SettingCMD.backlight, cmd_bytes);
        writeRXCharacteristic(cmd);
    }

    @Override
    public void lightHandSet(byte[] bytes) {
        byte[] cmd = CmdManager.GetCmdBytes(SettingCMD.setting_cmd, SettingCMD.set_light_hand_key, bytes);
        L.e("lightHandSet = " + Arrays.toString(cmd));
        writeRXCharacteristic(cmd);
    }

    @Override
    public void languageSet(byte[] bytes) {
        L.e("languageSet = " + Arrays.toString(bytes));
        byte[] cmd = CmdManager.GetCmdBytes(SettingCMD.setting_cmd, SettingCMD.set_language_key, bytes);
        writeRXCharacteristic(cmd);
    }

    @Override
    public void verticalScreenSet(byte[] bytes) {
        byte[] cmd = CmdManager.GetCmdBytes(SettingCMD.setting_cmd, SettingCMD.set_screen_key, bytes);
        writeRXCharacteristic(cmd);
    }

    /**
     * Sends the same call-end key as endCall(byte[]) and is used when the phone goes idle.
     */
    @Override
    public void callIdle(byte[] cmd_bytes) {
        byte[] cmd = CmdManager.GetCmdBytes(NoticCMD.notic_cmd, NoticCMD.call_end_key, new byte[]{});
        writeRXCharacteristic(cmd);
    }

    /**
     * Sends the same pick-up key as getCall and is used when a call is answered.
     */
    @Override
    public void callOffHook(byte[] cmd_bytes) {
        byte[] cmd = CmdManager.GetCmdBytes(NoticCMD.notic_cmd, NoticCMD.pick_up_ley, new byte[]{});
        writeRXCharacteristic(cmd);
    }

    /**
     * Camera on and off share one key; the payload byte, 1 or 0, chooses between them.
     */
    @Override
    public void openCamera(byte[] cmd_bytes) {
        byte[] cmd = CmdManager.GetCmdBytes(SettingCMD.setting_cmd, SettingCMD.camera, new byte[]{0X01});
        writeRXCharacteristic(cmd);
    }

    @Override
    public void closeCamera(byte[] cmd_bytes) {
        byte[] cmd = CmdManager.GetCmdBytes(SettingCMD.setting_cmd, SettingCMD.camera, new byte[]{0X00});
        writeRXCharacteristic(cmd);
    }

    @Override
    public void setShoct(byte[] cmd_bytes) {
        byte[] cmd = CmdManager.GetCmdBytes(SettingCMD.setting_cmd, SettingCMD.setshock, cmd_bytes);
        writeRXCharacteristic(cmd);
    }

    /**
     * true sends payload 1 and false sends 0; enableSms does the same under its own key.
     */
    @Override
    public void enableCall(boolean enable) {
        int arg = 0;
        if (enable) arg = 1;
        byte[] extra = new byte[1];
        extra[0] = (byte) arg;
        byte[] data = CmdManager.GetCmdBytes(SettingCMD.setting_cmd, SettingCMD.enable_call, extra);
        writeRXCharacteristic(data);
    }

    @Override
    public void enableSms(boolean enable) {
        int arg = 0;
        if (enable) arg = 1;
        byte[] extra = new byte[1];
        extra[0] = (byte) arg;
        byte[] data = CmdManager.GetCmdBytes(SettingCMD.setting_cmd, SettingCMD.enable_sms, extra);
        writeRXCharacteristic(data);
    }

    /**
     * Created together with the service, registered in registerListener and unregistered in
     * onDestroy.
     */
    private ActionListener listener = new ActionListener();

    private class ActionListener extends BroadcastReceiver {
        public static final String ASK_ACTION = "AskAction";

        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing action_key reads as 0. Each case turns one request into the matching
            // command.
            int action_key = intent.getIntExtra("action_key", 0X00);

            switch (action_key) {
                case AskAction.unbond_action:
                    // id_bytes is emptied before unbinding, so any bond or login sent afterwards
                    // pads an empty ID.
                    id_bytes = new byte[]{};
                    unBond(new byte[]{});
                    break;
                case AskAction.clock_action:
                    L.i("clock_action");
                    // The clock bytes arrive already framed and are queued unchanged.
                    byte[] clock_bytes = intent.getByteArrayExtra("clock_btyes");
                    writeRXCharacteristic(clock_bytes);
                    break;
                case AskAction.clock_list_action:
                    clockList();
                    break;
                case AskAction.sync_open_action:
                    sync(new byte[]{1});
                    break;
                case AskAction.sync_close_action:
                    sync(new byte[]{0});
                    break;
                case AskAction.loveshow:
                    showLove();
                    break;
                case AskAction.lovecall:
                    loveCall();
                    break;
                case AskAction.tel_notic_enable:
                    // Call notification toggles reach the watch only when getChoseXiaoQ is true.
                    // The message toggles fall back to msgNotic in the other case.
                    if (mApplication.getChoseXiaoQ()) {
                        L.i("tel_notic_enable");
                        enableCall(true);
                    }
                    break;
                case AskAction.tel_notic_disable:
                    if (mApplication.getChoseXiaoQ()) {
                        L.i("tel_notic_disable");
                        enableCall(false);
                    }
                    break;
                case AskAction.msg_notic_enable:
                    if (mApplication.getChoseXiaoQ()) {
                        L.i("msg_notic_enable");
                        enableSms(true);
                    } else {
                        msgNotic(new byte[]{});
                    }
                    break;
                case AskAction.msg_notic_disable:
                    if (mApplication.getChoseXiaoQ()) {
                        L.i("msg_notic_disable");
                        enableSms(false);
                    } else {
                        msgNotic(new byte[]{});
                    }
                    break;
                case AskAction.lost_notic_enable:
                    lostSetting(true);
                    break;
                case AskAction.lost_notic_disable:
                    lostSetting(false);
                    break;
                case AskAction.long_notic:
                    // A missing or null entity sends nothing.
                    LongSitEntity entity = (LongSitEntity) intent.getSerializableExtra("long_sit");
                    L.e("long sit entity = " + entity);
                    if (entity != null) {
                        longsit(entity.getDays(), entity.getEnd(), entity.getStart(), entity.getSit(), entity.getSteps(), entity.getOpen(), entity.getReapte());
                    }
                    break;
                case AskAction.user_info:
                    UserEntity user = (UserEntity) intent.getSerializableExtra("user");
                    if (user != null) {
                        // Height is cut to a whole number before userInfo doubles it.
                        userInfo(user.getSex(), user.getAge(), user.getHight().intValue(), user.getWeight());
                    }
                    break;
                case AskAction.step_aim:
                    int steps = intent.getIntExtra("steps", 0);
                    stepAim(steps);
                    break;
                case AskAction.system_up:
                    systemUpdate();
                    break;
                case AskAction.system_ota:
                    OTAMode(new byte[]{});
                    break;
                case AskAction.send_message:
                    byte[] message = intent.getByteArrayExtra("message_btyes");
                    sendMessage(message);
                    break;
                case AskAction.set_sleep:
                    byte[] set_sleep = intent.getByteArrayExtra("sleep_btyes");
                    setSleep(set_sleep);
                    break;
                case AskAction.firmware:
                    getFirmWareVersion(new byte[]{});
                    break;
                case AskAction.rate:
                    getRate(new byte[]{});
                    break;
                case AskAction.disturb:
                    byte[] disturb = intent.getByteArrayExtra("bytes");
                    setDisturb(disturb);
                    break;
                case AskAction.backlight:
                    byte[] backlight = intent.getByteArrayExtra("bytes");
                    setBacklightTime(backlight);
                    break;
                case AskAction.camera:

                    // A missing extra defaults to 1, which opens the camera.
                    int status = intent.getIntExtra("camera_btyes", 1);
                    if (status == 1) {
                        openCamera(new byte[]{});
                    } else {
                        closeCamera(new byte[]{});
                    }
                    break;
                case AskAction.setsystem_time:
                    setSystemTime();
                    break;
                case AskAction.setshoct_time:
                    byte[] shoct_time = intent.getByteArrayExtra("bytes");
                    setShoct(shoct_time);
                    break;
                case AskAction.sport_shouhuan:
                    sport_shouhuan(new byte[]{});
                    break;
                case AskAction.rate_shouhuan:
                    getRate_shouhuan(new byte[]{});
                    break;
                case AskAction.rate_set:
                    RateSetEntity rateEntity = (RateSetEntity) intent.getSerializableExtra("rate_set");
                    L.e(">>> entiry = " + rateEntity);
                    if (rateEntity != null) {
                        rateSet(rateEntity);
                    }
                    break;
                case AskAction.light_hand_set:
                    byte[] handset = intent.getByteArrayExtra("bytes");
                    L.e(">>> light_hand_set = " + Arrays.toString(handset));
                    lightHandSet(handset);
                    break;
                case AskAction.screen_set:
                    byte[] verticalset = intent.getByteArrayExtra("bytes");
                    L.e(">>> vertical_screen_set = " + Arrays.toString(verticalset));
                    verticalScreenSet(verticalset);
                    break;
                case AskAction.language_set:
                    byte[] languageset = intent.getByteArrayExtra("bytes");
                    L.e(">>> language_set = " + Arrays.toString(languageset));

                    languageSet(languageset);
                    break;
                case AskAction.disturb_shouhuan:
                    byte[] disturb_shouhuan = intent.getByteArrayExtra("bytes");
                    setNodisturb_shouhuan(disturb_shouhuan);
                    break;
                case AskAction.battery_level:
                    batteryLevel(new byte[]{});
                    break;
                case AskAction.sleep_detection:
                    byte[] sleep_detection = intent.getByteArrayExtra("bytes");
                    setSleepDetection(sleep_detection);
                    break;

            }


        }

    }

    SMSObserver mObserver;
    private static final Uri SMS_CONTENT_URI = Uri.parse("content://sms");

    /**
     * Registers three listeners: the phone-state receiver at the highest priority, the AskAction
     * receiver (marked not exported from Android 13 on) and the SMS content observer.
     */
    public void registerListener() {
        telReceiver = new PhoneBroadcastReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(B_PHONE_STATE);
        intentFilter.setPriority(Integer.MAX_VALUE);
        registerReceiver(telReceiver, intentFilter);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(listener, mIntentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(listener, mIntentFilter);
        }
        addSMSObserver();
    }

    /**
     * Removes the two broadcast receivers; onDestroy calls this.
     */
    public void unregisterListener() {
        unregisterReceiver(telReceiver);
        unregisterReceiver(listener);
    }

    public static final String B_PHONE_STATE = "android.intent.action.PHONE_STATE";
    PhoneBroadcastReceiver telReceiver;
    private int ringer_mode;

    /**
     * True from the first ringing event with call notifications on until the phone goes idle.
     * parserData checks it to decide whether a control key ends or silences a call.
     */
    private boolean callRunning = false;

    private class PhoneBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent.getAction().equals(B_PHONE_STATE)) {
                doReceivePhone(context, intent);
            }

        }

        /**
         * Reads the state from TelephonyManager rather than from the intent extra. Ringing,
         * answering and hang-up are forwarded to the watch while call notifications are on.
         */
        public void doReceivePhone(Context context, Intent intent) {
            String phoneNumber = intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);
            TelephonyManager telephony = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            AudioManager mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            int state = telephony.getCallState();
            boolean call_notic = mApplication.getCallNotic();
            switch (state) {
                case TelephonyManager.CALL_STATE_RINGING:
                    // The ringer mode is saved on every ringing event, so the idle state can
                    // restore it after silentRing or endCall changed it.
                    ringer_mode = mAudioManager.getRingerMode();
                    if (call_notic && !callRunning) {
                        // When there is a number and getChoseXiaoQ is on, the watch gets a text
                        // message naming the caller. The name is tried from PhoneLookup first,
                        // then an exact-number query, then the raw number. Otherwise a bare
                        // incoming-call command is sent.
                        if (phoneNumber != null && mApplication.getChoseXiaoQ()) {
                            String name1 = getContactName(phoneNumber);
                            if (name1 != null && !"".equals(name1)) {
                                sendCallMessage(name1);
                            } else {
                                String name2 = getNameByNumber(BlueToothService.this, phoneNumber);
                                if (name2 != null && !"".equals(name2)) {
                                    sendCallMessage(name2);
                                } else {
                                    sendCallMessage(phoneNumber);
                                }
                            }
                        } else {
                            callcoming(new byte[]{});
                        }
                        // Set even without a number, so repeated ringing broadcasts reach the
                        // watch only once.
                        callRunning = true;
                    }

                    break;
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    if (callRunning) {
                        if (call_notic) {
                            callOffHook(new byte[]{});
                        }
                    }
                    break;
                case TelephonyManager.CALL_STATE_IDLE:
                    if (callRunning) {
                        // The ringer mode is restored only if this service saw the ringing;
                        // callRunning is cleared on every idle.
                        mAudioManager.setRingerMode(ringer_mode);
                        if (call_notic) {
                            callIdle(new byte[]{});
                        }
                    }
                    callRunning = false;
                    break;
            }
        }
    }

    /**
     * Builds a fixed 16-byte title holding the caller text, zero-padded or cut at 16 bytes,
     * followed by the localized incoming-call text cut at 200 bytes. Example: a 5-byte number and
     * a 12-byte message give a 28-byte payload with bytes 5-15 zero. Nothing is sent when the
     * message text is empty.
     */
    private void sendCallMessage(String number) {
        String message = getResources().getString(R.string.incoming_call);
        byte[] tittle_cmd = new byte[16];
        byte[] t_cmd = null;
        byte[] m_cmd = null;
        try {
            t_cmd = number.toString().trim().getBytes("utf-8");
            m_cmd = message.toString().getBytes("utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        if (t_cmd != null && t_cmd.length > 0) {
            if (t_cmd.length <= 16) {
                for (int i = 0; i < t_cmd.length; i++) {
                    tittle_cmd[i] = t_cmd[i];
                }
            } else {
                for (int i = 0; i < 16; i++) {
                    tittle_cmd[i] = t_cmd[i];
                }
            }
        }

        if (m_cmd != null && m_cmd.length > 0) {
            byte[] message_cmd;
            if (m_cmd.length > 200) {
                message_cmd = new byte[200];
                for (int i = 0; i < 200; i++) {
                    message_cmd[i] = m_cmd[i];
                }
            } else {
                message_cmd = new byte[m_cmd.length];
                for (int i = 0; i < m_cmd.length; i++) {
                    message_cmd[i] = m_cmd[i];
                }
            }

            int t_length = tittle_cmd.length;
            int m_length = message_cmd.length;
            byte[] cmd = new byte[t_length + m_length];
            for (int i = 0; i < t_length; i++) {
                cmd[i] = tittle_cmd[i];
            }

            for (int i = 0; i < m_length; i++) {
                cmd[i + 16] = message_cmd[i];
            }
            sendMessage(cmd);
            L.i("sendCallMessage >>>>" + number + "," + message + "," + Arrays.toString(cmd));
        }
    }

    /**
     * 根据手机号码获取联系人姓名
     */
    public String getNameByNumber(Context context, String phoneNum) {
        // Exact match on the stored number string. Returns the first row's display name, or an
        // empty string when nothing matches.
        String contactName = "";
        ContentResolver cr = context.getContentResolver();
        Cursor pCur = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
                ContactsContract.CommonDataKinds.Phone.NUMBER + " = ?",
                new String[]{phoneNum}, null);
        if (pCur.moveToFirst()) {
            contactName = pCur.getString(pCur
                    .getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
        }
        pCur.close();
        return contactName;
    }

    /**
     * 根据手机号码获取联系人 姓名(第二种方法)
     */
    public String getContactName(String phoneNum) {
        // Returns null for null or empty input. It returns the number itself when no contact
        // matches or the query throws.
        String contactName = null;
        if (phoneNum != null && !phoneNum.equals("")) {
            contactName = phoneNum;
            try {
                Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
                        Uri.encode(contactName));

                Cursor cursor = mApplication.getContentResolver().query(uri,
                        new String[]{ContactsContract.PhoneLookup.DISPLAY_NAME}, null,
                        null, null);

                if (cursor != null && cursor.moveToFirst()) {
                    contactName = cursor.getString(0);
                }
                cursor.close();
            } catch (Exception e) {
            }
        }
        return contactName;
    }

    /**
     * Gets ITelephony through the hidden getITelephony method by reflection. For SMA-04 it turns
     * the radio off and silences the ringer instead of ending the call; for other types it ends
     * the call.
     */
    private void endCall() {
        TelephonyManager telMag = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        Class<TelephonyManager> c = TelephonyManager.class;
        Method mthEndCall = null;
        try {
            mthEndCall = c.getDeclaredMethod("getITelephony", (Class[]) null);
            mthEndCall.setAccessible(true);
            ITelephony iTel = (ITelephony) mthEndCall.invoke(telMag, (Object[]) null);
            if ("SMA-04".equals(mWatchType)) {
                iTel.setRadio(false);
                iTel.silenceRinger();
            } else {
                iTel.endCall();
            }
        } catch (Exception | LinkageError e) { // also when this platform's ITelephony lacks the method
            // The fallback sends an ordered media-button broadcast with a key-down event. SMA-04
            // uses the headset hook and also sets the ringer to silent, while other types use the
            // end-call key.
            Intent intent = new Intent(Intent.ACTION_MEDIA_BUTTON);
            KeyEvent keyEvent;
            if ("SMA-04".equals(mWatchType)) {
                keyEvent = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HEADSETHOOK);
                intent.putExtra(Intent.EXTRA_KEY_EVENT, keyEvent);
                sendOrderedBroadcast(intent, "android.permission.CALL_PRIVILEGED");
                AudioManager mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                mAudioManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
            } else {
                keyEvent = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENDCALL);
                intent.putExtra(Intent.EXTRA_KEY_EVENT, keyEvent);
                sendOrderedBroadcast(intent, "android.permission.CALL_PRIVILEGED");
            }
        }

    }

    /**
     * Takes the same reflection route as endCall. If that fails, it switches the ringer to silent,
     * and the idle state later restores the saved mode.
     */
    private void silentRing() {
        TelephonyManager telMag = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        Class<TelephonyManager> c = TelephonyManager.class;
        Method mthEndCall = null;
        try {
            mthEndCall = c.getDeclaredMethod("getITelephony", (Class[]) null);
            mthEndCall.setAccessible(true);
            ITelephony iTel = (ITelephony) mthEndCall.invoke(telMag, (Object[]) null);
            iTel.setRadio(false);
            iTel.silenceRinger();
        } catch (Exception | LinkageError e) {
            AudioManager mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            mAudioManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
        }
    }

    /**
     * Holds the last interaction key chosen by InteractAction. The cloud callback reads this field
     * when it runs, not the key that was sent.
     */
    int code_key = 0;
    private final int show_love = 0X20;
    private final int call = 0X21;

    /**
     * Only the two long-press codes lead anywhere: long_press1 maps to 0x20 and long_press2 to
     * 0x21. They are sent on only while logged in.
     */
    public void InteractAction(int code_v) {
        if (code_v == CmdKeyValue.ContralCMD.long_press1 || code_v == CmdKeyValue.ContralCMD.long_press2) {
            if (code_v == CmdKeyValue.ContralCMD.long_press1) {
                code_key = show_love;
            } else if (code_v == CmdKeyValue.ContralCMD.long_press2) {
                code_key = call;
            }

            if (mApplication.isConnected) {
                dispatcherMsg(code_key);
            }
        }
    }

    private String fAccount = "";

    /**
     * Sends an ACMsg named dispatcherMsg with the friend account and the key through
     * SendMsgManager; sendManager is set in onStartCommand. On success the watch is told which
     * interaction went out, and errors are only logged.
     */
    public void dispatcherMsg(int keycode) {
        fAccount = mApplication.getFriendAccount();
        ACMsg disMsg = new ACMsg();
        disMsg.setName("dispatcherMsg");
        disMsg.put("dis_account", fAccount);
        disMsg.put("content_key", keycode);
        sendManager.sendMsg(disMsg, new PayloadCallback<ACMsg>() {
            @Override
            public void success(ACMsg msg) {
                if (code_key == show_love) {
                    showLoveBack();
                } else if (code_key == call) {
                    loveCallBack();
                }
            }

            @Override
            public void error(ACException e) {
                L.e("互动指令发送失败 :　" + e.getErrorCode() + "/message :" + e.getMessage());
            }
        });
    }

    /**
     * The year is stored as an offset from 2000, masked to 6 bits (0-63), and the month is shifted
     * up from Calendar's 0-based value. The device's default time zone applies.
     */
    private void setSystemTime() {
        Calendar c = Calendar.getInstance();
        byte year = (byte) ((c.get(Calendar.YEAR) - 2000) & 0X3F);
        byte month = (byte) (c.get(Calendar.MONTH) + 1);
        byte day = (byte) c.get(Calendar.DATE);
        byte hour = (byte) c.get(Calendar.HOUR_OF_DAY);
        byte mintue = (byte) c.get(Calendar.MINUTE);
        byte second = (byte) c.get(Calendar.SECOND);
        systemTimer(year, month, day, hour, mintue, second);
    }

    private void addSMSObserver() {
        ContentResolver resolver = getContentResolver();
        mObserver = new SMSObserver(new Handler());

        resolver.registerContentObserver(SMS_CONTENT_URI, true, mObserver);
    }

    private class SMSObserver extends ContentObserver {

        public SMSObserver(Handler handler) {
            super(handler);

        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            getSharedPreferences("sma", Context.MODE_PRIVATE).getBoolean("msg_notic", false);

        }
    }

    /**
     * Fires 20 seconds after a history request unless a reply removed it first; only SM07 then
     * reports refresh_data false.
     */
    private Runnable endRefreshRunnable = new Runnable() {
        @Override
        public void run() {
            if (!isReceiveBack && mWatchType.equals("SM07")) {
                Intent i = new Intent("refresh_data");
                i.putExtra("refresh_result", false);
                sendBroadcast(i);
            }
        }
    };

    /**
     * Keeps the service in the foreground with a notification that cannot be cleared and that
     * opens MainActivity when tapped. 548 is the ID passed to startForeground.
     */
    private void setForeground() {

        Notification.Builder builder = new Notification.Builder(mApplication);
        builder.setSmallIcon(R.drawable.ic_launcher)
                .setTicker(getString(R.string.app_name)).setWhen(System.currentTimeMillis())
                .setContentIntent(
                        PendingIntent.getActivity(this, 0,
                                new Intent(BlueToothService.this, MainActivity.class), 0))
                .setContentTitle("Sma").setContentText(getString(R.string.keep_running));
        Notification notification = builder.build();
        notification.flags = Notification.FLAG_NO_CLEAR;
        startForeground(548, notification);
    }

    /**
     * isScaned stops a second start or stop from being issued. startScan needs mBluetoothAdapter
     * to be non-null.
     */
    private void startScan() {
        if (!isScaned) {
            L.e("startScan");
            mBluetoothAdapter.startLeScan(mLeScanCallback);
            isScaned = true;
        }
    }

    private void stopScan() {
        if (isScaned) {
            L.e("stopScan");
            mBluetoothAdapter.stopLeScan(mLeScanCallback);
            isScaned = false;
        }
    }

    /**
     * An open link is disconnected and then closed by the STATE_DISCONNECTED callback. A GATT that
     * never connected is closed at once.
     */
    private void duankai() {
        if (mGatt != null) {
            L.e("duankai");
            if (isConnected)
                disconnect();
            else
                close();
        }
    }

    private void disconnect() {
        if (mGatt != null && isConnected) {
            L.e("disconnect");
            mGatt.disconnect();
        }
    }

    /**
     * Releases the GATT client and sets mGatt to null, which lets connectBLE create a new one.
     */
    private void close() {
        if (mGatt != null) {
            L.e("close");
            mGatt.close();
            mGatt = null;
        }
    }

    /**
     * The one-byte user ID from onStartCommand, used by bond and login; the unbond action empties
     * it.
     */
    byte[] id_bytes;

    /**
     * Keeps the link alive. While not logged in, it reconnects to the bonded address, or scans
     * during first bonding, and stops BLE work when neither applies.
     */
    private class ReconnectThread extends Thread {

        @Override
        public void run() {
            super.run();
            try {

                // The adapter is fetched here as well because this thread can run before
                // initializeBluetooth.
                if (mBluetoothAdapter == null) {
                    mBluetoothAdapter = ((BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
                }

                while (serviceStart && !isInterrupted()) {
                    L.v("CmdKeyValue.BLE.isRun = " + CmdKeyValue.BLE.isRun + ",application.getQota() = " + mApplication.getQota());
                    // Nothing happens while BLE is stopped, an OTA is running or the adapter is
                    // off.
                    if (!CmdKeyValue.BLE.isRun || mApplication.getQota() || !mBluetoothAdapter.isEnabled()) {

                        L.v("ReconnectThread>>>>!CmdKeyValue.BLE.isRun || application.getQota()|| !mBluetoothAdapter.isEnabled()");
                        L.v(CmdKeyValue.BLE.isRun + "" + mApplication.getQota() + "" + mBluetoothAdapter.isEnabled());

                    } else {

                        L.v("ReconnectThread>>>>CmdKeyValue.BLE.isRun && !application.getQota()&& mBluetoothAdapter.isEnabled()");

                        // mApplication.isConnected is the login flag, so a link that connected but
                        // never logged in is also retried.
                        if (!mApplication.isConnected) {

                            L.v("ReconnectThread>>>>!CmdKeyValue.BLE.connected");

                            if (mApplication.getBonded()) {

                                L.v("ReconnectThread>>>>application.getBonded()");

                                // connectBLE tears down any existing GATT first, and the new
                                // connect happens 200 ms later only if mGatt is null by then.
                                if (mApplication.getBondedDeviceAddress() != null && mBluetoothAdapter != null && !"".equals(mApplication.getBondedDeviceAddress())) {
                                    BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(mApplication.getBondedDeviceAddress());
                                    connectBLE(device);
                                }
                            } else {

                                if (CmdKeyValue.BLE.firstBonded) {

                                    L.v("ReconnectThread>>>>BLE.firstBonded");

                                    if (!mApplication.getBonded()) {

                                        L.v("ReconnectThread>>>>!application.getBonded()");

                                        // Set before scanning; the scan callback clears it when a
                                        // matching watch is found.
                                        CmdKeyValue.BLE.bondNoResult = true;

                                        connectBLE(null);

                                        // Gives the scan 10 extra seconds before the next pass.
                                        // The scan itself keeps running until a match stops it.
                                        Thread.sleep(10 * 1000);
                                    }
                                } else {
                                    L.v("ReconnectThread>>>>!application.getBonded()&&!BLE.firstBonded");
                                    // Neither bonded nor bonding: isRun false parks this thread's
                                    // work and ends the writer thread's loop.
                                    CmdKeyValue.BLE.isRun = false;
                                }
                            }
                        } else {
                            L.v("ReconnectThread>>>>CmdKeyValue.BLE.connected");
                        }
                    }

                    // 10 * 60 * 60 is 36,000 ms, so passes run about every 36 seconds, plus any
                    // scan wait.
                    Thread.sleep(10 * 60 * 60);
                }
            } catch (Exception e) {
            }
        }
    }
}
