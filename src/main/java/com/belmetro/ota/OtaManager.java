/*
 * Runs a two-phase over-the-air update of a BLE device: firmware blocks first, then font blocks,
 * each read from an app asset at construction and cut into 133-byte frames. After connect, the
 * GATT callback discovers services, enables notifications on the RX characteristic and starts a
 * thread that writes one byte to the WX characteristic every 3 s. reciveData then steps the
 * transfer on each notification: 4F picks the phase, 43 starts sending, 06 moves to the next frame
 * and 15 resends the current one. Each frame goes out in 20-byte chunks chained through
 * onCharacteristicWrite, and a watchdog thread resends a frame left unanswered for 5 s. The phase
 * flags, counters and current frame are fields shared by the callback, the probe thread and the
 * watchdog.
 */
package com.belmetro.ota;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.SystemClock;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Manages the BluetoothGatt connection and provides the link between the higher
 * level tasks such as connect, disconnect etc, and the Gatt callback
 * (@see {@link OtaCallbacks}).
 * 
 */
public class OtaManager {

	private static final String TAG = "OTAManager";

	/**
	 * The service holding both characteristics: WX_CHAR_UUID is the one written to, and
	 * RX_CHAR_UUID the one read and notified from.
	 */
	public static final UUID RX_SERVICE_UUID = UUID.fromString("6e400001-b5a3-f393-e0a9-e50e24dcca9e");
	public static final UUID WX_CHAR_UUID = UUID.fromString("6e400002-b5a3-f393-e0a9-e50e24dcca9e");
	public static final UUID RX_CHAR_UUID = UUID.fromString("6e400003-b5a3-f393-e0a9-e50e24dcca9e");

	private static OtaManager managerInstance = null;

	/**
	 * Creates the shared instance lazily and keeps the context of the first call, so later
	 * contexts are ignored. Being synchronized, concurrent first calls build the frame lists only
	 * once.
	 */
	public static synchronized OtaManager getOtaManager(Context context) {
		if (managerInstance == null) {
			managerInstance = new OtaManager(context);
		}
		return managerInstance;
	}

	private BluetoothDevice mDevice;

	private BluetoothGatt mBluetoothGatt;

	private BluetoothGattService mBlueToothService;

	private OtaCallbacks mOtaCallbacks;

	/**
	 * Refreshed from mBluetoothGatt by service discovery, sendPacket and the probe thread, while
	 * write_cmd uses WXCharacteristic as last set.
	 */
	private BluetoothGattService RxService;
	private BluetoothGattCharacteristic WXCharacteristic;
	private BluetoothGattCharacteristic RXCharacteristic;

	/**
	 * Length of the current frame in cmd and its number of 20-byte chunks, set by write_files and
	 * read by sendPacket and onCharacteristicWrite. For a 133-byte frame, count is 7.
	 */
	private int count, len;

	public void setGattCallbacks(OtaCallbacks callbacks) {
		mOtaCallbacks = callbacks;
	}

