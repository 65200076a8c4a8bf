/*
 * Drives the scan loop on the main thread. Each cycle requests one preview frame, decodes the
 * framed luminance with a MultiFormatReader, and either hands the result to the owning page or
 * schedules another frame after a short delay. The page's handleDecode and drawViewfinder are
 * found by reflection, so any Activity with those public methods can host the loop. The running
 * flag stops decoding once a result is delivered or cancel is called, and a restart_preview
 * message sets it again.
 */
package com.sydanix.mobilehrp.widget.zxing.decoding;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.sydanix.mobilehrp.R;
import com.sydanix.mobilehrp.widget.zxing.camera.CameraManager;

import java.util.Hashtable;
import java.util.Vector;

/**
 * 扫码流程：取预览帧 -> 用 zxing 解码扫描框内的亮度 -> 成功交给页面的 handleDecode(Result, Bitmap)，失败稍后再取一帧。
 * 页面（CaptureActivity，或网页的半屏扫码）需有 handleDecode(Result, Bitmap) 与 drawViewfinder()。
 */
public final class CaptureActivityHandler extends Handler {

	/**
	 * Delay in milliseconds before the next frame after a failed decode.
	 */
	private static final long RETRY_DELAY = 300;

	private final Activity activity;
	private final MultiFormatReader multiFormatReader = new MultiFormatReader();
	/**
	 * False after a delivered result or cancel, so decode messages that still arrive are ignored.
	 */
	private boolean running = true;

	/**
	 * @param decodeFormats 要识别的码制，null 为全部
	 * @param characterSet  字符集，null 为自动
	 * @param type          0 扫码页，1 网页半屏扫码
	 */
	public CaptureActivityHandler(Activity activity, Vector<BarcodeFormat> decodeFormats, String characterSet, int type) {
		// Bound to the main looper, so decoding and the page callbacks run on the UI thread.
		super(Looper.getMainLooper());
		this.activity = activity;
		Hashtable<DecodeHintType, Object> hints = new Hashtable<DecodeHintType, Object>();
		// An empty vector is treated like null, so no format restriction is set.
		if (decodeFormats != null && !decodeFormats.isEmpty()) {
			hints.put(DecodeHintType.POSSIBLE_FORMATS, decodeFormats);
		}
		if (characterSet != null) {
			hints.put(DecodeHintType.CHARACTER_SET, characterSet);
		}
		// Always set, trading decode speed for a more thorough search.
		hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
		multiFormatReader.setHints(hints);
		// CameraManager must already have an open camera; preview starts before the first frame is
		// requested.
		CameraManager.get().startPreview();
		restartPreviewAndDecode();
	}

	@Override
	public void handleMessage(Message message) {
		// Retries come back through here: a failed decode schedules this message after
		// RETRY_DELAY.
		if (message.what == R.id.restart_preview) {
			running = true;
			CameraManager.get().startPreview();
			restartPreviewAndDecode();
		} else if (message.what == R.id.decode && running) {
			// arg1 and arg2 carry the preview width and height set by CameraManager's callback.
			PlanarYUVLuminanceSource source = CameraManager.get().buildLuminanceSource((byte[]) message.obj, message.arg1, message.arg2);
			Result result = decode(source);
			if (result != null) {
				// Set before calling the page, so a frame delivered meanwhile is not decoded a
				// second time.
				running = false;
				Bitmap barcode = Bitmap.createBitmap(source.renderThumbnail(), source.getThumbnailWidth(),
						source.getThumbnailHeight(), Bitmap.Config.ARGB_8888);
				call("handleDecode", new Class<?>[] { Result.class, Bitmap.class }, result, barcode);
			} else {
				sendEmptyMessageDelayed(R.id.restart_preview, RETRY_DELAY);
			}
		}
	}

	private Result decode(PlanarYUVLuminanceSource source) {
		try {
			return multiFormatReader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
		} catch (ReaderException e) {
			return null;
		} finally {
			// Runs on both outcomes, so reader state from one frame does not carry into the next.
			multiFormatReader.reset();
		}
	}

	private void restartPreviewAndDecode() {
		CameraManager.get().requestPreviewFrame(this, R.id.decode);
		// The empty type array matches the no-argument drawViewfinder.
		call("drawViewfinder", new Class<?>[0]);
	}

	/** 停止取帧与解码，结果不再交给页面 */
	public void cancel() {
		running = false;
		// Drops queued messages, so a pending retry cannot restart preview after cancel.
		removeMessages(R.id.decode);
		removeMessages(R.id.restart_preview);
	}

	public void quitSynchronously() {
		cancel();
		// get may return null after destroy.
		if (CameraManager.get() != null) {
			CameraManager.get().stopPreview();
		}
	}

	private void call(String name, Class<?>[] types, Object... args) {
		try {
			activity.getClass().getMethod(name, types).invoke(activity, args);
		} catch (Exception e) {
			// Any lookup or invocation failure, including an exception thrown inside the page
			// method, surfaces as an unchecked exception.
			throw new IllegalStateException(e);
		}
	}
}
