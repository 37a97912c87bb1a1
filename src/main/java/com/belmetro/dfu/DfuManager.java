/*
 * Uploads a firmware file to a Bluetooth LE device over a GATT service, as a chain of writes and
 * notifications. A firmware file is chosen by device name, copied from app resources into app
 * storage if absent, and opened with openFile, which sets the size and packet count. connect then
 * opens GATT, and service discovery, the notification descriptor write, the start command, the
 * size write and the image command follow one another from the GATT callbacks. Packets of 20 bytes
 * go out one per packet-received notification until the last, after which device replies drive
 * validation and then activate-and-reset. Progress and errors reach the DfuManagerCallbacks set by
 * setGattCallbacks, and the step flags are shared state that resetStatus clears between runs.
 */
package com.belmetro.dfu;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.belmetro.utils.HexInputStream;
import com.belmetro.watch.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.List;
import java.util.UUID;

public class DfuManager {
	private final static String TAG = "DFUManager";
	public static final String ERROR_DISCOVERY_SERVICE = "Error on discovering services";
	public static final String ERROR_FILE_LENGTH = "Invalid File Length";
	public static final String ERROR_WRITE_DESCRIPTOR = "Error on writing descriptor";
	public static final String ERROR_WRITE_CHARACTERISTIC = "Error on writing characteristic";
	public static final String ERROR_FILE_OPEN = "Error on openning file";
	public static final String ERROR_FILE_READ = "Error on reading file";
	public static final String ERROR_FILE_VALIDATION = "File validation failed";
	public static final String ERROR_FILE_TRANSFER = "File transfer failed";
	public static final String ERROR_FILE_CLOSE = "Error on closing file";

	public static final UUID DFU_SERVICE_UUID = UUID
			.fromString("00001530-1212-efde-1523-785feabcd123");
	public static final UUID DFU_CONTROLPOINT_CHARACTERISTIC_UUID = UUID
			.fromString("00001531-1212-efde-1523-785feabcd123");
	public static final UUID DFU_PACKET_CHARACTERISTIC_UUID = UUID
			.fromString("00001532-1212-efde-1523-785feabcd123");
	public static final UUID DFU_STATUS_REPORT_CHARACTERISTIC_UUID = UUID
			.fromString("00001533-1212-efde-1523-785feabcd123");
	public final static UUID CLIENT_CHARACTERISTIC_CONFIG_DESCRIPTOR_UUID = UUID
			.fromString("00002902-0000-1000-8000-00805f9b34fb");

	/**
	 * Shared instance handed out by getDFUManager; close clears it, so the next call builds a new
	 * one with that call's context.
	 */
	private static DfuManager managerInstance = null;

	private BluetoothGatt mBluetoothGatt;
	private BluetoothGattCharacteristic mDFUControlPointCharacteristic;
	private BluetoothGattCharacteristic mDFUPacketCharacteristic;
	private BluetoothDevice mDevice;
	private Context context;

	private DfuManagerCallbacks mCallbacks;
	/**
	 * Open firmware stream: set by openFile, read 20 bytes at a time by getNextPacket, and
	 * released by closeFile.
	 */
	HexInputStream mFileStream;

	// to track whether DFU Service found or not on bluetooth device
	private boolean isDFUServiceFound = false;
	/**
	 * True from enableNotification until disableNotification or a successful validation reply.
	 */
	private boolean isNotificationEnable = false;
	/**
	 * These three flags decide, in order, what a successful control-point write leads to in
	 * onCharacteristicWrite; they stay true after one upload until resetStatus clears them.
	 */
	private boolean isFileSizeWritten = false;
	private boolean isEnablePacketNotificationWritten = false;
	private boolean isReceiveFirmwareImageWritten = false;
	private boolean mStopSendingPacket = false;
	private int FILEERROR = 1;
	private int WRITEERROR = 2;

	/**
	 * Set when the final packet is sent, so the next packet-received notification sends nothing
	 * more.
	 */
	private boolean isLastPacket = false;

	private long mFileSize = 0;
	private long mTotalPackets = 0;
	/**
	 * Count of packets sent so far; sendPacket increments it before comparing it with
	 * mTotalPackets.
	 */
	private long mPacketNumber = 0;

	private final int BYTES_IN_ONE_PACKET = 20;