	private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {

		@Override
		public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
			// Discovery starts only on connect, and its result arrives in onServicesDiscovered.
			if (newState == BluetoothProfile.STATE_CONNECTED) {
				mBluetoothGatt.discoverServices();
			} else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
				// On disconnect the non-public refresh method of BluetoothGatt is called by
				// reflection, and any exception, including a missing method, is swallowed.
				try {
					Method refresh = gatt.getClass().getMethod("refresh");
					if (refresh != null) {
						refresh.invoke(gatt);
					}
				} catch (Exception e) {
				}
			}
		}

		@Override
		public void onServicesDiscovered(BluetoothGatt gatt, int status) {
			if (status == BluetoothGatt.GATT_SUCCESS) {
				Log.i("wsh", "onServicesDiscovered ");
				// Notifications are enabled first, so the device's replies to the probe byte reach
				// onCharacteristicChanged.
				this.readWatchData(status, RX_SERVICE_UUID, RX_CHAR_UUID);

				if (mBluetoothGatt != null) {
					RxService = mBluetoothGatt.getService(RX_SERVICE_UUID);
					if (RxService != null) {
						WXCharacteristic = RxService.getCharacteristic(WX_CHAR_UUID);
						if (WXCharacteristic != null) {
							isFirstConnect = true;
							// The probe thread starts only when none is running, so repeated
							// discoveries do not stack loops.
							if (firstConnectThread == null) {
								firstConnectThread = new FirstConnectThread();
								firstConnectThread.start();
							}
						}
					}
				}
			}

		}

		public void readWatchData(int status, UUID serivce, UUID characteristic) {
			readspcial(mBluetoothGatt, status, serivce, characteristic);
		}

		// If the service is missing, getCharacteristic on null throws NullPointerException, which
		// is caught below and falls back to scanning every discovered service for RX_SERVICE_UUID.
		private synchronized void readspcial(BluetoothGatt gatt, int status, UUID serviceUUID, UUID characteristicUUID) {
			if (serviceUUID != null) {
				try {
					mBlueToothService = gatt.getService(serviceUUID);
					if (characteristicUUID != null) {
						RXCharacteristic = mBlueToothService.getCharacteristic(characteristicUUID);
						gatt.setCharacteristicNotification(RXCharacteristic, true);
						// One GATT operation at a time: when the read goes out, onCharacteristicRead
						// enables the notifications.
						if (!gatt.readCharacteristic(RXCharacteristic))
							this.getDescriptor(RXCharacteristic);
					} else {
						// With no characteristic UUID, every characteristic of the service is
						// scanned for RX_CHAR_UUID instead.
						getCharacteristics(gatt, mBlueToothService);
					}
				} catch (Exception e) {
					displayGattServices(gatt);
				}
			} else {
				displayGattServices(gatt);
			}
		}

		private void displayGattServices(BluetoothGatt gatt) {
			List<BluetoothGattService> gattServices = gatt.getServices();
			if (gattServices == null) {
				return;
			}
			for (BluetoothGattService gattService : gattServices) {
				if (gattService.getUuid().equals(RX_SERVICE_UUID)) {
					getCharacteristics(gatt, gattService);
				}
			}
		}

		// For each characteristic matching RX_CHAR_UUID, this enables notification and issues the
		// read, and a refused read writes the descriptors at once, as readspcial does.
		private void getCharacteristics(BluetoothGatt gatt, BluetoothGattService gattService) {
			List<BluetoothGattCharacteristic> gattCharacteristics;
			gattCharacteristics = gattService.getCharacteristics();
			for (BluetoothGattCharacteristic gattCharacteristic : gattCharacteristics) {
				if (gattCharacteristic.getUuid().equals(RX_CHAR_UUID)) {
					RXCharacteristic = gattCharacteristic;
					gatt.setCharacteristicNotification(RXCharacteristic, true);
					if (!gatt.readCharacteristic(RXCharacteristic))
						this.getDescriptor(RXCharacteristic);
				}
			}
		}

		// Writes ENABLE_NOTIFICATION_VALUE into every descriptor of the characteristic, and each
		// write is answered in onDescriptorWrite.
		private void getDescriptor(BluetoothGattCharacteristic characteristic) {
			List<BluetoothGattDescriptor> gattDescriptors = characteristic.getDescriptors();
			for (BluetoothGattDescriptor gattDescriptor : gattDescriptors) {
				gattDescriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
				mBluetoothGatt.writeDescriptor(gattDescriptor);
			}
		}

		@Override
		public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
			// Completes the read-then-enable order from readspcial: the descriptor writes go out
			// only after the read returns, whatever its status.
			if (characteristic.getUuid().equals(RX_CHAR_UUID)) {
				getDescriptor(characteristic);
			}
		}

		@Override
		public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
			super.onCharacteristicWrite(gatt, characteristic, status);
			// Each successful write on WX after a 43 start sends the next chunk, so chunks go out
			// one per callback. Example: a 133-byte frame has count 7, and after chunk 0 the
			// callbacks raise sendpacket to 1 through 6, sending each, and the seventh stops at 7.
			if (status == BluetoothGatt.GATT_SUCCESS) {
				if (!(characteristic.getUuid()).equals(WX_CHAR_UUID))
					return;
				// Before the first 43, writes from the probe thread and write_cmd land here and
				// must not start chunking.
				if (!isFileSizeWritten)
					return;

				sendpacket++;
				Log.i("wsh", " ----写小包--：" + sendpacket);
				if (sendpacket < count) {
					sendPacket(sendpacket);
				}
			}

		}

		@Override
		public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
			if (characteristic.getUuid().equals(RX_CHAR_UUID)) {
				reciveData(characteristic.getValue());
			}
		}

		@Override
		public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
			gatt.readDescriptor(descriptor); // after the write, as the stack takes one operation at a time
		}
	};

	/**
	 * Creates a new manager object and prepares the OTA packets from the
	 * firmware and font files in the assets.
	 * 
	 * @param ctx
	 *            The application's environment.
	 */
	public OtaManager(Context ctx) {
		this.context = ctx;
		prodectCmds();
		prodect_hz();
	}

	/**
	 * Gets the Bluetooth device instance this manager is currently connected
	 * to.
	 * 
	 * @return The device this manager is managing, or null if there isn't one.
	 */
	public BluetoothDevice getDevice() {
		return mDevice;
	}

	/**
	 * Closes the previous client before opening a new one with autoConnect false, and results
	 * arrive in mGattCallback.
	 */
	public void connect(Context context, BluetoothDevice device) {
		Log.i(TAG, "Connecting device address : " + device.getAddress());
		mDevice = device;
		if (mBluetoothGatt != null) {
			mBluetoothGatt.close(); // the client of the last connection
		}
		mBluetoothGatt = mDevice.connectGatt(context, false, mGattCallback);
	}

	public void disconnect() {
		Log.i(TAG, "Disconnecting device");
		if (mBluetoothGatt != null) {
			mBluetoothGatt.disconnect();
		}
		isFirstConnect = false; // ends the probe loop, which interrupt() alone does not
		if (firstConnectThread != null) {
			firstConnectThread.interrupt();
			firstConnectThread = null;
		}

	}

	/**
	 * Chunk index covers cmd bytes index*20 up to index*20+19, and the last chunk is shorter. For a
	 * 133-byte frame, chunk 6 holds bytes 120 to 132.
	 */
	private void sendPacket(int index) {
		ArrayList<Byte> sublist = new ArrayList<Byte>();
		for (int n = 0; n < 20; n++) {
			if (index * 20 + n < len) {
				sublist.add(Byte.valueOf(cmd[index * 20 + n]));
			}
		}
		byte[] cmd_bytes = new byte[sublist.size()];
		for (int k = 0; k < cmd_bytes.length; k++) {
			cmd_bytes[k] = sublist.get(k).byteValue();
		}

		// Service and characteristic are looked up on every chunk. If either is missing, nothing
		// is written and no write callback follows, so the chain waits for the watchdog or a
		// reply.
		RxService = mBluetoothGatt.getService(RX_SERVICE_UUID);

		if (RxService != null) {
			WXCharacteristic = RxService.getCharacteristic(WX_CHAR_UUID);
			if (WXCharacteristic != null) {
				WXCharacteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
				boolean setValue = WXCharacteristic.setValue(cmd_bytes);
				boolean status = mBluetoothGatt.writeCharacteristic(WXCharacteristic);
				Log.i("wsh", "send status   ：" + status + "---setValue:--" + setValue);
			}
		}

	}

	/**
	 * The notification is compared as the string from OtaHelper.bytesToHexString against "4F",
	 * "15", "06" and "43", and any other string is ignored.
	 */
	private void reciveData(byte[] data) {
		String rt = OtaHelper.bytesToHexString(data);
		Log.i("wsh", "onCharacteristicChanged : " + rt);
		// 4F ends the probe loop and picks the phase from the two flags. The first phase loads
		// firmware frames, both flags false means firmware is done and the probe restarts, and the
		// second phase loads font frames.
		if (rt.equals("4F")) {
			isFirstConnect = false;
			if (firstConnectThread != null) {
				firstConnectThread.interrupt();
				firstConnectThread = null;
			}

			Log.i("wsh", "收到4F " + packetnum);
			packetnum = 0;
			if (isFirstOTA && !isSecondOTA) {
				Log.i("wsh", " 第一次写固件");
				setData(cmdlist);
				mPacketNumber = cmdlist.size();
				// The progress total spans both phases: 300 firmware frames and 50 font frames
				// give 350.
				mTotalSize = cmdlist.size() + cmdlist_hz.size();

				Log.i("wsh", " 固件包数： " + mPacketNumber + "-----总包数：" + mTotalSize);
				write_cmd(new byte[] { 0x55 });
			} else if (!isFirstOTA && !isSecondOTA) {
				Log.i("wsh", " // 固件移植完毕");
				// With isSecondOTA set, the next 4F takes the font branch below.
				isSecondOTA = true;

				isFirstConnect = true;
				if (firstConnectThread == null) {
					firstConnectThread = new FirstConnectThread();
					firstConnectThread.start();
				}

			} else if (isSecondOTA && !isFirstOTA) {
				Log.i("wsh", " // 第二次写字库");
				setData(cmdlist_hz);
				mPacketNumber = cmdlist_hz.size();
				write_cmd(new byte[] { 0x4f });
			}

		} else if (rt.equals("15")) {
			// 15 resends the current frame from its first chunk while packetnum stays unchanged.
			Log.e("wsh", "NAC data index 错误重发： " + packetnum);
			noResponsed = false;
			sendpacket = 0;
			write_files();

		} else if (rt.equals("06")) {
			noResponsed = false;
			Log.i("wsh", "------------------ANC ----------正确-----------第： " + packetnum + "个包");

			// packetnum equal to mPacketNumber means the acknowledged frame was the one-byte 0x04
			// terminator, so the phase is over. Example: 8 data frames use indices 0 to 7, and
			// index 8 sends the terminator.
			if (packetnum == mPacketNumber) {
				if (isFirstOTA) {
					isFirstOTA = false;
					Log.e("wsh", " 固件包发送完毕 ------------" + packetnum);

				} else if (isSecondOTA) {
					isSecondOTA = false;
					Log.e("wsh", "  字库包发送完毕------------");
					Log.e("wsh", " 全部发送完毕 ----------------------------");
					mOtaCallbacks.onOTATransferCompleted();
					isFileSizeWritten = false;
				}
				// Stops the watchdog loop, and the next 43 starts a new one.
				otaStart = false;
			} else {
				// mTotalSendPackets counts acknowledged data frames across both phases for
				// progress against mTotalSize.
				packetnum++;
				mTotalSendPackets++;
				mOtaCallbacks.onOTATranfering(mTotalSendPackets);
				sendpacket = 0;
				write_files();
			}
		} else if (rt.equals("43")) {
			Log.i("wsh", "receiver data  ：开始发送指令 " + rt);
			packetnum = 0;
			noResponsed = false;
			if (isFirstOTA && !isSecondOTA) {
				// Start is reported only in the firmware phase, and the font phase continues the
				// same progress count.
				mOtaCallbacks.onOTATransferStarted(mTotalSize);
			}

			startThread();
			// isFileSizeWritten opens the chunk chain in onCharacteristicWrite before the first
			// frame goes out.
			isFileSizeWritten = true;
			sendpacket = 0;
			otaStart = true;
			write_files();
		}
	}

	/**
	 * Sends a short command as back-to-back 20-byte chunks without waiting for write callbacks.
	 * The locals len and count shadow the fields, so the current frame's chunk state is untouched.
	 */
	private synchronized void write_cmd(byte[] cmd) {
		int len = cmd.length;
		int count = ((len % 20) == 0 ? (len / 20) : (len / 20 + 1));
		for (int j = 0; j < count; j++) {
			ArrayList<Byte> sublist = new ArrayList<Byte>();
			for (int n = 0; n < 20; n++) {
				if (j * 20 + n < len) {
					sublist.add(Byte.valueOf(cmd[j * 20 + n]));
				}
			}
			byte[] cmd_bytes = new byte[sublist.size()];
			for (int k = 0; k < cmd_bytes.length; k++) {
				cmd_bytes[k] = sublist.get(k).byteValue();
			}
			WXCharacteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
			WXCharacteristic.setValue(cmd_bytes);
			mBluetoothGatt.writeCharacteristic(WXCharacteristic);

		}

	}

	/**
	 * Returns the phase flags and counters to the start of a firmware-then-font run, and the frame
	 * lists built in the constructor are reused.
	 */
	public void resetStatus() {
		isFirstOTA = true;
		isSecondOTA = false;
		otaStart = false;
		noResponsed = false;

		mTotalSize = 0;
		mPacketNumber = 0;
		mTotalSendPackets = 0;
		packetnum = 0;
		filecmds = null;

	}

	/**
	 * Watchdog that samples packetnum every 100 ms while otaStart is true. Once a frame is
	 * unanswered, it waits 5 s and resends that frame from chunk 0 if it is still unanswered and
	 * packetnum has not moved.
	 */
	public void startThread() {
		new Thread(new Runnable() {
			int currentPacketNum = 0;

			@Override
			public void run() {
				while (otaStart) {
					SystemClock.sleep(100);
					currentPacketNum = packetnum;
					if (noResponsed) {
						SystemClock.sleep(5000);
						if (noResponsed && currentPacketNum == packetnum) {
							sendpacket = 0;
							write_files();
						}
					}
				}

			};

		}).start();
	}

	/**
	 * mPacketNumber is the frame count of the current phase, and packetnum is the index of the
	 * frame being sent.
	 */
	private int mTotalSize = 0;
	private int mPacketNumber = 0;
	private int mTotalSendPackets = 0;
	private int packetnum = 0;
	private ArrayList<Object> filecmds;
	private boolean otaStart = false;
	/**
	 * True from a frame's first chunk until a 06, 15 or 43 reply, and the watchdog resends only
	 * while it holds.
	 */
	private boolean noResponsed = false;

	public void setData(ArrayList<Object> cmdlist) {
		filecmds = cmdlist;
	}

	/**
	 * Loads the frame at packetnum, or the 0x04 terminator once packetnum reaches mPacketNumber,
	 * and sends chunk 0, with the rest following from onCharacteristicWrite. With zero frames the
	 * terminator goes out at once.
	 */
	private synchronized void write_files() {
		if (packetnum == mPacketNumber) {
			cmd = new byte[] { 0x04 };
		} else {
			cmd = (byte[]) filecmds.get(packetnum);
		}
		len = cmd.length;
		count = ((len % 20) == 0 ? (len / 20) : (len / 20 + 1));
		sendPacket(0);
		noResponsed = true;

	}

	private FirstConnectThread firstConnectThread;
	/**
	 * Index of the chunk of cmd to send next.
	 */
	private int sendpacket = 0;
	private byte[] cmd = null;
	private ArrayList<Object> cmdlist = new ArrayList<Object>();
	private ArrayList<Object> cmdlist_hz = new ArrayList<Object>();
	private boolean isFileSizeWritten = false;
	private boolean isFirstConnect = false;
	/**
	 * The phases are marked as true,false for firmware, false,false for firmware done, and
	 * false,true for font.
	 */
	private boolean isFirstOTA = true;
	private boolean isSecondOTA = false;

	/**
	 * Repeats the one-byte write every 3 s while isFirstConnect is true, and ends early if the
	 * service or WX characteristic is missing. The local cmd, len and count shadow the fields used
	 * by sendPacket.
	 */
	private class FirstConnectThread extends Thread {

		@Override
		public void run() {
			super.run();

			while (isFirstConnect) {
				byte[] cmd = new byte[] { 69 };
				int len = cmd.length;
				int count = ((len % 20) == 0 ? (len / 20) : (len / 20 + 1));
				for (int j = 0; j < count; j++) {
					ArrayList<Byte> sublist = new ArrayList<Byte>();
					for (int n = 0; n < 20; n++) {
						if (j * 20 + n < len) {
							sublist.add(Byte.valueOf(cmd[j * 20 + n]));
						}
					}
					byte[] cmd_bytes = new byte[sublist.size()];
					for (int k = 0; k < cmd_bytes.length; k++) {
						cmd_bytes[k] = sublist.get(k).byteValue();
					}
					RxService = mBluetoothGatt.getService(RX_SERVICE_UUID);
					if (RxService == null)
						return;
					WXCharacteristic = RxService.getCharacteristic(WX_CHAR_UUID);
					if (WXCharacteristic == null)
						return;
					WXCharacteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
					WXCharacteristic.setValue(cmd_bytes);
					boolean status = mBluetoothGatt.writeCharacteristic(WXCharacteristic);
					Log.i("wsh", "send ststus :" + status + " cmd:" + cmd_bytes);
				}

				SystemClock.sleep(3000);

			}

		}

	}

	/**
	 * Packet layout: 0x01, sequence number, its complement, 128 data bytes,
	 * 16-bit CRC.
	 */
	private void prodectCmds() {
		try {
			cmdlist.clear();
			InputStream is = context.getAssets().open("sma05_v1.7.bin");
			int size = is.available();
			byte[] buffer = new byte[size];
			is.read(buffer);
			is.close();
			int len = 0;
			// The frame count rounds up: 1000 bytes give 7 full blocks plus one of 104 bytes, so 8
			// frames, and the unused bytes of the last block stay zero and are covered by its CRC.
			if (size % 128 == 0) {
				len = size / 128;
			} else {
				len = size / 128 + 1;
			}
			for (int m = 0; m < len; m++) {
				short[] temp_cmd = new short[128];
				byte[] cmd = new byte[128 + 5];
				cmd[0] = 1;
				// Sequence numbers start at 1 and wrap in the byte, and the complement stays right
				// modulo 256: frame 200 stores (byte)200 and 55.
				cmd[1] = (byte) (m + 1);
				cmd[2] = (byte) (255 - cmd[1]);
				for (int n = 0; n < 128; n++) {
					if (m * 128 + n < size) {
						// temp_cmd holds sign-extended values, but crc16_ccitt masks each one to
						// its low 8 bits, so the CRC sees the raw bytes.
						temp_cmd[n] = (short) buffer[m * 128 + n];
						cmd[n + 3] = buffer[m * 128 + n];
					}
				}
				short CRC_Value = crc16_ccitt(temp_cmd, 128);
				// Offset 131 puts the CRC in the last two of the 133 bytes, right after the data
				// bytes at 3 to 130.
				OtaHelper.putShort(cmd, CRC_Value, 129 + 2);
				cmdlist.add(cmd);
			}
		} catch (IOException e) {
			// A missing or unreadable asset makes the constructor fail.
			throw new RuntimeException(e);
		}

	}

	/**
	 * Builds the font frames the same way as prodectCmds from another asset, with numbering
	 * restarting at 1.
	 */
	private void prodect_hz() {
		try {
			cmdlist_hz.clear();
			InputStream is = context.getAssets().open("sma05_hz.bin");
			int size = is.available();
			byte[] buffer = new byte[size];
			is.read(buffer);
			is.close();
			int len = 0;
			if (size % 128 == 0) {
				len = size / 128;
			} else {
				len = size / 128 + 1;
			}
			for (int m = 0; m < len; m++) {
				short[] temp_cmd = new short[128];
				byte[] cmd = new byte[128 + 5];
				cmd[0] = 1;
				cmd[1] = (byte) (m + 1);
				cmd[2] = (byte) (255 - cmd[1]);
				for (int n = 0; n < 128; n++) {
					if (m * 128 + n < size) {
						temp_cmd[n] = (short) buffer[m * 128 + n];
						cmd[n + 3] = buffer[m * 128 + n];
					}
				}
				short CRC_Value = crc16_ccitt(temp_cmd, 128);
				OtaHelper.putShort(cmd, CRC_Value, 129 + 2);
				cmdlist_hz.add(cmd);
			}
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Table-driven, starting from 0, with each table index mixing the CRC's high byte with the low
	 * byte of the data value. The short cast keeps the shifted CRC within 16 bits.
	 */
	private short crc16_ccitt(short[] buf, int len) {
		short crc = 0;
		for (int counter = 0; counter < len; counter++) {
			crc = (short) ((crc << 8) ^ OtaHelper.crc16_table[((crc >> 8) ^ buf[counter]) & 0xFF]);
		}

		return crc;

	}

	/**
	 * Used only to open the assets while the frame lists are built.
	 */
	private Context context;
}
