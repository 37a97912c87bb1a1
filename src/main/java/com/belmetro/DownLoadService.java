/*
 * On each start, pulls the logged-in account's cloud data down to the phone: its round header
 * icon, the sport, sleep, clock and sma records, and the bound friend. Nothing runs when the
 * application holds no account or an empty one. The icon arrives through two chained callbacks: a
 * download URL is fetched, then the file bytes, which are decoded, compressed, rounded and written
 * to local storage. The local path is then recorded in SmaDao and in the application. The friend
 * query writes its result only into the application, and errors in either chain are dropped or
 * printed.
 */
package com.belmetro;

import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.IBinder;

import com.bradalin.cloudservice.AC;
import com.bradalin.cloudservice.PayloadCallback;
import com.bradalin.service.ACException;
import com.bradalin.service.ACFileInfo;
import com.bradalin.service.ACMsg;
import com.bradalin.service.ACObject;
import com.belmetro.ablecloud.Config;
import com.belmetro.ablecloud.SendMsgManager;
import com.belmetro.ablecloud.SyncData;
import com.belmetro.db.SmaDao;
import com.belmetro.unit.FileHelper;
import com.belmetro.utils.ImageHelper;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class DownLoadService extends Service {

	private MyApplication application;
	private SyncData sync;
	private SendMsgManager manager;

	@Override
	public IBinder onBind(Intent intent) {
		// Returns null, so the service can only be started, never bound; all work happens in
		// onStart.
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		// Read on every start rather than once in onCreate, so each start syncs whichever account
		// is current.
		application = (MyApplication) getApplication();
		manager = SendMsgManager.getSendSerivceIntance();
		String account = application.getAccount();
		if (account != null && !"".equals(account)) {
			getHeaderIcon(account);
			sync = new SyncData(account, this);
			sync.sync_sport_down();
			sync.sync_sleep_down();
			sync.sync_clock_down();
			sync.sync_sma_down();
			getFriends(account);
		}
	}

	private void getFriends(final String account) {
		ACMsg fmsg = new ACMsg();
		fmsg.setName("scanFriendInfo");
		fmsg.put("uAccount", account);
		manager.sendMsg(fmsg, new PayloadCallback<ACMsg>() {
			@Override
			public void success(ACMsg msg) {
				ACObject myFriend = msg.get("friend");
				// Without a "friend" object in the reply, the stored friend account and name are
				// left as they were.
				if (myFriend != null) {
					application.editFriendAccount(
							myFriend.getString("friend_account")
							);
					
					application.editFriendName(
							myFriend.getString("friendName")
							);
				}
			}

			@Override
			public void error(ACException e) {
			}
		});
	}

	private void getHeaderIcon(final String userAccount) {
		// Two-step fetch: the first callback receives a download URL for "<account>.jpg" in the
		// header directory, and only then are the bytes requested from that URL.
		AC.fileMgr().getDownloadUrl(
				new ACFileInfo(Config.header_dir, userAccount + ".jpg"), 0,
				new PayloadCallback<String>() {
					@Override
					public void success(String response) {
						AC.fileMgr().downloadFile(response, null,
								new PayloadCallback<byte[]>() {
									@Override
									public void success(byte[] response) {
										int length = response.length;
										// A zero-length download is skipped, so no empty image
										// replaces the saved one.
										if (length > 0) {
											Bitmap bmp = BitmapFactory
													.decodeByteArray(response,
															0, length);
											bmp = ImageHelper
													.toRoundBitmap(ImageHelper
															.compressImage(bmp));
											saveMyBitmap(bmp, userAccount);
										}
									}

									@Override
									public void error(ACException e) {
										System.out
												.println("---downloadFile---下载图片--+"
														+ e.toString());
									}
								});
					}

					@Override
					public void error(ACException exception) {
					}
				});
	}

	private void saveMyBitmap(Bitmap mBitmap, String userAccount) {

		String path = FileHelper.createFile(this, FileHelper.FileType.Image,
				userAccount + ".jpg");
		File f = new File(path);
		// Any earlier icon file is removed first, so the new stream starts from an empty file.
		if (f.exists()) {
			f.delete();
		}
		FileOutputStream fOut = null;
		try {
			fOut = new FileOutputStream(f);

			// Written as PNG despite the .jpg name; PNG is lossless, so the quality value 100 has
			// no effect.
			mBitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
			SmaDao dao = new SmaDao(this);
			// The path is stored both in the database row for the account and in the application,
			// so later reads can load the icon from disk.
			dao.updateHeaderIcon(path, userAccount);
			application.editHeaderIcon_url(path);
			fOut.flush();
			fOut.close();

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

}
