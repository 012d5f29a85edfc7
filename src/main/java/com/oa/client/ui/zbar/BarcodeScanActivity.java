/*
 * Scans for a code by opening the camera when the preview surface appears, asking it for one
 * preview frame at a time and handing each frame to decodeFrame, which runs the ZXing reader over
 * the frame's luminance plane. The surface callbacks drive the camera's life. surfaceCreated opens
 * the camera and binds it to the holder, surfaceChanged restarts the preview and asks for the
 * first frame, and surfaceDestroyed releases it. mCamera is the shared state: it is null whenever
 * no camera is held, and each frame callback asks for the next frame only while it is set.
 */
package com.oa.client.ui.zbar;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

/**
 * Shows the camera's preview and reads a barcode or QR code from its frames. The first code read
 * is returned with RESULT_OK in the extra BARCODE_SCAN_DATA_KEY; back returns RESULT_CANCELED.
 * decodeFrame takes a frame from the camera, or from whoever holds one when there is no camera.
 */
@SuppressWarnings("deprecation")
public class BarcodeScanActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {

	/**
	 * Extra of the result intent that holds the code read.
	 */
	public static final String BARCODE_SCAN_DATA_KEY = "com.octopusapps.BarcodeScanActivity.barcode_scan_data_key";

	/**
	 * One reader serves every frame, and decodeFrame resets it after each attempt, whether or not
	 * a code was read.
	 */
	private final MultiFormatReader mReader = new MultiFormatReader();

	/**
	 * Null until surfaceCreated opens the camera, and null again after releaseCamera; the frame
	 * loop checks it before asking for another frame.
	 */
	private Camera mCamera;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SurfaceView preview = new SurfaceView(this);
		SurfaceHolder holder = preview.getHolder();
		holder.addCallback(this);
		// Needed by the camera preview before API 11.
		holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		setContentView(preview);
	}

	/**
	 * Reads a code from one preview frame in the camera's default NV21 format (the luminance plane
	 * is its first width * height bytes). When one is read, the activity finishes with RESULT_OK
	 * and the code in BARCODE_SCAN_DATA_KEY.
	 *
	 * @return the code read, or null if the frame holds none
	 */
	public String decodeFrame(byte[] yuvData, int width, int height) {
		String code = null;
		try {
			// The crop covers the whole frame (left 0, top 0, full width and height) and is not
			// mirrored; for a 640x480 preview the source reads the first 307200 bytes as
			// luminance.
			PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(yuvData, width, height, 0, 0, width, height, false);
			Result result = mReader.decode(new BinaryBitmap(new HybridBinarizer(source)));
			code = result.getText();
		} catch (ReaderException e) {
			// no code in this frame
		} finally {
			// Runs on both paths, so the reader is ready for the next frame whether this one held
			// a code or not.
			mReader.reset();
		}
		if (code != null) {
			setResult(RESULT_OK, new Intent().putExtra(BARCODE_SCAN_DATA_KEY, code));
			finish();
		}
		return code;
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		// Width and height come from the preview size the camera is set to, which is the size of
		// the frames it delivers.
		Camera.Size size = camera.getParameters().getPreviewSize();
		// One frame at a time: the next is asked for only when this one held no code.
		if (decodeFrame(data, size.width, size.height) == null && mCamera != null) {
			mCamera.setOneShotPreviewCallback(this);
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		try {
			// Camera.open() opens the first back-facing camera; any failure here or while binding
			// the surface leaves no camera held, so surfaceChanged and the frame loop do nothing.
			mCamera = Camera.open();
			mCamera.setPreviewDisplay(holder);
		} catch (Exception e) {
			Log.e("BarcodeScanActivity", "No camera", e);
			releaseCamera();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		if (mCamera != null) {
			// Restarting the preview applies the new surface size, and the one-shot callback is
			// set after startPreview so the first frame of the new preview starts the decode loop.
			mCamera.stopPreview();
			mCamera.startPreview();
			mCamera.setOneShotPreviewCallback(this);
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		releaseCamera();
	}

	private void releaseCamera() {
		if (mCamera != null) {
			// The callback is cleared and the preview stopped before release, and the field is
			// nulled so a frame callback arriving later does not ask the released camera for
			// another frame.
			mCamera.setPreviewCallback(null);
			mCamera.stopPreview();
			mCamera.release();
			mCamera = null;
		}
	}
}
