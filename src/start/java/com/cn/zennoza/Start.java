/*
 * The start command (README): launches WelcomeActivity under Robolectric against the backend
 * stand-in, lets it hand over to HomeActivity, prints what the home screen shows and writes
 * target/home.png.
 */
package com.cn.zennoza;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cn.zennoza.activity.HomeActivity;
import com.cn.zennoza.activity.WelcomeActivity;

import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import zennoza.backend.Backend;

/**
 * Runs as a JUnit test so Robolectric can host the activities; native graphics mode makes
 * root.draw produce real pixels for the screenshot.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	@Test
	public void start() throws Exception {
		// Started before any activity, so requests made during activity setup have something to
		// answer them.
		Backend backend = Backend.start();
		WelcomeActivity welcome = Robolectric.setupActivity(WelcomeActivity.class);
		System.out.println("started " + welcome.getLocalClassName());
		// Advances the main looper's clock four seconds, running whatever WelcomeActivity posted
		// in that span; the Intent it started is then taken to build HomeActivity.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		Intent next = shadowOf(welcome).getNextStartedActivity();
		// setup drives the activity through create, start and resume, so requests begun there are
		// already under way.
		final HomeActivity home = Robolectric.buildActivity(HomeActivity.class, next).setup().get();
		final ImageView bg = (ImageView) home.findViewById(R.id.iv_bg);
		// Waits until the background image has arrived as a bitmap; AppRun.await gives up after 15
		// seconds with an AssertionError.
		AppRun.await(() -> bg.getDrawable() instanceof BitmapDrawable);
		System.out.println("now showing " + home.getLocalClassName());
		print(home.getWindow().getDecorView(), "  ");
		View root = home.getWindow().getDecorView();
		// Exact 480 by 800 specs give the view tree a fixed size that matches the bitmap drawn
		// below.
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		Bitmap shot = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(shot));
		FileOutputStream out = new FileOutputStream("target/home.png");
		// PNG is lossless, so the quality value has no effect.
		shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("screenshot: target/home.png");
		System.out.println("requests to the backend stand-in:");
		for (String r : backend.requests) {
			System.out.println("  " + r);
		}
		backend.stop();
	}

	/**
	 * Walks the view tree depth-first, printing only visible views with an id: entry name, class,
	 * text for TextViews and bitmap size for image views. Children are visited even when their
	 * parent is skipped, and the indent never grows, so all lines align.
	 */
	private static void print(View v, String indent) {
		// NO_ID is -1, so views without an id are skipped before getResourceEntryName is asked for
		// a name.
		if (v.getId() > 0 && v.getVisibility() == View.VISIBLE) {
			String line = indent + v.getResources().getResourceEntryName(v.getId()) + " "
					+ v.getClass().getSimpleName();
			if (v instanceof TextView) {
				line += " \"" + ((TextView) v).getText() + "\"";
			}
			if (v instanceof ImageView && ((ImageView) v).getDrawable() instanceof BitmapDrawable) {
				Bitmap b = ((BitmapDrawable) ((ImageView) v).getDrawable()).getBitmap();
				line += " image " + b.getWidth() + "x" + b.getHeight();
			}
			System.out.println(line);
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				print(((ViewGroup) v).getChildAt(i), indent);
			}
		}
	}
}