	/**
	 * Command opcodes written to the control point; the device answers with RECEIVED_OPCODE, the
	 * command byte and a status byte, where 1 means success.
	 */
	private final int START_DFU = 0x01;
	private final int INITIALIZE_DFU = 0x02;
	private final int RECEIVE_FIRMWARE_IMAGE = 0x03;
	private final int VALIDATE_FIRMWARE_IMAGE = 0x04;
	private final int ACTIVATE_FIRMWARE_AND_RESET = 0x05;
	private final int SYSTEM_RESET = 0x06;
	private final int REPORT_RECEIVED_IMAGE_SIZE = 0x07;
	private final int RESPONSE = 0x10;
	private final int PACKET_RECEIVED_NOTIFICATION_REQUEST = 0x08;
	private final int NUMBER_OF_PACKETS = 0x01;
	private final int PACKET_RECEIVED_NOTIFICATION = 0x11;
	private final int RECEIVED_OPCODE = 0x10;
	File root = null;

	public DfuManager(Context appContext) {

		context = appContext;
	}

	/**
	 * Creates the instance on first use; later calls return it and ignore their context argument.
	 */
	public static synchronized DfuManager getDFUManager(Context context) {
		if (managerInstance == null) {
			managerInstance = new DfuManager(context);
		}
		return managerInstance;
	}

	public void setGattCallbacks(DfuManagerCallbacks callbacks) {
		mCallbacks = callbacks;
	}

	/**
	 * Maps a device name to a firmware file name; any other name opens no file and leaves the
	 * previous stream and size in place.
	 */
	public void checkwatchType(Context context, String deviceName) {
		if ("SMA-04".equals(deviceName) || "SM04".equals(deviceName)) {
			ensureSamplesExist(context, "sma_04_v3.0.4.hex");
		} else if ("SMA-02".equals(deviceName) || "SM02".equals(deviceName)) {
			ensureSamplesExist(context, "sma_02_v3.0.4.hex");
		} else if ("SM05".equals(deviceName)) {
			ensureSamplesExist(context, "sma05ble.zip");
		}
	}

	/**
	 * Copies the four bundled hex files into the app's files folder under sma when they are
	 * missing, then opens the file named by the argument. The SM05 zip is not among the copied
	 * files, so it opens only if it is already present; otherwise the FileNotFoundException is
	 * printed and no file is opened.
	 */
	public void ensureSamplesExist(Context context, String devicename) {
		root = new File(context.getApplicationContext().getFilesDir(), "sma");
		if (!root.exists()) {
			root.mkdir();
		}
		
		File file1 = new File(root, "sma_02_v2.0.0.hex");
		if (!file1.exists()) {
			copyRawResource(context, R.raw.sma_02_v2, file1);
		}
		File file2 = new File(root, "sma_02_v3.0.4.hex");
		if (!file2.exists()) {
			copyRawResource(context, R.raw.sma_02_v3, file2);
		}

		File file3 = new File(root, "sma_04_v2.0.0.hex");
		if (!file3.exists()) {
			copyRawResource(context, R.raw.sma_04_v2, file3);
		}

		File file4 = new File(root, "sma_04_v3.0.4.hex");
		if (!file4.exists()) {
			copyRawResource(context, R.raw.sma_04_v3, file4);
		}

		try {
			InputStream is = new FileInputStream(new File(root, devicename));
			openFile(is);
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		}
	}

	/**
	 * Removes the five firmware files; root is set by ensureSamplesExist, which must run first for
	 * these paths to point into the sma folder.
	 */
	public void deletFile() {
		
		File file1 = new File(root, "sma_02_v2.0.0.hex");
		if (file1.exists()) {
			file1.delete();
		}
		File file2 = new File(root, "sma_02_v3.0.4.hex");
		if (file2.exists()) {
			file2.delete();
		}

		File file3 = new File(root, "sma_04_v2.0.0.hex");
		if (file3.exists()) {
			file3.delete();
		}

		File file4 = new File(root, "sma_04_v3.0.4.hex");
		if (file4.exists()) {
			file4.delete();
		}

		File file5 = new File(root, "sma05ble.zip");
		if (file5.exists()) {
			file5.delete();

		}
		return;
	}

	private void copyRawResource(Context context, int resid, File file) {
		InputStream is = context.getResources().openRawResource(resid);
		FileOutputStream fos;

		try {
			fos = new FileOutputStream(file);
			byte[] buf = new byte[1024];
			try {
				int len;

				// Copies in chunks of up to 1024 bytes until read reports no more data.
				while ((len = is.read(buf)) > 0) {
					fos.write(buf, 0, len);
				}
			} finally {
				is.close();
				fos.close();
			}
		} catch (IOException e) {
			// a failed copy leaves no part of the file, so the next call copies it again
			file.delete();
		}
	}

