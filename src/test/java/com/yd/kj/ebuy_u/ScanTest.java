/*
 * Checks the my center scanner by feeding it generated pictures instead of a camera: picture()
 * renders a ZXing BitMatrix into a PNG temp file, and scan() opens the scanner with that file's
 * path in the image extra. A store QR code must make the user a member once and report the repeat,
 * an EAN-13 goods code must open the goods search, and a blank picture must leave the scanner
 * waiting. It runs in Robolectric's native graphics mode, so bitmaps hold real pixels.
 */
package com.yd.kj.ebuy_u;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.oned.EAN13Writer;
import com.google.zxing.qrcode.QRCodeWriter;
import com.yd.kj.ebuy_u.ui.common.CaptureBarcodeActivity;
import com.yd.kj.ebuy_u.ui.store.SearchGoodsActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import stubserver.Db;

/** Scanning a store's QR code and a goods barcode from the my center (jobs 34, 35). */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScanTest extends AppTestBase {
	@Before
	public void login() {
		// Logs in through StoreTest before each test.
		StoreTest.login();
	}

	private static String picture(BitMatrix m) throws Exception {
		// One pixel per matrix cell: set bits become black and clear bits white, so a 300x300 QR
		// matrix gives a 300x300 image.
		BufferedImage im = new BufferedImage(m.getWidth(), m.getHeight(), BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < m.getHeight(); y++)
			for (int x = 0; x < m.getWidth(); x++)
				im.setRGB(x, y, m.get(x, y) ? 0 : 0xffffff);
		// The temp file path is what the scanner receives.
		File f = File.createTempFile("scan", ".png");
		ImageIO.write(im, "png", f);
		return f.getPath();
	}

	/** opens the scanner from the my center with the picture */
	private static CaptureBarcodeActivity scan(String picture) {
		Intent i = StoreTest.myCenter("扫一扫");
		// The scan entry in my center must start the barcode capture screen.
		assertEquals(CaptureBarcodeActivity.class.getName(), i.getComponent().getClassName());
		CaptureBarcodeActivity a = Robolectric.buildActivity(CaptureBarcodeActivity.class, i.putExtra("image", picture)).setup().get();
		// Idling lets the scanner read the picture and react before the caller checks dialogs or
		// started intents.
		shadowOf(Looper.getMainLooper()).idle();
		return a;
	}

	@Test
	public void storeQrCodeMakesMember() throws Exception {
		// The QR content is a store URL with store_id 2; scanning it must add "2" to the members
		// of user 1.
		String qr = picture(new QRCodeWriter().encode("http://127.0.0.1:18080/store?store_id=2&source_type=2", BarcodeFormat.QR_CODE, 300, 300));
		CaptureBarcodeActivity a = scan(qr);
		assertEquals("申请会员成功", StoreTest.dialogText());
		assertTrue(Db.find("users", "uid", 1).getAsJsonArray("members").toString().contains("\"2\""));
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_ok).performClick();
		// Confirming the dialog finishes the scanner; a second scan of the same code must report
		// the existing membership.
		assertTrue(a.isFinishing());
		scan(qr);
		assertEquals("已申请过会员", StoreTest.dialogText());
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_ok).performClick();
	}

	@Test
	public void goodsBarcodeSearchesNearby() throws Exception {
		// A 13-digit EAN code; the scanner hands it to the goods search, whose header repeats the
		// code.
		scan(picture(new EAN13Writer().encode("6901234500103", BarcodeFormat.EAN_13, 400, 200)));
		Intent i = shadowOf(StoreTest.app()).getNextStartedActivity();
		assertEquals(SearchGoodsActivity.class.getName(), i.getComponent().getClassName());
		SearchGoodsActivity s = Robolectric.buildActivity(SearchGoodsActivity.class, i).setup().get();
		assertNotNull(StoreTest.byText(s, "搜索商品码：6901234500103"));
		waitFor(() -> StoreTest.byText(s.findViewById(R.id.list), "蒙脱石散") != null);
		// the blank row under the list opens nothing
		android.widget.ListView l = s.findViewById(R.id.list);
		// The last adapter row is the blank row below the results; clicking it must start nothing.
		l.performItemClick(l.getAdapter().getView(l.getCount() - 1, null, l), l.getCount() - 1, 0);
		assertNull(shadowOf(s).getNextStartedActivity());
	}

	@Test
	public void pictureWithoutCodeKeepsScanning() throws Exception {
		// An all-clear matrix gives a plain white picture: nothing starts, the scanner stays open
		// and its aiming hint stays shown.
		CaptureBarcodeActivity a = scan(picture(new BitMatrix(200, 200)));
		assertNull(shadowOf(StoreTest.app()).getNextStartedActivity());
		assertTrue(!a.isFinishing() && StoreTest.byText(a, "将二维码/条码放入框内") != null);
	}
}
