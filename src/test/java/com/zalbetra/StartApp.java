/*
 * Starts whatever activity the launch intent names, lets three seconds of wall-clock time pass,
 * prints the screen's texts and renders its window into target/start.png. The 360×640 dp xhdpi
 * qualifiers at twice the density give 720×1280 pixels, the size measured, laid out and drawn, and
 * native graphics mode lets the drawing produce real pixels.
 */
package com.zalbetra;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.util.concurrent.Callable;

/**
 * Starts the app as the launcher would, on Robolectric, against the backend replacement: prints the
 * texts the first screen shows and saves it to target/start.png. Run: mvn -B test -Dtest=StartApp
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp extends JobTest {

	@Test
	public void start() throws Exception {
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		@SuppressWarnings("unchecked")
		Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
		final Activity screen = Robolectric.buildActivity(type, launch).setup().get();
		final long settle = System.currentTimeMillis() + 3000;
		// The callable only compares the clock with the fixed deadline, so this waits the full
		// three seconds however the backend answers.
		await("the backend's answers", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return System.currentTimeMillis() > settle;
			}
		});
		System.out.println("== " + type.getName() + " shows:\n" + texts(screen));
		View root = screen.getWindow().getDecorView();
		root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 720, 1280);
		Bitmap shot = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(shot));
		FileOutputStream out = new FileOutputStream("target/start.png");
		shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("== screenshot: target/start.png");
	}
}
