/*
 * Robolectric tests for CircleProgressBar that draw real pixels through native graphics. Each test
 * lays out a 200px bar, draws it into a bitmap and samples pixels on the stroke or in the centre.
 * Pointer checks read the end matrix of the animation that setProgress puts on a plain view.
 */
package com.norlerix.xlmountain;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.*;
import android.os.*;
import android.view.*;
import android.view.animation.Transformation;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CircleProgressBarTest {
	private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
	private final View pointer = new View(activity);

	// A 200px ring, red behind a blue arc, with a 10px stroke whose middle lies 95px from the centre.
	private CircleProgressBar bar(boolean styled) {
		CircleProgressBar bar = new CircleProgressBar(activity, styled ? Robolectric.buildAttributeSet()
				.addAttribute(R.attr.backColor, "#ff0000").addAttribute(R.attr.circleColor, "#0000ff")
				.addAttribute(R.attr.strokeWidth, "10px").build() : Robolectric.buildAttributeSet().build());
		bar.layout(0, 0, 200, 200);
		return bar;
	}

	private Bitmap draw(View view) {
		Bitmap bitmap = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		return bitmap;
	}

	// The colour on the stroke's middle, so many degrees clockwise from 12 o'clock.
	private int at(Bitmap bitmap, double degrees) {
		double r = Math.toRadians(degrees);
		// Worked example: 90 degrees gives sin 1 and cos 0, so the sample is pixel (195, 100).
		return bitmap.getPixel((int) (100 + 95 * Math.sin(r)), (int) (100 - 95 * Math.cos(r)));
	}

	private boolean label(Bitmap bitmap) {
		// This box stays under 48px from the centre, inside a 90px inner ring edge, so any
		// non-transparent pixel here can only be the label.
		for (int x = 60; x < 140; x++)
			for (int y = 75; y < 125; y++)
				if (bitmap.getPixel(x, y) != 0) return true;
		return false;
	}

	private void assertPointerAt(float degrees) {
		// The 100x100 size is why the expected pivot is (50, 50). The first call at time 0 fixes
		// the start time, and 1000 is taken to be at or past the end.
		pointer.getAnimation().initialize(100, 100, 100, 100);
		Transformation end = new Transformation();
		pointer.getAnimation().getTransformation(0, end);
		pointer.getAnimation().getTransformation(1000, end);
		Matrix expected = new Matrix();
		expected.setRotate(degrees, 50, 50);
		assertEquals(expected, end.getMatrix());
	}

	@Test
	public void takesAttributesOrDefaults() {
		Bitmap styled = draw(bar(true));
		assertEquals(Color.RED, styled.getPixel(100, 5));
		// The 10px stroke spans y 0 to 10, so y 15 lies inside the ring.
		assertEquals(0, styled.getPixel(100, 15));
		CircleProgressBar plain = bar(false);
		assertEquals(0xffcccccc, plain.circleColor);
		Bitmap drawn = draw(plain);
		// With no attributes the stroke is wider, reaching y 15 but not y 25.
		assertEquals(0xffaaaaaa, drawn.getPixel(100, 15));
		assertEquals(0, drawn.getPixel(100, 25));
	}

	@Test
	public void drawsArcOfProgressOverMax() {
		CircleProgressBar bar = bar(true);
		bar.setProgress(25);
		Bitmap quarter = draw(bar);
		// 25 of the default maximum fills a quarter, ending at 90 degrees.
		assertEquals(Color.BLUE, at(quarter, 80));
		assertEquals(Color.RED, at(quarter, 100));
		bar.setMaxProgress(50);
		Bitmap half = draw(bar);
		assertEquals(Color.BLUE, at(half, 170));
		assertEquals(Color.RED, at(half, 190));
	}

	@Test
	public void drawsLabelOnlyWhenAsked() {
		CircleProgressBar bar = bar(true);
		bar.setProgress(50, null, true);
		assertTrue(label(draw(bar)));
		// The two-argument form drops the label.
		bar.setProgress(50, null);
		assertFalse(label(draw(bar)));
	}

	@Test
	public void rotatesPointerAboutItsCentre() {
		bar(true).setProgress(25, pointer);
		assertPointerAt(396);
	}

	@Test
	public void setsProgressFromWorkerThreadKeepingLabel() {
		CircleProgressBar bar = bar(true);
		bar.setProgress(10, null, true);
		activity.addContentView(bar, new ViewGroup.LayoutParams(200, 200));
		// Drains the main looper so the bar is attached before the worker call.
		shadowOf(Looper.getMainLooper()).idle();
		HandlerThread worker = new HandlerThread("worker");
		worker.start();
		new Handler(worker.getLooper()).post(() -> bar.setProgressNotInUiThread(50, pointer));
		shadowOf(worker.getLooper()).idle();
		// The worker drained, but main-looper work is still pending.
		assertFalse("redraw posted to the UI thread", shadowOf(Looper.getMainLooper()).isIdle());
		// The angle is 90 above the 396 for progress 25.
		assertPointerAt(486);
		Bitmap drawn = draw(bar);
		assertEquals(Color.BLUE, at(drawn, 170));
		// The label from the earlier call survives the worker update.
		assertTrue(label(drawn));
	}
}
