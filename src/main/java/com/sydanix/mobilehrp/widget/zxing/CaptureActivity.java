/*
 * Runs a full-screen barcode scan and returns the decoded text to the caller. The preview
 * surface's lifecycle decides when the shared CameraManager opens the back camera, and the camera
 * opens only once the activity is resumed and the surface exists, whichever comes last. A
 * CaptureActivityHandler then pulls frames and calls handleDecode and drawViewfinder on this
 * activity by reflection. onPause stops the handler before closing the camera, and an
 * InactivityTimer closes the page once its delay runs out.
 */
package com.sydanix.mobilehrp.widget.zxing;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.Toast;

import com.google.zxing.Result;
import com.sydanix.mobilehrp.R;
import com.sydanix.mobilehrp.widget.zxing.camera.CameraManager;
import com.sydanix.mobilehrp.widget.zxing.decoding.CaptureActivityHandler;
import com.sydanix.mobilehrp.widget.zxing.decoding.InactivityTimer;
import com.sydanix.mobilehrp.widget.zxing.view.ViewfinderView;

import java.io.IOException;

/**
 * 扫一扫：识别成功后以结果码 1 返回，extra "result" 为识别出的文字
 */
public class CaptureActivity extends Activity implements SurfaceHolder.Callback {

	public static final int RESULT_CODE_SCAN = 1;

	/**
	 * Created after the camera opens; its constructor starts preview and asks for the first frame.
	 * It is set to null in onPause so the next initCamera builds a fresh one.
	 */
	private CaptureActivityHandler handler;
	private ViewfinderView viewfinderView;
	/**
	 * True between surfaceCreated and surfaceDestroyed, so onResume can open the camera at once
	 * when the surface outlived a pause.
	 */
	private boolean hasSurface;
	private InactivityTimer inactivityTimer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_capture);
		CameraManager.init(getApplication());
		viewfinderView = (ViewfinderView) findViewById(R.id.viewfinder_view);
		hasSurface = false;
		// The timer arms itself in its constructor, so the countdown starts here.
		inactivityTimer = new InactivityTimer(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		SurfaceView surfaceView = (SurfaceView) findViewById(R.id.preview_view);
		SurfaceHolder surfaceHolder = surfaceView.getHolder();
		if (hasSurface) {
			initCamera(surfaceHolder);
		} else {
			// 等待 surfaceCreated() 再打开相机
			surfaceHolder.addCallback(this);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (handler != null) {
			// Decoding and preview stop before the camera is released, so no queued frame or retry
			// message reaches a closed camera.
			handler.quitSynchronously();
			handler = null;
		}
		CameraManager.get().closeDriver();
	}

	@Override
	protected void onDestroy() {
		inactivityTimer.shutdown();
		super.onDestroy();
	}

	private void initCamera(SurfaceHolder surfaceHolder) {
		try {
			CameraManager.get().openDriver(surfaceHolder);
		} catch (IOException ioe) {
			// On failure no handler is created, so no frames are requested on this pass.
			return;
		}
		if (handler == null) {
			// Null formats and null character set mean all barcode formats and no fixed charset.
			handler = new CaptureActivityHandler(this, null, null, 0);
		}
	}

	/**
	 * 识别成功
	 */
	public void handleDecode(Result result, Bitmap barcode) {
		inactivityTimer.onActivity();
		String resultString = result.getText();
		// An empty text shows a toast and finishes without setResult, so the caller receives the
		// default canceled result.
		if (TextUtils.isEmpty(resultString)) {
			Toast.makeText(CaptureActivity.this, "扫描失败", Toast.LENGTH_SHORT).show();
		} else {
			Intent resultIntent = new Intent();
			resultIntent.putExtra("result", resultString);
			setResult(RESULT_CODE_SCAN, resultIntent);
		}
		// Finishes on both paths; onPause then tears down the handler and closes the camera.
		finish();
	}

	public void drawViewfinder() {
		viewfinderView.drawViewfinder();
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// Guards against a repeated callback opening the camera twice.
		if (!hasSurface) {
			hasSurface = true;
			initCamera(holder);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Cleared so the next onResume waits for surfaceCreated instead of binding to a dead
		// surface.
		hasSurface = false;
	}
}
