// Stand-in for the camera device: the frames the camera would deliver. A run hands it the picture the camera
// sees (show(Bitmap)); each preview frame request of CameraManager is answered with that picture.
package com.sydanix.mobilehrp.widget.zxing.camera;

import android.graphics.Bitmap;
import android.os.Handler;

public final class FrameSource {

	private static Bitmap sFrame;
	private static Handler sHandler;
	private static int sMessage;

	private FrameSource() {
	}

	/** 镜头前换上一幅画面；有等待中的取帧请求时立即交付 */
	public static synchronized void show(Bitmap frame) {
		sFrame = frame;
		deliver();
	}

	/** 取下一帧（一次性）：有画面时立即交付，否则等下一次 show */
	static synchronized void requestFrame(Handler handler, int message) {
		sHandler = handler;
		sMessage = message;
		deliver();
	}

	static synchronized void cancel() {
		sHandler = null;
	}

	private static void deliver() {
		if (sFrame != null && sHandler != null) {
			sHandler.obtainMessage(sMessage, sFrame).sendToTarget();
			sHandler = null;
		}
	}
}
