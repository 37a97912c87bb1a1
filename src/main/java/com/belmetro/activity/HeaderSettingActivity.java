/*
 * Lets the user take a photo or pick one from the gallery, then compresses it, makes it round and
 * writes it to a local file named after the account. The same path is recorded in the database and
 * in the application state. The file is then uploaded to the cloud. Only after the upload succeeds
 * is its download URL fetched and stored in the cloud user profile. The local path is returned to
 * the caller as header_url right away, without waiting for the upload.
 */
package com.belmetro.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import com.bradalin.cloudservice.AC;
import com.bradalin.service.ACObject;
import com.bradalin.cloudservice.PayloadCallback;
import com.bradalin.cloudservice.VoidCallback;
import com.bradalin.service.ACACL;
import com.bradalin.service.ACException;
import com.bradalin.service.ACFileInfo;
import com.belmetro.MyApplication;
import com.belmetro.ablecloud.Config;
import com.belmetro.db.SmaDao;
import com.belmetro.unit.FileHelper;
import com.belmetro.utils.ImageHelper;
import com.belmetro.watch.R;
import com.brinomex.utils.L;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 设置头像: 拍照或从相册选择, 保存为本地圆形头像并上传到云端 (Config.header_dir/账号.jpg)
 */
public class HeaderSettingActivity extends Activity implements View.OnClickListener {
	/**
	 * These request codes tell onActivityResult whether the result came from the camera or from
	 * the gallery.
	 */
	private static final int REQUEST_CAMERA = 1, REQUEST_ALBUM = 2;
	private MyApplication application;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.header_setting_layout);
		application = (MyApplication) getApplication();
		findViewById(R.id.take_photo).setOnClickListener(this);
		findViewById(R.id.photo).setOnClickListener(this);
		findViewById(R.id.cancel).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.take_photo:
			startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_CAMERA);
			break;
		case R.id.photo:
			Intent album = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			album.setType("image/*");
			startActivityForResult(album, REQUEST_ALBUM);
			break;
		case R.id.cancel:
			finish();
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled or empty result leaves this screen open, so the user can try again.
		if (resultCode != RESULT_OK || data == null) {
			return;
		}
		Bitmap photo = null;
		try {
			if (requestCode == REQUEST_CAMERA) {
				// 未指定输出文件时, 相机在 "data" 里返回缩略图
				photo = (Bitmap) data.getExtras().get("data");
			} else if (requestCode == REQUEST_ALBUM) {
				// Loads the full gallery image. If loading throws IOException, photo stays null
				// and the method returns without any message to the user.
				photo = MediaStore.Images.Media.getBitmap(getContentResolver(), data.getData());
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (photo == null) {
			return;
		}
		String path = saveHeader(ImageHelper.toRoundBitmap(ImageHelper.compressImage(photo)));
		if (path == null) {
			return;
		}
		// The upload runs asynchronously, and the result is set and the activity finished without
		// waiting for it. The success Toast therefore uses the application context, which stays
		// valid after this activity is gone.
		uploadHeader(path);
		Intent intent = new Intent();
		intent.putExtra("header_url", path);
		setResult(RESULT_OK, intent);
		finish();
	}

	/**
	 * 保存到本地, 记录到数据库和配置里, 返回文件路径
	 */
	private String saveHeader(Bitmap bitmap) {
		String userAccount = application.getAccount();
		// Each save uses the same file name for an account, so a new avatar replaces the previous
		// one at that path.
		String path = FileHelper.createFile(this, FileHelper.FileType.Image, userAccount + ".jpg");
		try {
			FileOutputStream out = new FileOutputStream(new File(path));
			// The bitmap is encoded as PNG, which is lossless, so the quality value of 100 has no
			// effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.flush();
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
		// The database and the application state are updated only after the file has been written.
		// If writing fails, the method returns null before reaching this line.
		new SmaDao(this).updateHeaderIcon(path, userAccount);
		application.editHeaderIcon_url(path);
		return path;
	}

	private void uploadHeader(String path) {
		ACACL acl = new ACACL();
		acl.setPublicReadAccess(true);
		acl.setPublicWriteAccess(true);
		// The cloud file name is the account plus .jpg, the same name as the local file, placed
		// under Config.header_dir.
		final ACFileInfo fileInfo = new ACFileInfo(Config.header_dir, application.getAccount() + ".jpg");
		fileInfo.setACL(acl);
		fileInfo.setFile(path);
		AC.fileMgr().uploadFile(fileInfo, null, new VoidCallback() {
			@Override
			public void success() {
				Toast.makeText(getApplicationContext(), R.string.header_icon_okay, Toast.LENGTH_SHORT).show();
				// The download URL is requested only after the upload has succeeded, because the
				// file must exist in the cloud first.
				publishHeaderUrl(fileInfo);
			}

			@Override
			public void error(ACException e) {
				// A failed upload is only logged. The local avatar and the returned header_url
				// stay in place, but the profile URL is not updated.
				L.e("upload header error, errorcode = " + e.getErrorCode());
			}
		});
	}

	/**
	 * 头像的下载地址写入云端资料 (header_icon_url), 排行榜 (RankActivity) 从这里取头像
	 */
	private void publishHeaderUrl(ACFileInfo fileInfo) {
		AC.fileMgr().getDownloadUrl(fileInfo, 0, new PayloadCallback<String>() {
			@Override
			public void success(String url) {
				// Only the header_icon_url key is placed in the profile object sent to
				// setUserProfile.
				ACObject profile = new ACObject();
				profile.put("header_icon_url", url);
				AC.accountMgr().setUserProfile(profile, new VoidCallback() {
					@Override
					public void success() {
					}

					@Override
					public void error(ACException e) {
						L.e("header url not saved, errorcode = " + e.getErrorCode());
					}
				});
			}

			@Override
			public void error(ACException e) {
				L.e("no header url, errorcode = " + e.getErrorCode());
			}
		});
	}
}
