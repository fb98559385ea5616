// Host (stands for a phone): starts the stand-in server, opens the app from the manifest's launcher under Robolectric as a user does, prints the screen reached and its texts, saves target/start.png.
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.yd.kj.ebuy_u.ui.IndexPage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {
	@Test
	public void start() throws Exception {
		StubServer.start(Integer.getInteger("ebuy.port", 18080));
		Application app = RuntimeEnvironment.getApplication();
		// 原生图形库的 JNI 类要先在主线程用一次，后台线程解图才找得到
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
		BitmapFactory.decodeByteArray(png.toByteArray(), 0, png.size());
		Intent i = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		List<String> path = new ArrayList<>();
		Activity a = null;
		String seen = "";
		long stable = System.currentTimeMillis(), end = stable + 60000;
		while (System.currentTimeMillis() < end && System.currentTimeMillis() - stable < 4000) {
			if (i != null) {
				a = Robolectric.buildActivity(Class.forName(i.getComponent().getClassName()).asSubclass(Activity.class), i).setup().get();
				path.add(a.getClass().getSimpleName());
				stable = System.currentTimeMillis();
			}
			// The looper's clock moves 100 ms each pass while only about 20 ms of real time is
			// slept, so the app's timers run ahead of real server replies, unlike on a phone.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(20);
			// Under Robolectric, startActivity only records the intent and no screen opens. Unlike
			// on a phone, each started screen is taken from that record here and then built by
			// this loop.
			i = shadowOf(app).getNextStartedActivity();
			if (i == null && a instanceof IndexPage) {
				// 引导页：像用户一样翻到最后一页再点一下
				ViewPager vp = (ViewPager) ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0);
				vp.setCurrentItem(vp.getAdapter().getCount() - 1, false);
				shadowOf(Looper.getMainLooper()).idle();
				vp.getChildAt(0).performClick();
				i = shadowOf(app).getNextStartedActivity();
			}
			String t = texts(a).toString();
			if (!t.equals(seen)) {
				seen = t;
				stable = System.currentTimeMillis();
			}
		}
		StringBuilder out = new StringBuilder("screens: " + String.join(" -> ", path) + "\nscreen: " + a.getClass().getName() + "\ntexts: " + seen + "\n");
		View d = a.getWindow().getDecorView();
		Bitmap b = Bitmap.createBitmap(d.getWidth(), d.getHeight(), Bitmap.Config.ARGB_8888);
		d.draw(new Canvas(b));
		try (FileOutputStream f = new FileOutputStream("target/start.png")) {
			b.compress(Bitmap.CompressFormat.PNG, 100, f);
		}
		out.append("screenshot: target/start.png\n");
		System.out.print(out);
		try (PrintStream p = new PrintStream("target/start.txt", "UTF-8")) {
			p.print(out);
		}
		StubServer.stop();
	}

	/** 界面与对话框中看得见的文字 */
	private static List<String> texts(Activity a) {
		List<String> l = new ArrayList<>();
		texts(a.getWindow().getDecorView(), l);
		Dialog d = ShadowDialog.getLatestDialog();
		if (d != null && d.isShowing())
			texts(d.getWindow().getDecorView(), l);
		return l;
	}

	private static void texts(View v, List<String> l) {
		if (!v.isShown())
			return;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0)
			l.add(((TextView) v).getText().toString());
		if (v instanceof ViewGroup)
			for (int k = 0; k < ((ViewGroup) v).getChildCount(); k++)
				texts(((ViewGroup) v).getChildAt(k), l);
	}
}
