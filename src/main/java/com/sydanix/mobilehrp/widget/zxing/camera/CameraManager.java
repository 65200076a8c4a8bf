/*
 * Process-wide holder of the back camera. It opens the camera onto a preview surface, works out
 * how far the preview must turn to match the display, hands single preview frames to a Handler,
 * and maps the on-screen scan frame onto those frames for zxing. The required order is init, get,
 * openDriver, startPreview, then requestPreviewFrame; stopPreview and closeDriver undo these steps
 * and may be called repeatedly. The scan frame is cached and rebuilt only after setHalf.
 */
package com.sydanix.mobilehrp.widget.zxing.camera;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;
import android.view.WindowManager;

import com.google.zxing.PlanarYUVLuminanceSource;

import java.io.IOException;
import java.util.List;

/**
 * 相机管理：打开/关闭后置相机并在 SurfaceHolder 上预览、取预览帧、缩放、闪光灯与扫描框大小。
 */
public final class CameraManager {

	/**
	 * Stays set until destroy, so init ignores any later context while it exists.
	 */
	private static CameraManager cameraManager;

	private final Context context;
	private Camera camera;
	private Camera.Size previewSize;
	/** 预览画面顺时针转过这么多度才与屏幕一致 */
	private int orientation;
	/**
	 * Prevents double start or stop calls, and limits frame requests to times when preview is
	 * running.
	 */
	private boolean previewing;
	/**
	 * When true, the frame is centred within the top half of the screen height.
	 */
	private boolean half;
	/**
	 * Screen size behind the cached frame; getFramingRect sets it, and buildLuminanceSource calls
	 * getFramingRect before dividing by it.
	 */
	private Point screen;
	private Rect framingRect;
	/**
	 * Target of the single pending frame request; cleared after delivery or by stopPreview, so
	 * each request yields at most one message.
	 */
	private Handler previewHandler;
	private int previewMessage;

	/** 一次性预览回调：把这一帧（NV21）交给等待中的 handler，arg1/arg2 为帧宽高 */
	private final Camera.PreviewCallback previewCallback = new Camera.PreviewCallback() {
		@Override
		public void onPreviewFrame(byte[] data, Camera camera) {
			// The check matters because stopPreview may have cleared the handler after the frame
			// was already queued.
			if (previewHandler != null) {
				previewHandler.obtainMessage(previewMessage, previewSize.width, previewSize.height, data).sendToTarget();
				previewHandler = null;
			}
		}
	};

	private CameraManager(Context context) {
		this.context = context;
	}

	public static void init(Context context) {
		if (cameraManager == null) {
			cameraManager = new CameraManager(context);
		}
	}

	public static CameraManager get() {
		return cameraManager;
	}

