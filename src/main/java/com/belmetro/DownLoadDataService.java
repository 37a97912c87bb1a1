/*
 * Started service that pulls the logged-in account's cloud data onto the device. onStartCommand
 * fires the friend lookup, the avatar download and five DownloadDataManager downloads, all
 * asynchronous, and does nothing when the account is null or empty. The friend result is written
 * into MyApplication. The avatar goes through a Volley ImageLoader whose cache hook compresses,
 * rounds and saves the image, then records its path in SmaDao and MyApplication.
 */
package com.belmetro;

import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.IBinder;

import com.bradalin.cloudservice.AC;
import com.bradalin.cloudservice.PayloadCallback;
import com.bradalin.service.ACException;
import com.bradalin.service.ACFileInfo;
import com.bradalin.service.ACMsg;
import com.bradalin.service.ACObject;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.brinomex.utils.L;
import com.belmetro.ablecloud.Config;
import com.belmetro.ablecloud.DownloadDataManager;
import com.belmetro.ablecloud.SendMsgManager;
import com.belmetro.db.SmaDao;
import com.belmetro.unit.FileHelper;
import com.belmetro.utils.ImageHelper;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class DownLoadDataService extends Service {
	private DownloadDataManager mDownloadManager;
	private SendMsgManager mSendMsgManager;
	private MyApplication application;
	private RequestQueue mRequestQueue;

	@Override
	public IBinder onBind(Intent intent) {
		// Returns null, so the service can only be started, never bound.
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Created once per service instance and reused by every avatar download.
		mRequestQueue = Volley.newRequestQueue(getApplicationContext());
		application = (MyApplication) getApplication();
		mSendMsgManager = SendMsgManager.getSendSerivceIntance();
	}

	/**
	 * 从服务器下载当前账号的数据
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		final String account = application.getAccount();
		if (account != null
				&& !"".equals(account)) {
			getFriends(account);
			getHeaderIcon(account);
			// A new manager is built on every start command, so each start downloads all five data
			// sets again.
			mDownloadManager = new DownloadDataManager(account, this);
			mDownloadManager.downloadSport();
			mDownloadManager.downloadSleep();
			mDownloadManager.downloadClock();
			mDownloadManager.downloadRate();
			mDownloadManager.downloadSma();
		}

		return super.onStartCommand(intent, flags, startId);
	}

	private void getFriends(final String account) {
		ACMsg fmsg = new ACMsg();
		fmsg.setName("scanFriendInfo");
		fmsg.put("uAccount", account);
		mSendMsgManager.sendMsg(fmsg, new PayloadCallback<ACMsg>() {

			public void success(ACMsg output) {
				// Only a non-null "friend" object updates the application; without one, earlier
				// values stay unchanged.
				ACObject myFriend = output.get("friend");
				if (myFriend != null) {
					application.editFriendAccount(myFriend
							.getString("friend_account"));
					application.editFriendName(myFriend.getString("friendName"));
				}

			}

			public void error(ACException exception) {
			}
		});
	}

	private void getHeaderIcon(final String userAccount) {
		// Requests the download URL for "<account>.jpg" in Config.header_dir; for example, account
		// abc gives abc.jpg.
		AC.fileMgr().getDownloadUrl(
				new ACFileInfo(Config.header_dir, userAccount + ".jpg"), 0,
				new PayloadCallback<String>() {

					public void success(String url) {
						L.v(url);
						ImageLoader image_loader = new ImageLoader(
								mRequestQueue, new ImageLoader.ImageCache() {

									// Volley calls putBitmap after fetching, so this is where the
									// image is processed and saved. Because getBitmap returns
									// null, every request goes to the network.
									public void putBitmap(String url, Bitmap bitmap) {
										bitmap = ImageHelper
												.compressImage(bitmap);
										bitmap = ImageHelper
												.toRoundBitmap(bitmap);
										saveMyBitmap(bitmap, userAccount);

									}

									public Bitmap getBitmap(String key) {
										return null;
									}
								});
						// Results are handled in putBitmap, so both listener callbacks are empty.
						image_loader.get(url, new ImageLoader.ImageListener() {
							
							public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
								
							}
							
							public void onErrorResponse(VolleyError error) {
								
							}
						});

					}

					public void error(ACException exception) {
					}
				});

	}

	/**
	 * Deletes any existing file at the path, then writes the bitmap. The database and application
	 * record the path right after compress, before the stream is flushed and closed; if the file
	 * cannot be opened, nothing is recorded.
	 */
	private void saveMyBitmap(Bitmap mBitmap, String userAccount) {
		String url = FileHelper.createFile(this, FileHelper.FileType.Image,
				userAccount + ".jpg");
		File f = new File(url);
		if (f.exists()) {
			f.delete();
		}
		FileOutputStream fOut = null;
		try {
			fOut = new FileOutputStream(f);
			mBitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
			SmaDao dao = new SmaDao(this);
			dao.updateHeaderIcon(url, userAccount);
			application.editHeaderIcon_url(url);
			fOut.flush();
			fOut.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
