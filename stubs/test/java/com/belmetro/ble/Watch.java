// Stand-in for the watch (SMA-02/04, SM05, SM07): a BLE peripheral on Robolectric's Bluetooth shadows that speaks the watch protocol.
package com.belmetro.ble;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.belmetro.ota.OtaHelper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * The watch: advertises its name, offers the UART service (write 6e400002, notify 6e400003 with its
 * CCCD) and, when asked, the device information service. It ACKs every packet the app writes,
 * answers bond/login, battery, firmware version, OTA mode and the sync requests from the records it
 * holds, keeps every other command it receives, and takes an XMODEM image (SM05 updater). It works on
 * its own thread, as a radio would: writes are queued and answered as notifications.
 */
public class Watch {
	public static final UUID UART = UUID.fromString("6e400001-b5a3-f393-e0a9-e50e24dcca9e");
	public static final UUID WRITE = UUID.fromString("6e400002-b5a3-f393-e0a9-e50e24dcca9e");
	public static final UUID NOTIFY = UUID.fromString("6e400003-b5a3-f393-e0a9-e50e24dcca9e");
	static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
	static final UUID DEVICE_INFO = UUID.fromString("0000180a-0000-1000-8000-00805f9b34fb");
	static final UUID MANUFACTURER = UUID.fromString("00002a29-0000-1000-8000-00805f9b34fb");

	public final String name;
	public final BluetoothAdapter adapter;
	public final BluetoothDevice device;
	/** In OTA mode a Nordic DFU bootloader advertises as this device, named bootloaderName (null: none). */
	public final BluetoothDevice bootloader;
	public String bootloaderName;
	/** Manufacturer name offered in 0x180A/0x2A29; null: no device information service. */
	public String manufacturer;
	public int battery = 80;
	public int[] firmware = {2, 5};
	public int[] bleVersion = {1, 5};
	/** Current heart rate, answered to 05/20. */
	public int heartRate = 72;
	/** 0 accepts bond and login, anything else refuses. */
	public int bondReply = 0;

	/** Packets the app wrote (cmd, key, value), in order. */
	public final List<byte[]> received = Collections.synchronizedList(new ArrayList<byte[]>());
	/** Images taken over XMODEM: firmware (after 0x55), font (after 0x4F). */
	public final ByteArrayOutputStream firmwareImage = new ByteArrayOutputStream(), fontImage = new ByteArrayOutputStream();
	public volatile boolean otaMode;

	private final List<long[]> sport = new ArrayList<>(); // seconds since 2000, steps, calories, distance
	private final List<long[]> sleep = new ArrayList<>(); // seconds since 2000, mode
	private final List<long[]> rates = new ArrayList<>(); // seconds since 2000, bpm

	private final LinkedBlockingQueue<Runnable> radio = new LinkedBlockingQueue<>();
	private final Handler main = new Handler(Looper.getMainLooper());
	private volatile Link link;
	private int seq;

	public Watch(String name) {
		this.name = name;
		Context context = RuntimeEnvironment.getApplication();
		adapter = ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
		shadowOf(adapter).setEnabled(true);
		device = adapter.getRemoteDevice("C4:7C:8D:6A:0F:" + String.format("%02X", name.hashCode() & 0xFF));
		shadowOf(device).setName(name);
		shadowOf(device).setGattConnectionInterceptor(gatt -> accept(gatt));
		bootloader = adapter.getRemoteDevice("C4:7C:8D:6A:10:" + String.format("%02X", name.hashCode() & 0xFF));
		Thread thread = new Thread(() -> {
			while (true) {
				try {
					radio.take().run();
				} catch (InterruptedException e) {
					return;
				}
			}
		}, "watch " + name);
		thread.setDaemon(true);
		thread.start();
	}

	/** Sends one advertisement to every app scan running now: the device with its name, RSSI -50. */
	public void advertise() {
		byte[] n = (otaMode && bootloaderName != null ? bootloaderName : name).getBytes(StandardCharsets.UTF_8);
		byte[] record = new byte[31];
		record[0] = (byte) (n.length + 1);
		record[1] = 0x09; // complete local name
		System.arraycopy(n, 0, record, 2, n.length);
		boolean dfu = otaMode && bootloaderName != null;
		if (dfu) {
			shadowOf(bootloader).setName(bootloaderName);
		}
		for (BluetoothAdapter.LeScanCallback callback : new ArrayList<>(shadowOf(adapter).getLeScanCallbacks())) {
			callback.onLeScan(dfu ? bootloader : device, -50, record);
		}
	}