	public BluetoothDevice getDevice() {
		return mDevice;
	}

	/**
	 * autoConnect is false, so this makes one direct connection attempt; every later step is
	 * driven by mGattCallback.
	 */
	public void connect(Context context, BluetoothDevice device) {
		Log.i(TAG, "Connecting device address : " + device.getAddress());
		mDevice = device;
		mBluetoothGatt = mDevice.connectGatt(context, false, mGattCallback);
	}

	public void disconnect() {
		Log.i(TAG, "Disconnecting device");

		if (mBluetoothGatt != null)
			mBluetoothGatt.disconnect();

	}

	/**
	 * Needs the control point characteristic from onServicesDiscovered. The flag is set here,
	 * before the write callback arrives, so onDescriptorWrite goes on to startDFU.
	 */
	public void enableNotification() {
		Log.i(TAG, "Enable Notification");
		mBluetoothGatt.setCharacteristicNotification(
				mDFUControlPointCharacteristic, true);
		BluetoothGattDescriptor descriptor = mDFUControlPointCharacteristic
				.getDescriptor(CLIENT_CHARACTERISTIC_CONFIG_DESCRIPTOR_UUID);
		descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
		mBluetoothGatt.writeDescriptor(descriptor);

		isNotificationEnable = true;
	}

	public void disableNotification() {
		if (isNotificationEnable) {
			Log.i(TAG, "Disable Notification");
			mBluetoothGatt.setCharacteristicNotification(
					mDFUControlPointCharacteristic, false);
			BluetoothGattDescriptor descriptor = mDFUControlPointCharacteristic
					.getDescriptor(CLIENT_CHARACTERISTIC_CONFIG_DESCRIPTOR_UUID);
			descriptor.setValue(BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
			mBluetoothGatt.writeDescriptor(descriptor);

			isNotificationEnable = false;
		}
	}

	/**
	 * Clears isFileSizeWritten so the write callback for this command goes on to send the file
	 * size.
	 */
	private void startDFU() {
		Log.i(TAG, "startDFU");

		if (isDFUServiceFound) {
			mDFUControlPointCharacteristic.setValue(START_DFU,
					BluetoothGattCharacteristic.FORMAT_UINT8, 0);

			Log.i(TAG, "writing start DFU value");
			mBluetoothGatt.writeCharacteristic(mDFUControlPointCharacteristic);
			isFileSizeWritten = false;
		}

	}

	/**
	 * Sends the size as a 4-byte unsigned value, low byte first, on the packet characteristic
	 * without response. Any write callback for it carries the packet UUID and matches no branch,
	 * so the next step waits for the device's start-DFU reply.
	 */
	private void writeFileSize() {

		Log.i(TAG, "writeFileSize");

		if (isDFUServiceFound) {
			mDFUPacketCharacteristic
					.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
			mDFUPacketCharacteristic.setValue((int) mFileSize,
					BluetoothGattCharacteristic.FORMAT_UINT32, 0);

			Log.i(TAG, "writing File size");
			mBluetoothGatt.writeCharacteristic(mDFUPacketCharacteristic);
		}

	}

	/**
	 * Asks the device for packet-received notifications; the byte after the opcode is
	 * NUMBER_OF_PACKETS and a zero byte follows. Its write callback triggers receiveFirmwareImage.
	 */
	private void enablePacketNotification() {
		Log.i(TAG, "Enable Packet Notification");
		mDFUControlPointCharacteristic.setValue(new byte[] {
				PACKET_RECEIVED_NOTIFICATION_REQUEST, NUMBER_OF_PACKETS, 0x00 });
		mBluetoothGatt.writeCharacteristic(mDFUControlPointCharacteristic);
	}

	private void receiveFirmwareImage() {
		Log.i(TAG, "sending Receive Firmware Image message");
		mDFUControlPointCharacteristic.setValue(RECEIVE_FIRMWARE_IMAGE,
				BluetoothGattCharacteristic.FORMAT_UINT8, 0);
		mBluetoothGatt.writeCharacteristic(mDFUControlPointCharacteristic);
	}

	/**
	 * Sends only the first packet; the rest go out one per packet-received notification.
	 */
	private void startUploadingFile() {
		Log.i(TAG, "Preparing to send file");
		sendPacket();
		mCallbacks.onFileTransferStarted();
	}

	private void validateFirmware() {
		mDFUControlPointCharacteristic.setValue(VALIDATE_FIRMWARE_IMAGE,
				BluetoothGattCharacteristic.FORMAT_UINT8, 0);

		Log.i(TAG, "writing validate Firmware value");
		mBluetoothGatt.writeCharacteristic(mDFUControlPointCharacteristic);
	}

	private void activateAndReset() {
		mDFUControlPointCharacteristic.setValue(ACTIVATE_FIRMWARE_AND_RESET,
				BluetoothGattCharacteristic.FORMAT_UINT8, 0);

		Log.i(TAG, "writing activate and reset value");
		mBluetoothGatt.writeCharacteristic(mDFUControlPointCharacteristic);
	}

	/**
	 * Rounds up: a 45-byte file gives 45 / 20 = 2 with remainder 5, so 3 packets.
	 */
	private int getNumberOfPackets() {
		int numOfPackets = (int) (mFileSize / BYTES_IN_ONE_PACKET);
		if (mFileSize % BYTES_IN_ONE_PACKET > 0) {
			numOfPackets = numOfPackets + 1;
		}
		return numOfPackets;
	}

	/**
	 * For 45 bytes this gives 5, the length copied out of the final 20-byte read.
	 */
	private int getBytesInLastPacket() {
		return (int) (mFileSize % BYTES_IN_ONE_PACKET);
	}

	// Wrap the input stream and compute the size and number of packets
	public void openFile(InputStream stream) {

		// mCallbacks must be set before this, since a failure reports FILEERROR through it;
		// mPacketNumber is reset so a new upload counts from packet 1.
		try {
			mPacketNumber = 0;
			mFileStream = new HexInputStream(stream);
			mFileSize = mFileStream.available();

			mTotalPackets = getNumberOfPackets();

			Log.i(TAG, "File Size: " + mFileSize);
		} catch (IOException e) {
			Log.e(TAG, "Error on openning file " + e);
			mCallbacks.onError(FILEERROR);
		}
	}

	public void closeFile() {
		if (mFileStream != null) {
			try {
				mFileStream.close();
				mFileStream = null;
			} catch (IOException e) {
				Log.e(TAG, "Error on closing file " + e.toString());

			}
		}
	}

	/**
	 * Returns a fresh 20-byte buffer; on a read error it reports WRITEERROR and returns null.
	 */
	private byte[] getNextPacket() {
		byte[] buffer;
		try {
			buffer = new byte[BYTES_IN_ONE_PACKET];
			mFileStream.readPacket(buffer);
		} catch (IOException e) {
			Log.e(TAG, "Error on reading file");
			mCallbacks.onError(WRITEERROR);
			return null;
		}
		return buffer;
	}

	private void sendPacket() {
		// Incremented first, so with 3 total packets the third call takes the last-packet branch
		// and sends only the leftover bytes.
		mPacketNumber++;
		if (mPacketNumber == mTotalPackets) {
			Log.i(TAG, "This is last packet, packet number: " + mPacketNumber);
			isLastPacket = true;
			byte[] comparebuffer = getNextPacket();
			if (comparebuffer == null)
				return; // getNextPacket has reported the read error
			// Trims the 20-byte read to the bytes that remain in the file.
			byte[] sendbuffer = new byte[getBytesInLastPacket()];
			for (int i = 0; i < getBytesInLastPacket(); i++)
				sendbuffer[i] = comparebuffer[i];

			mDFUPacketCharacteristic
					.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
			mDFUPacketCharacteristic.setValue(sendbuffer);
			mBluetoothGatt.writeCharacteristic(mDFUPacketCharacteristic);

		} else {
			mDFUPacketCharacteristic
					.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
			mDFUPacketCharacteristic.setValue(getNextPacket());
			mBluetoothGatt.writeCharacteristic(mDFUPacketCharacteristic);
		}
		Log.i(TAG, "This is last packet, packet number: " + mPacketNumber
				+ "-----totalNumber :　" + mTotalPackets);
	}

	private BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {

		@Override
		public void onConnectionStateChange(BluetoothGatt gatt, int status,
				int newState) {
			// On connect, discovery starts, and its result arrives in onServicesDiscovered.
			if (newState == BluetoothProfile.STATE_CONNECTED) {

				mBluetoothGatt.discoverServices();

			} else if (newState == BluetoothProfile.STATE_DISCONNECTED) {

				// clear the cached services through the hidden refresh method
				try {
					// Any lookup or call failure is swallowed, so disconnect handling never throws
					// from here.
					Method refresh = gatt.getClass().getMethod("refresh",
							new Class[0]);
					if (refresh != null) {
						refresh.invoke(gatt,
								new Object[0]);

					}
				} catch (Exception e) {
				}

			}
		}

		@Override
		public void onServicesDiscovered(BluetoothGatt gatt, int status) {
			// If status is not success, the flag stays false and nothing else happens: no
			// broadcast and no disconnect.
			isDFUServiceFound = false;
			if (status == BluetoothGatt.GATT_SUCCESS) {

				List<BluetoothGattService> services = gatt.getServices();
				for (BluetoothGattService service : services) {
					Log.i(TAG, "Found Service: " + service.getUuid());
					if (service.getUuid().equals(DFU_SERVICE_UUID)) {
						Log.i(TAG, "DFU Service found!");
						isDFUServiceFound = true;
						mDFUControlPointCharacteristic = service
								.getCharacteristic(DFU_CONTROLPOINT_CHARACTERISTIC_UUID);
						mDFUPacketCharacteristic = service
								.getCharacteristic(DFU_PACKET_CHARACTERISTIC_UUID);

						// Starts the chain, since the resulting descriptor write leads to
						// startDFU.
						enableNotification();
						break;
					}
					isDFUServiceFound = false;
				}
				// A device without the upload service is disconnected and reported by an
				// OTAActionResult broadcast with OTAResult true and the device attached.
				if (!isDFUServiceFound) {
					disconnect();
					Intent intent = new Intent();
					intent.setAction("OTAActionResult");
					intent.putExtra("OTAResult", true);
					intent.putExtra("blue_tooth", mDevice);
					context.sendBroadcast(intent);

				}

			}
		}

		@Override
		public void onCharacteristicWrite(BluetoothGatt gatt,
				BluetoothGattCharacteristic characteristic, int status) {
			if (status == BluetoothGatt.GATT_SUCCESS) {

				// Control-point writes advance a fixed chain: start command, then size; packet
				// notification request, then image command; image command, then first packet. Once
				// all three flags are true, later control-point writes such as validate or
				// activate match no branch.
				if (characteristic
						.getUuid()
						.equals(DFU_CONTROLPOINT_CHARACTERISTIC_UUID)
						&& isFileSizeWritten == false) {
					Log.i(TAG,
							"successfully written startDFU and now writing file size");
					writeFileSize();
					isFileSizeWritten = true;
				} else if (characteristic
						.getUuid()
						.equals(DFU_CONTROLPOINT_CHARACTERISTIC_UUID)
						&& isEnablePacketNotificationWritten == false) {
					Log.i(TAG,
							"successfully written Packet received notification and now writing receive firmware image");
					receiveFirmwareImage();
					isEnablePacketNotificationWritten = true;
				} else if (characteristic
						.getUuid()
						.equals(DFU_CONTROLPOINT_CHARACTERISTIC_UUID)
						&& isReceiveFirmwareImageWritten == false) {
					Log.i(TAG,
							"successfully written ReceiveFirmwareImage and now writing file");
					startUploadingFile();
					isReceiveFirmwareImageWritten = true;
				}
			} else {
				Log.e(TAG, "Error on writing characteristic ["
						+ characteristic.getUuid() + "] " + "Error code: "
						+ status);
				// Any failed write, on either characteristic, reports WRITEERROR.
				mCallbacks.onError(WRITEERROR);
			}

		}

		@Override
		public void onCharacteristicChanged(BluetoothGatt gatt,
				BluetoothGattCharacteristic characteristic) {
			// Device replies are laid out as opcode, command, status; packet-received
			// notifications instead carry a byte count after the opcode.
			byte opCode = characteristic.getValue()[0];
			byte requestCode = characteristic.getValue()[1];
			if ((opCode == RECEIVED_OPCODE) && (requestCode == START_DFU)) {
				Log.i(TAG, "Received notification for StartDFU");

				if (characteristic.getValue()[2] == 1) {

					Log.i(TAG,
							"File length is valid: "
									+ characteristic.getValue()[2]);
					enablePacketNotification();
				} else {
					int errorCode = characteristic.getValue()[2];
					Log.e(TAG, "Invalid File Length" + " (" + errorCode + ")");
					mCallbacks.onError(FILEERROR);
				}
			} else if (opCode == PACKET_RECEIVED_NOTIFICATION) {

				Log.i(TAG, "Received Notification for sent Packet");

				// The four bytes after the opcode form the received byte count, low byte first:
				// bytes 14 00 00 00 give 20.
				int value1 = characteristic.getValue()[1] & 0xff;
				int value2 = characteristic.getValue()[2] & 0xff;
				int value3 = characteristic.getValue()[3] & 0xff;
				int value4 = characteristic.getValue()[4] & 0xff;

				long bytes = value1 | (value2 << 8) | (value3 << 16)
						| (value4 << 24);
				Log.i(TAG, "Bytes received in Packet: " + bytes);

				mCallbacks.onFileTranfering(bytes);

				// While paused by stopSendingPacket, the notification is consumed without sending;
				// resumeSendingPacket then sends the next packet itself.
				if (!isLastPacket && !mStopSendingPacket) {
					sendPacket();
				} else {
					Log.i(TAG, "last packet notification received"); // firmware
																		// transfer
																		// complete.
				}
			} else if ((opCode == RECEIVED_OPCODE)
					&& (requestCode == RECEIVE_FIRMWARE_IMAGE)) {

				Log.i(TAG, "File has been transfered");
				// Status 1 means the whole image arrived, and validation is requested next.
				if (characteristic.getValue()[2] == 1) {
					Log.i(TAG, "Successful File transfer!");

					mCallbacks.onFileTransferCompleted();
					validateFirmware();
				} else {
					int errorCode = characteristic.getValue()[2];
					Log.i(TAG, "File transfer failed" + errorCode);
					mCallbacks.onError(WRITEERROR);
				}
			} else if ((opCode == RECEIVED_OPCODE)
					&& (requestCode == VALIDATE_FIRMWARE_IMAGE)) {
				Log.i(TAG, "Transfered file has been validated");

				if (characteristic.getValue()[2] == 1) {

					Log.i(TAG, "Successful File Transfer Validation!");
					activateAndReset();
					// Clearing the flag here makes a later disableNotification skip its descriptor
					// write.
					isNotificationEnable = false;
				} else {
					int errorCode = characteristic.getValue()[2];
					Log.e(TAG, "File validation failed" + errorCode);
					mCallbacks.onError(FILEERROR);
				}
			}
		}

		@Override
		public void onDescriptorWrite(BluetoothGatt gatt,
				BluetoothGattDescriptor descriptor, int status) {

			// Both enable and disable descriptor writes land here; the flag set beforehand tells
			// them apart.
			if (status == BluetoothGatt.GATT_SUCCESS) {
				if (isNotificationEnable) {
					startDFU();
				} else {
					Log.i(TAG, "Notification is disabled!");
				}
			} else {
				Log.e(TAG, "Error on writing descriptor" + " (" + status + ")");
				mCallbacks.onError(WRITEERROR);
			}

		}
	};

	/**
	 * Also drops the shared instance, so getDFUManager later builds a new one; closeBluetoothGatt
	 * keeps the instance and the open file.
	 */
	public void close() {
		closeFile();

		if (mBluetoothGatt != null) {
			mBluetoothGatt.close();
			mBluetoothGatt = null;
		}
		managerInstance = null;
	}

	public void closeBluetoothGatt() {
		if (mBluetoothGatt != null) {
			mBluetoothGatt.close();
			mBluetoothGatt = null;
		}
	}

	/**
	 * Needed before a second upload on the same instance, because the write-chain flags stay set
	 * after one run; the packet count and size are reset by openFile, not here.
	 */
	public void resetStatus() {
		isFileSizeWritten = false;
		isEnablePacketNotificationWritten = false;
		isReceiveFirmwareImageWritten = false;
		isDFUServiceFound = false;
		isNotificationEnable = false;
		isLastPacket = false;
		mStopSendingPacket = false;

	}

	/**
	 * Needs the control point characteristic from a successful discovery.
	 */
	public void systemReset() {
		byte[] value = new byte[1];
		value[0] = SYSTEM_RESET;
		mDFUControlPointCharacteristic.setValue(value);
		mBluetoothGatt.writeCharacteristic(mDFUControlPointCharacteristic);
	}

	public long getFileSize() {
		return mFileSize;
	}

	/**
	 * The packet already sent still goes out; the next packet-received notification is then
	 * ignored.
	 */
	public void stopSendingPacket() {
		mStopSendingPacket = true;
	}

	/**
	 * Sends the next packet at once, because the notification that would have triggered it was
	 * already consumed.
	 */
	public void resumeSendingPacket() {
		mStopSendingPacket = false;
		sendPacket();
	}
}
