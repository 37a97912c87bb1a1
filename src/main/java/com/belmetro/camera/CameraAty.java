/*
 * Remote-shutter camera screen. It opens the camera once the preview surface exists and releases
 * it when the surface goes away. A picture is taken when the on-screen button is pressed or when
 * the watch's control message arrives through handleMessage. Each JPEG is written to DCIM/Camera
 * and announced to the media scanner. The taking flag blocks a second capture until the first
 * callback has run.
 */
package com.belmetro.camera;

import android.content.Intent;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Toast;

import com.belmetro.BaseActivity;
import com.belmetro.ble.CmdKeyValue;
import com.brinomex.utils.L;
import com.belmetro.watch.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 遥控拍照: 手表进入拍照模式后 (AskAction 57 camera_btyes=1), 手表按键 (ContalActionResult) 或快门按钮拍照,
 * 关闭时通知手表退出拍照模式 (camera_btyes=0).
 */
public class CameraAty extends BaseActivity implements SurfaceHolder.Callback {
	private SurfaceView cameraView;
	private Camera camera;
	/**
	 * This flag is true from takePicture until onPictureTaken; any shutter request in between is
	 * ignored.
	 */
	private boolean taking;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.camera);
		cameraView = (SurfaceView) findViewById(R.id.cameraView);
		cameraView.getHolder().addCallback(this);
		findViewById(R.id.btn_shutter_camera).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_shutter_camera:
			takePicture();
			break;
		}
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		// 手表按键
		case CmdKeyValue.MessageID.contral_msg:
			takePicture();
			break;
		}
		return false;
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		try {
			// The camera is opened here rather than in onCreate because the preview needs a ready
			// surface. If Camera.open fails, camera stays null, and takePicture then does nothing.
			camera = Camera.open();
			camera.setPreviewDisplay(holder);
			camera.startPreview();
		} catch (Exception e) {
			L.e("open camera error: " + e.getMessage());
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Releasing the camera here frees it for other apps. Setting camera to null also stops a
		// late picture callback from restarting the preview.
		if (camera != null) {
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	private void takePicture() {
		if (camera == null || taking) {
			return;
		}
		taking = true;
		// Only the JPEG callback is supplied; the shutter and raw callbacks are null.
		camera.takePicture(null, null, new Camera.PictureCallback() {
			@Override
			public void onPictureTaken(byte[] data, Camera cam) {
				savePicture(data);
				// Preview stops after a capture, so it is restarted here if the camera is still
				// open.
				taking = false;
				if (camera != null) {
					camera.startPreview();
				}
			}
		});
	}

	private void savePicture(byte[] data) {
		File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
		if (!dir.exists()) {
			dir.mkdirs();
		}
		// The name is the current time down to the second, in the form IMG_yyyyMMdd_HHmmss.jpg.
		// Two shots taken within the same second get the same name, and the second shot overwrites
		// the first.
		String name = "IMG_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date()) + ".jpg";
		File file = new File(dir, name);
		try {
			FileOutputStream out = new FileOutputStream(file);
			out.write(data);
			out.close();
			// 通知图库
			sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
			Toast.makeText(this, file.getAbsolutePath(), Toast.LENGTH_SHORT).show();
		} catch (IOException e) {
			L.e("save picture error: " + e.getMessage());
		}
	}

	@Override
	protected void onDestroy() {
		// 通知手表退出拍照模式
		Intent intent = new Intent("AskAction");
		intent.putExtra("action_key", CmdKeyValue.AskAction.camera);
		intent.putExtra("camera_btyes", 0);
		sendBroadcast(intent);
		super.onDestroy();
	}
}