	/** Lets time pass (main looper in 50 ms steps, background threads in real time), advertising, until done() or 20 s. */
	public boolean waitFor(BooleanSupplier done) {
		for (int i = 0; i < 400; i++) {
			advertise();
			ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
			if (done.getAsBoolean()) {
				return true;
			}
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				return false;
			}
		}
		return false;
	}

	/** The last value the app sent under cmd/key, or null. */
	public byte[] got(int cmd, int key) {
		synchronized (received) {
			for (int i = received.size() - 1; i >= 0; i--) {
				byte[] p = received.get(i);
				if (p[0] == (byte) cmd && p[1] == (byte) key) {
					return Arrays.copyOfRange(p, 2, p.length);
				}
			}
		}
		return null;
	}

	/** A step record at wall-clock time "yyyy-MM-dd HH:mm". */
	public synchronized void addSport(String when, int steps, int calories, int distance) {
		sport.add(new long[]{seconds(when), steps, calories, distance});
	}

	/** A sleep record (mode as the watch reports it). */
	public synchronized void addSleep(String when, int mode) {
		sleep.add(new long[]{seconds(when), mode});
	}

	public synchronized void addHeartRate(String when, int bpm) {
		rates.add(new long[]{seconds(when), bpm});
	}

	/** The user presses a key on the watch (07/01). */
	public void press(int code) {
		radio.add(() -> send(0x07, 0x01, new byte[]{(byte) code}));
	}

	private void accept(BluetoothGatt gatt) {
		ShadowBluetoothGatt shadow = shadowOf(gatt);
		BluetoothGattService uart = new BluetoothGattService(UART, BluetoothGattService.SERVICE_TYPE_PRIMARY);
		BluetoothGattCharacteristic write = new BluetoothGattCharacteristic(WRITE,
				BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE,
				BluetoothGattCharacteristic.PERMISSION_WRITE);
		BluetoothGattCharacteristic notify = new BluetoothGattCharacteristic(NOTIFY,
				BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
		notify.addDescriptor(new BluetoothGattDescriptor(CCCD, BluetoothGattDescriptor.PERMISSION_WRITE));
		uart.addCharacteristic(write);
		uart.addCharacteristic(notify);
		shadow.addDiscoverableService(uart);
		shadow.allowCharacteristicNotification(notify);
		if (manufacturer != null) {
			BluetoothGattService info = new BluetoothGattService(DEVICE_INFO, BluetoothGattService.SERVICE_TYPE_PRIMARY);
			BluetoothGattCharacteristic m = new BluetoothGattCharacteristic(MANUFACTURER,
					BluetoothGattCharacteristic.PROPERTY_READ, BluetoothGattCharacteristic.PERMISSION_READ);
			m.setValue(manufacturer.getBytes(StandardCharsets.UTF_8));
			info.addCharacteristic(m);
			shadow.addDiscoverableService(info);
		}
		Link l = new Link(gatt, shadow.getGattCallback(), notify);
		shadow.setGattCallback(l);
		link = l;
		// the connection completes after connectGatt has returned to the app
		main.post(() -> shadow.notifyConnection(device.getAddress()));
	}

	/** The app's GATT callback, seen from the watch: writes reach the watch's queue. */
	private class Link extends BluetoothGattCallback {
		final BluetoothGatt gatt;
		final BluetoothGattCallback app;
		final BluetoothGattCharacteristic notify;
		final ByteArrayOutputStream packet = new ByteArrayOutputStream();
		int packetLength;

		Link(BluetoothGatt gatt, BluetoothGattCallback app, BluetoothGattCharacteristic notify) {
			this.gatt = gatt;
			this.app = app;
			this.notify = notify;
		}

		@Override
		public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
			app.onConnectionStateChange(g, status, newState);
		}

		@Override
		public void onServicesDiscovered(BluetoothGatt g, int status) {
			app.onServicesDiscovered(g, status);
		}

		@Override
		public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
			app.onCharacteristicRead(g, c, status);
		}

		@Override
		public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
			app.onDescriptorWrite(g, d, status);
		}

		@Override
		public void onDescriptorRead(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
			app.onDescriptorRead(g, d, status);
		}

		@Override
		public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic c) {
			app.onCharacteristicChanged(g, c);
		}

		@Override
		public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
			byte[] value = c.getValue().clone();
			if (c.getUuid().equals(WRITE)) {
				radio.add(() -> take(this, value));
			}
			app.onCharacteristicWrite(g, c, status);
		}

		void notifyApp(byte[] value) {
			if (link == this) {
				notify.setValue(value);
				app.onCharacteristicChanged(gatt, notify);
			}
		}
	}

	// ---- watch side, on the watch's thread ----

	private void take(Link l, byte[] chunk) {
		if (l.packet.size() == 0 && (image != null || (chunk[0] & 0xFF) != 0xAB)) {
			xmodem(l, chunk);
			return;
		}
		if (l.packet.size() == 0) {
			if (chunk.length == 8 && (chunk[1] == 0x10 || chunk[1] == 0x30)) {
				return; // the app's ACK of a watch packet
			}
			l.packetLength = 8 + ((chunk[2] & 0xFF) << 8 | (chunk[3] & 0xFF));
		}
		l.packet.write(chunk, 0, chunk.length);
		if (l.packet.size() >= l.packetLength) {
			byte[] p = l.packet.toByteArray();
			l.packet.reset();
			l.notifyApp(new byte[]{(byte) 0xAB, 0x10, 0, 0, 0, 0, p[6], p[7]});
			answer(l, p[8], p[10], Arrays.copyOfRange(p, 13, p.length));
		}
	}

	private void answer(Link l, byte cmd, byte key, byte[] value) {
		byte[] r = new byte[value.length + 2];
		r[0] = cmd;
		r[1] = key;
		System.arraycopy(value, 0, r, 2, value.length);
		received.add(r);
		int k = key & 0xFF;
		switch (cmd) {
			case 0x01:
				if (k == 0x01) {
					otaMode = true;
					send(0x01, 0x02, new byte[]{0});
				}
				break;
			case 0x02:
				if (k == 0x08) {
					send(0x02, 0x09, new byte[]{(byte) battery});
				} else if (k == 0x0A) {
					send(0x02, 0x0B, new byte[]{(byte) firmware[0], (byte) firmware[1], 0, (byte) bleVersion[0], (byte) bleVersion[1]});
				}
				break;
			case 0x03:
				if (k == 0x01) {
					send(0x03, 0x02, new byte[]{(byte) bondReply});
				} else if (k == 0x03) {
					send(0x03, 0x04, new byte[]{(byte) bondReply});
				}
				break;
			case 0x05:
				if (k == 0x06 && value.length > 0 && value[0] == 1) {
					pushSync();
				} else if (k == 0x20) {
					send(0x05, 0x21, new byte[]{(byte) heartRate});
				} else if (k == 0x41) {
					send(0x05, 0x42, records(sport, 8));
				} else if (k == 0x45) {
					send(0x05, 0x46, records(sleep, 7));
				} else if (k == 0x43) {
					send(0x05, 0x44, records(rates, 5));
				}
				break;
		}
	}

	/** SM07 records, 20 at most a packet, oldest first; sent ones are gone from the watch. */
	private synchronized byte[] records(List<long[]> list, int size) {
		int n = Math.min(20, list.size());
		byte[] v = new byte[n * size];
		for (int i = 0; i < n; i++) {
			long[] r = list.remove(0);
			int o = i * size;
			putInt(v, o, r[0]);
			if (size == 8) {
				putInt(v, o + 4, r[1]);
			} else {
				v[o + 4] = (byte) r[1]; // sleep mode (soft and strong 0) or bpm
			}
		}
		return v;
	}

	/** SMA/SM05 realtime sync opened: sync start, a 05/02 and a 05/03 packet per day, sync end. */
	private synchronized void pushSync() {
		send(0x05, 0x07, new byte[0]);
		TreeMap<Long, ByteArrayOutputStream> days = new TreeMap<>();
		for (long[] r : sport) {
			long minute = r[0] / 60 % 1440;
			long bits = (minute / 15) << 53 | (r[1] & 0xFFF) << 39 | (r[2] & 0x7FFFF) << 16 | (r[3] & 0xFFFF);
			byte[] b = new byte[8];
			for (int i = 0; i < 8; i++) {
				b[i] = (byte) (bits >>> (56 - 8 * i));
			}
			day(days, r[0]).write(b, 0, 8);
		}
		for (Long d : days.keySet()) {
			send(0x05, 0x02, dayPacket(d, days.get(d).toByteArray(), 8));
		}
		days.clear();
		for (long[] r : sleep) {
			int minute = (int) (r[0] / 60 % 1440);
			day(days, r[0]).write(new byte[]{(byte) (minute >> 8), (byte) minute, 0, (byte) (r[1] & 0x0F)}, 0, 4);
		}
		for (Long d : days.keySet()) {
			send(0x05, 0x03, dayPacket(d, days.get(d).toByteArray(), 4));
		}
		sport.clear();
		sleep.clear();
		send(0x05, 0x08, new byte[0]);
	}

	private static ByteArrayOutputStream day(TreeMap<Long, ByteArrayOutputStream> days, long seconds) {
		Long d = seconds / 86400;
		if (!days.containsKey(d)) {
			days.put(d, new ByteArrayOutputStream());
		}
		return days.get(d);
	}

	/** date (year 6 bits, month 4, day 5, MSB first), record count, records. */
	private static byte[] dayPacket(long day, byte[] records, int size) {
		Calendar c = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		c.setTimeInMillis(BASE + day * 86400000L);
		int year = c.get(Calendar.YEAR) - 2000, month = c.get(Calendar.MONTH) + 1, d = c.get(Calendar.DAY_OF_MONTH);
		int count = records.length / size;
		byte[] v = new byte[4 + records.length];
		v[0] = (byte) (year << 1 | (month >> 3));
		v[1] = (byte) ((month & 0x07) << 5 | d);
		v[2] = (byte) (count >> 8);
		v[3] = (byte) count;
		System.arraycopy(records, 0, v, 4, records.length);
		return v;
	}

	/** Sends a packet: an 8-byte header notification, then the payload in notifications of 20 bytes. */
	private void send(int cmd, int key, byte[] value) {
		Link l = link;
		if (l == null) {
			return;
		}
		byte[] p = new byte[13 + value.length];
		int payload = 5 + value.length;
		p[0] = (byte) 0xAB;
		p[2] = (byte) (payload >> 8);
		p[3] = (byte) payload;
		seq = (seq + 1) & 0xFFFF;
		p[6] = (byte) (seq >> 8);
		p[7] = (byte) seq;
		p[8] = (byte) cmd;
		p[10] = (byte) key;
		p[11] = (byte) (value.length >> 8);
		p[12] = (byte) value.length;
		System.arraycopy(value, 0, p, 13, value.length);
		int crc = 0;
		for (int i = 8; i < p.length; i++) {
			crc = ((crc << 8) ^ OtaHelper.crc16_table[((crc >> 8) ^ p[i]) & 0xFF]) & 0xFFFF;
		}
		p[4] = (byte) (crc >> 8);
		p[5] = (byte) crc;
		l.notifyApp(Arrays.copyOfRange(p, 0, 8));
		for (int i = 8; i < p.length; i += 20) {
			l.notifyApp(Arrays.copyOfRange(p, i, Math.min(p.length, i + 20)));
		}
	}

	// ---- XMODEM (bytes outside the AB packets): probe 0x45 -> 4F; 0x55 firmware / 0x4F font -> 43; 133-byte frames -> 06 or 15; 0x04 -> 06 ----

	private ByteArrayOutputStream image;
	private final ByteArrayOutputStream frame = new ByteArrayOutputStream();
	private boolean announced;
	private int block;

	private void xmodem(Link l, byte[] chunk) {
		if (image == null) {
			int b = chunk[0] & 0xFF;
			if (b == 0x45 && !announced) {
				announced = true; // one 4F a probe round; later probes wait for the mode byte
				l.notifyApp(new byte[]{0x4F});
			} else if (b == 0x55 || b == 0x4F) {
				image = b == 0x55 ? firmwareImage : fontImage;
				frame.reset();
				block = 1;
				l.notifyApp(new byte[]{0x43});
			}
			return;
		}
		if (frame.size() == 0 && chunk.length == 1 && chunk[0] == 0x04) {
			boolean firmwareDone = image == firmwareImage;
			image = null;
			announced = false;
			l.notifyApp(new byte[]{0x06});
			if (firmwareDone) {
				l.notifyApp(new byte[]{0x4F}); // restarted, ready for the font
			}
			return;
		}
		frame.write(chunk, 0, chunk.length);
		if (frame.size() >= 133) {
			byte[] f = frame.toByteArray();
			frame.reset();
			int crc = 0;
			for (int i = 3; i < 131; i++) {
				crc = ((crc << 8) ^ OtaHelper.crc16_table[((crc >> 8) ^ f[i]) & 0xFF]) & 0xFFFF;
			}
			boolean ok = f[0] == 1 && (f[1] & 0xFF) == (block & 0xFF) && (f[2] & 0xFF) == 255 - (block & 0xFF)
					&& (f[131] & 0xFF) == crc >> 8 && (f[132] & 0xFF) == (crc & 0xFF);
			if (ok) {
				image.write(f, 3, 128);
				block++;
			}
			l.notifyApp(new byte[]{(byte) (ok ? 0x06 : 0x15)});
		}
	}

	private static final long BASE = Date2000();

	private static long Date2000() {
		Calendar c = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		c.clear();
		c.set(2000, Calendar.JANUARY, 1);
		return c.getTimeInMillis();
	}

	/** Seconds from 2000-01-01 00:00 to the wall-clock time "yyyy-MM-dd HH:mm", the watch's clock. */
	private static long seconds(String when) {
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US);
		f.setTimeZone(TimeZone.getTimeZone("UTC"));
		try {
			return (f.parse(when).getTime() - BASE) / 1000;
		} catch (ParseException e) {
			throw new IllegalArgumentException(when);
		}
	}

	private static void putInt(byte[] b, int o, long v) {
		b[o] = (byte) (v >> 24);
		b[o + 1] = (byte) (v >> 16);
		b[o + 2] = (byte) (v >> 8);
		b[o + 3] = (byte) v;
	}
}
