package com.sydanix.mobilehrp.widget.zxing.camera;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;

import java.io.IOException;

/**
 * 相机管理：打开/关闭相机、取预览帧、缩放、闪光灯与扫描框大小。帧来自 FrameSource。
 */
public final class CameraManager {

	private static final int MAX_ZOOM = 10;

	private static CameraManager cameraManager;

	private final Context context;
	private boolean opened;
	private boolean previewing;
	private boolean half;
	private int zoom;
	private Rect framingRect;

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

	public void openDriver(SurfaceHolder holder) throws IOException {
		opened = true;
	}

	public void closeDriver() {
		stopPreview();
		opened = false;
	}

	/** 释放相机管理，下次使用需重新 init */
	public void destroy() {
		closeDriver();
		cameraManager = null;
	}

	public void startPreview() {
		if (opened) {
			previewing = true;
		}
	}

	public void stopPreview() {
		previewing = false;
		FrameSource.cancel();
	}

	/** 请求一帧预览画面，取到后以 message 发给 handler，obj 为 Bitmap */
	public void requestPreviewFrame(Handler handler, int message) {
		if (opened && previewing) {
			FrameSource.requestFrame(handler, message);
		}
	}

	/** 扫描框：屏幕宽度的 3/4 的正方形，居中；半屏扫描时放在上半部分中间 */
	public Rect getFramingRect() {
		if (framingRect == null) {
			DisplayMetrics dm = context.getResources().getDisplayMetrics();
			Point screen = new Point(dm.widthPixels, half ? dm.heightPixels / 2 : dm.heightPixels);
			int size = screen.x * 3 / 4;
			int left = (screen.x - size) / 2;
			int top = (screen.y - size) / 2;
			framingRect = new Rect(left, top, left + size, top + size);
		}
		return framingRect;
	}

	public void setHalf(boolean half) {
		this.half = half;
		framingRect = null;
	}

	public int getMaxZoom() {
		return MAX_ZOOM;
	}

	public int getZoom() {
		return zoom;
	}

	public void zoomChange(int zoom) {
		this.zoom = Math.max(0, Math.min(MAX_ZOOM, zoom));
	}

	public void openLight() {
	}

	public void offLight() {
	}
}
