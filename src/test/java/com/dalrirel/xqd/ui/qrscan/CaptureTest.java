/*
 * Robolectric tests of the QR scan screen as BindServerActivity opens it, with the Lens camera
 * shadow recording the camera the app opens. scanner() opens the screen and fires surfaceCreated
 * on the preview's callbacks so the camera starts previewing. frame() paints a QR code into a
 * white NV21 frame sized to the preview. The tests feed frames through the camera's preview
 * callback and check the server config returned, the refusal of a code that is not one, and the
 * torch button. Screens are closed after each test.
 */
package com.dalrirel.xqd.ui.qrscan;

import static com.dalrirel.xqd.Session.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.dalrirel.base.config.Config;
import com.dalrirel.xqd.R;
import com.dalrirel.xqd.ui.BindServerActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(shadows = CaptureTest.Lens.class)
public class CaptureTest {

	/** The device's camera: Robolectric's, remembering the one the app opened so frames can be fed to it. */
	@Implements(Camera.class)
	public static class Lens extends ShadowCamera {
		/**
		 * Static, so it holds the camera from the latest open, including one left by an earlier
		 * test until the next open replaces it.
		 */
		static Camera opened;

		@Implementation
		protected static Camera open() {
			// Keeps Robolectric's normal camera and only records it on the way out.
			return opened = ShadowCamera.open();
		}
	}

	@After
	public void closeScreens() {
		close();
	}

	/** The scan screen as the bind-server screen opens it, with its preview surface up. */
	private static CaptureActivity scanner() throws Exception {
		BindServerActivity bind = open(BindServerActivity.class, null);
		bind.findViewById(R.id.add_server).performClick();
		// The request code is peeked before following, so the started activity stays queued for
		// follow.
		assertEquals(10086, shadowOf(bind).peekNextStartedActivityForResult().requestCode);
		CaptureActivity scan = follow(bind);
		SurfaceView preview = (SurfaceView) scan.findViewById(R.id.capture_preview);
		// The fake surface is never created by itself, so every registered callback is told by
		// hand; the preview assertion below only holds once the screen reacts.
		for (SurfaceHolder.Callback c : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
			c.surfaceCreated(preview.getHolder());
		}
		assertTrue(shadowOf(Lens.opened).isPreviewing());
		return scan;
	}

	/** A preview frame (NV21, landscape as the sensor delivers it) with the text as a QR code in its middle. */
	private static byte[] frame(String text) throws Exception {
		// The frame must match the opened camera's preview size, or the callback would get a
		// buffer of the wrong length.
		Camera.Size size = Lens.opened.getParameters().getPreviewSize();
		// NV21 holds width*height luma bytes followed by half as many chroma bytes; a 640x480
		// preview gives 307200 + 153600 = 460800.
		byte[] nv21 = new byte[size.width * size.height * 3 / 2];
		// All bytes start at 0xFF, so the luma plane is white around the code.
		Arrays.fill(nv21, (byte) 0xFF);
		// Half the shorter edge: 240 for a 640x480 preview.
		int side = Math.min(size.width, size.height) / 2;
		// The UTF-8 hint lets Chinese text such as the company name be encoded.
		BitMatrix qr = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side,
				Collections.singletonMap(EncodeHintType.CHARACTER_SET, "UTF-8"));
		// Centres the code: for 640x480 with side 240, left is 200 and top is 120.
		int left = (size.width - side) / 2, top = (size.height - side) / 2;
		for (int y = 0; y < side; y++) {
			for (int x = 0; x < side; x++) {
				if (qr.get(x, y)) {
					// Only the luma plane is written, row-major with stride width; dark modules
					// become 0 (black).
					nv21[(top + y) * size.width + left + x] = 0;
				}
			}
		}
		return nv21;
	}

	@Test
	public void scannedServerCodeComesBackAsItsConfig() throws Exception {
		CaptureActivity scan = scanner();
		// The payload is key=value lines; the test expects COMP, IMPT and ORGID to come back as
		// COMPANY_NAME, IM_PORT and ORGID, with the numbers as ints.
		shadowOf(Lens.opened).invokePreviewCallback(frame("HOST=http://10.0.0.8:8080\nCOMP=华南分公司\nIMIP=10.0.0.8\nIMPT=5222\nORGID=7"));
		// The screen finishing marks that a result was set.
		await("result", scan::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(scan).getResultCode());
		Config.SimpleConfig sc = (Config.SimpleConfig) shadowOf(scan).getResultIntent().getSerializableExtra("config");
		assertEquals("http://10.0.0.8:8080", sc.HOST);
		assertEquals("华南分公司", sc.COMPANY_NAME);
		assertEquals(5222, sc.IM_PORT);
		assertEquals(7, sc.ORGID);
	}

	@Test
	public void codeThatIsNoServerConfigIsRefusedAndScanningGoesOn() throws Exception {
		CaptureActivity scan = scanner();
		// A plain web address is not a server config, so a refusal toast is expected and the
		// screen must stay open.
		shadowOf(Lens.opened).invokePreviewCallback(frame("https://example.com/"));
		await("refusal", () -> "无效的二维码".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(scan.isFinishing());
		byte[] good = frame("HOST=http://10.0.0.9\nCOMP=总部\nIMIP=10.0.0.9\nIMPT=5222");
		// The good frame is fed on every check, so scanning is only required to resume at some
		// point after the refusal. This frame has no ORGID line.
		await("scanning again", () -> {
			shadowOf(Lens.opened).invokePreviewCallback(good);
			return scan.isFinishing();
		});
		assertEquals("总部", ((Config.SimpleConfig) shadowOf(scan).getResultIntent().getSerializableExtra("config")).COMPANY_NAME);
	}

	@Test
	public void lightButtonSwitchesTheTorch() throws Exception {
		CaptureActivity scan = scanner();
		withText(scan, "开灯").performClick();
		// The torch is read back from the camera's own parameters, not from the button text.
		assertEquals(Camera.Parameters.FLASH_MODE_TORCH, Lens.opened.getParameters().getFlashMode());
		withText(scan, "关灯").performClick();
		assertEquals(Camera.Parameters.FLASH_MODE_OFF, Lens.opened.getParameters().getFlashMode());
	}
}
