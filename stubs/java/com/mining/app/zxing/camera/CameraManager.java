package com.mining.app.zxing.camera;

import android.content.Context;
import android.content.res.Configuration;
import android.hardware.Camera;
import android.os.Handler;
import android.view.SurfaceHolder;

import java.io.IOException;

/**
 * Stand-in for the outside library com.mining.app.zxing: opens the back camera, shows its preview on the
 * SurfaceHolder, switches the torch and hands single preview frames (NV21 bytes, arg1 = width, arg2 = height
 * of the preview size) to a Handler.
 */
public final class CameraManager {

	private static CameraManager cameraManager;

	private final Context context;
	private Camera camera;
	private Camera.Size previewSize;
	private Handler previewHandler;
	private int previewMessage;

	private final Camera.PreviewCallback previewCallback = new Camera.PreviewCallback() {
		@Override
		public void onPreviewFrame(byte[] data, Camera camera) {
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

	public void openDriver(SurfaceHolder holder) throws IOException {
		camera = Camera.open();
		if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			camera.setDisplayOrientation(90);
		}
		camera.setPreviewDisplay(holder);
		previewSize = camera.getParameters().getPreviewSize();
		// Starts the preview here; ZXing's openDriver leaves that to startPreview.
		camera.startPreview();
	}

	public void closeDriver() {
		if (camera != null) {
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	public void openFlashlight() {
		setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
	}

	public void closeFlashlight() {
		setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
	}

	private void setFlashMode(String flashMode) {
		if (camera != null) {
			Camera.Parameters parameters = camera.getParameters();
			parameters.setFlashMode(flashMode);
			camera.setParameters(parameters);
		}
	}

	public void requestPreviewFrame(Handler handler, int message) {
		previewHandler = handler;
		previewMessage = message;
		// No check for an open camera or running preview, unlike ZXing's CameraManager, which then
		// does nothing; here a call before openDriver or after closeDriver throws.
		camera.setOneShotPreviewCallback(previewCallback);
	}
}
