package com.mining.app.zxing.decoding;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.galvovex.fbncoursierapp.R;
import com.galvovex.fbncoursierapp.view.activity.CaptureActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.mining.app.zxing.camera.CameraManager;

import java.util.EnumMap;
import java.util.Map;
import java.util.Vector;

/**
 * Stand-in for the outside library com.mining.app.zxing: runs CaptureActivity's scan. It asks the camera for one
 * preview frame at a time and has a decode thread read it with zxing core; back on the main thread it hands a
 * result to CaptureActivity.handleDecode (with no bitmap) or asks for the next frame.
 */
public final class CaptureActivityHandler extends Handler {

	private final CaptureActivity activity;
	private final HandlerThread decodeThread;
	private final Handler decodeHandler;

	public CaptureActivityHandler(CaptureActivity activity, Vector<BarcodeFormat> decodeFormats, String characterSet) {
		super(Looper.getMainLooper());
		this.activity = activity;
		Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
		if (decodeFormats != null) {
			hints.put(DecodeHintType.POSSIBLE_FORMATS, decodeFormats);
		}
		if (characterSet != null) {
			hints.put(DecodeHintType.CHARACTER_SET, characterSet);
		}
		decodeThread = new HandlerThread("decode");
		decodeThread.start();
		decodeHandler = new DecodeHandler(decodeThread.getLooper(), this, hints);
		CameraManager.get().requestPreviewFrame(decodeHandler, R.id.decode);
		activity.drawViewfinder();
	}

	@Override
	public void handleMessage(Message message) {
		if (message.what == R.id.decode_succeeded) {
			activity.handleDecode((Result) message.obj, null);
		} else if (message.what == R.id.decode_failed) {
			CameraManager.get().requestPreviewFrame(decodeHandler, R.id.decode);
		}
	}

	/**
	 * Does not stop the camera preview, unlike ZXing's handler; HandlerThread.quit drops any frame
	 * message still queued, and the removals clear results already posted.
	 */
	public void quitSynchronously() {
		decodeThread.quit();
		try {
			decodeThread.join();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		removeMessages(R.id.decode_succeeded);
		removeMessages(R.id.decode_failed);
	}

	/** Decodes the NV21 frames (arg1 = width, arg2 = height) on the decode thread. */
	private static final class DecodeHandler extends Handler {

		private final Handler resultHandler;
		private final MultiFormatReader reader = new MultiFormatReader();

		DecodeHandler(Looper looper, Handler resultHandler, Map<DecodeHintType, Object> hints) {
			super(looper);
			this.resultHandler = resultHandler;
			reader.setHints(hints);
		}

		@Override
		public void handleMessage(Message message) {
			byte[] data = (byte[]) message.obj;
			int width = message.arg1;
			int height = message.arg2;
			// Reads the whole frame, unlike ZXing's DecodeHandler, which crops it to the
			// viewfinder's framing rectangle through CameraManager.buildLuminanceSource, so a code
			// outside the viewfinder is found here too.
			PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
			try {
				Result result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
				resultHandler.obtainMessage(R.id.decode_succeeded, result).sendToTarget();
			} catch (ReaderException e) {
				resultHandler.obtainMessage(R.id.decode_failed).sendToTarget();
			} finally {
				reader.reset();
			}
		}
	}
}
