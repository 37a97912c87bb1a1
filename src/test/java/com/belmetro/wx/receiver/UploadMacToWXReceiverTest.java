/*
 * Broadcasts UploadMacToWXReceiver's action for a bonded watch whose address and type are stored
 * in MyApplication. It then checks three effects: the wx_attention toast, a device authorized in
 * LocalWeChat under the address without colons, and the address recorded in LocalCloud. The second
 * half repeats the broadcast for the same watch.
 */
package com.belmetro.wx.receiver;

import static org.junit.Assert.*;

import android.content.Intent;
import android.os.AsyncTask;

import com.belmetro.Phone;
import com.belmetro.MyApplication;
import com.belmetro.watch.R;
import com.bradalin.cloudservice.LocalCloud;
import com.bradalin.service.ACMsg;
import com.tencent.weixin.LocalWeChat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.atomic.AtomicBoolean;

@RunWith(RobolectricTestRunner.class)
public class UploadMacToWXReceiverTest {
	/**
	 * Returns the address only if some addAddresToWx message has stored it in LocalCloud.
	 */
	static String recordedInCloud(String address) {
		ACMsg ask = ACMsg.getACMsg("isAddressInWx");
		ask.put("address", address);
		return LocalCloud.handle("mywatch", ask).getACObject("address").getString("address");
	}

	@Test
	public void firstBondRegistersTheWatchWithWeChatAndTheCloudOnce() throws Exception {
		MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
		LocalWeChat.start(app.getString(R.string.wx_api_url));
		// LocalCloud's maps are static, so this clears WeChat addresses and accounts left by
		// earlier tests in the same process.
		LocalCloud.reset();
		app.editBondedDeviceAddress("C0:FF:EE:00:00:07");
		app.editWatchType("SM07");
		app.sendBroadcast(new Intent(UploadMacToWXReceiver.ACTION_UPLOAD_MAC_WX));
		Phone.until(0, app::hasUploadMAC2WX);
		assertEquals(app.getString(R.string.wx_attention), ShadowToast.getTextOfLatestToast());
		// Looked up without colons: C0:FF:EE:00:00:07 becomes C0FFEE000007.
		String device = LocalWeChat.authorizedDevice("C0FFEE000007");
		assertNotNull(device);
		assertEquals("C0:FF:EE:00:00:07", recordedInCloud("C0:FF:EE:00:00:07"));

		// a second bond of the same watch: the cloud has it, WeChat is not asked again
		app.editHasUploadMAC2WX(false);
		app.sendBroadcast(new Intent(UploadMacToWXReceiver.ACTION_UPLOAD_MAC_WX));
		ShadowLooper.idleMainLooper(); // the receiver and the cloud's answer
		// SERIAL_EXECUTOR runs one task at a time in submission order, so the marker runs only
		// after earlier AsyncTasks have finished their background work.
		AtomicBoolean drained = new AtomicBoolean();
		AsyncTask.SERIAL_EXECUTOR.execute(() -> drained.set(true)); // after any task the receiver started
		Phone.until(0, drained::get);
		ShadowLooper.idleMainLooper(); // its result
		assertFalse(app.hasUploadMAC2WX());
		assertEquals(device, LocalWeChat.authorizedDevice("C0FFEE000007"));
	}
}