	/** 打开后置相机（已打开则沿用），预览显示在 holder 上 */
	public void openDriver(SurfaceHolder holder) throws IOException {
		if (camera == null) {
			Camera.CameraInfo info = new Camera.CameraInfo();
			// The loop exits right after opening the first back-facing camera, so info still holds
			// that camera's data afterwards.
			for (int id = 0; id < Camera.getNumberOfCameras() && camera == null; id++) {
				Camera.getCameraInfo(id, info);
				if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
					camera = Camera.open(id);
				}
			}
			if (camera == null) {
				throw new IOException("没有后置相机");
			}
			// Surface.ROTATION_0..270 为 0..3
			int rotation = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation();
			// Adding 360 keeps the result non-negative. Example: sensor orientation 90 at rotation
			// 0 gives 90; at rotation 1 (90 degrees) it gives (90 - 90 + 360) % 360 = 0.
			orientation = (info.orientation - rotation * 90 + 360) % 360;
			camera.setDisplayOrientation(orientation);
			// Read once at open; every delivered frame reports this width and height.
			previewSize = camera.getParameters().getPreviewSize();
		}
		// Runs on every call, so a camera that is already open is rebound to the given holder.
		camera.setPreviewDisplay(holder);
	}

	public void closeDriver() {
		if (camera != null) {
			// Stopping first also drops any pending frame handler before release.
			stopPreview();
			camera.release();
			camera = null;
		}
	}

	/** 释放相机管理，下次使用需重新 init */
	public void destroy() {
		closeDriver();
		cameraManager = null;
	}

	public void startPreview() {
		if (camera != null && !previewing) {
			camera.startPreview();
			previewing = true;
		}
	}

	public void stopPreview() {
		previewHandler = null;
		if (camera != null && previewing) {
			// Removes the one-shot callback so no frame arrives after the stop.
			camera.setOneShotPreviewCallback(null);
			camera.stopPreview();
			previewing = false;
		}
	}

	/** 请求一帧预览画面，取到后以 message 发给 handler：obj 为 NV21 数据，arg1/arg2 为宽高 */
	public void requestPreviewFrame(Handler handler, int message) {
		if (camera != null && previewing) {
			previewHandler = handler;
			previewMessage = message;
			// One-shot, so the decoder must call again for each new frame.
			camera.setOneShotPreviewCallback(previewCallback);
		}
	}

	/** 扫描框：屏幕宽度的 3/4 的正方形，居中；半屏扫描时放在上半部分中间 */
	public Rect getFramingRect() {
		if (framingRect == null) {
			DisplayMetrics dm = context.getResources().getDisplayMetrics();
			// Example: a 1080 x 1920 screen with half false gives size 810, left 135 and top 555,
			// so the rect is (135, 555, 945, 1365); with half true screen.y is 960 and top becomes
			// 75.
			screen = new Point(dm.widthPixels, half ? dm.heightPixels / 2 : dm.heightPixels);
			int size = screen.x * 3 / 4;
			int left = (screen.x - size) / 2;
			int top = (screen.y - size) / 2;
			framingRect = new Rect(left, top, left + size, top + size);
		}
		return framingRect;
	}

	/** 预览帧转成屏幕上的方向后，取扫描框内的亮度 */
	public PlanarYUVLuminanceSource buildLuminanceSource(byte[] data, int width, int height) {
		// Each pass turns the luma plane 90 degrees clockwise and swaps width and height;
		// orientation 90 makes one pass and 270 makes three. Only the first width*height bytes,
		// the Y plane, are carried over.
		for (int turn = 0; turn < orientation / 90; turn++) {
			byte[] rotated = new byte[width * height];
			for (int y = 0; y < height; y++) {
				for (int x = 0; x < width; x++) {
					rotated[x * height + height - 1 - y] = data[y * width + x];
				}
			}
			data = rotated;
			int w = width;
			width = height;
			height = w;
		}
		Rect rect = getFramingRect();
		// Scales screen coordinates to frame pixels, e.g. left 135 on a 1080-wide screen with a
		// 720-wide turned frame gives 135 * 720 / 1080 = 90.
		int left = rect.left * width / screen.x;
		int top = rect.top * height / screen.y;
		// The final false asks zxing not to mirror the crop horizontally.
		return new PlanarYUVLuminanceSource(data, width, height, left, top,
				rect.right * width / screen.x - left, rect.bottom * height / screen.y - top, false);
	}

	public void setHalf(boolean half) {
		this.half = half;
		// Cleared so the next getFramingRect recomputes with the new height.
		framingRect = null;
	}

	public int getMaxZoom() {
		// Returns 0 when there is no camera or zoom is unsupported.
		return camera != null && camera.getParameters().isZoomSupported() ? camera.getParameters().getMaxZoom() : 0;
	}

	public int getZoom() {
		return camera != null ? camera.getParameters().getZoom() : 0;
	}

	public void zoomChange(int zoom) {
		if (camera != null) {
			Camera.Parameters parameters = camera.getParameters();
			if (parameters.isZoomSupported()) {
				// Clamps the request into 0..max, e.g. 50 with a maximum of 30 becomes 30, and -5
				// becomes 0.
				parameters.setZoom(Math.max(0, Math.min(parameters.getMaxZoom(), zoom)));
				camera.setParameters(parameters);
			}
		}
	}

	public void openLight() {
		setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
	}

	public void offLight() {
		setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
	}

	private void setFlashMode(String mode) {
		if (camera != null) {
			Camera.Parameters parameters = camera.getParameters();
			List<String> modes = parameters.getSupportedFlashModes();
			// A null list or an unsupported mode leaves the flash unchanged without error.
			if (modes != null && modes.contains(mode)) {
				parameters.setFlashMode(mode);
				camera.setParameters(parameters);
			}
		}
	}
}
