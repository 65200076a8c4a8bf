/*
 * Runs the app's start path as a test that asserts nothing. From IndexActivity it builds each
 * activity the current one starts, until no new start appears within idleUntil's wait, then dumps
 * that last screen. The dump walks the decor view twice: once to print shown texts, hints and web
 * URLs, and once to mark web view areas on a bitmap drawn from the decor view, which is saved as a
 * PNG.
 */
package com.sydanix.mobileoffice;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import server.ServerRule;

import static org.robolectric.Shadows.shadowOf;

/**
 * Start command (README): starts the stand-in server, launches IndexActivity and follows the screens the app
 * starts itself to the first one a person sees; prints its visible texts and writes target/start-screen.png (a web
 * view's area, which Robolectric leaves undrawn, tinted and labelled with its page).
 * mvn -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
	@Rule
	public ServerRule server = new ServerRule();

	@Test
	public void start() throws Exception {
		Activity a = Robolectric.buildActivity(IndexActivity.class).setup().get();
		while (true) {
			// The lambda needs an effectively final variable, so each round copies the current
			// activity.
			Activity current = a;
			// peekNextStartedActivity leaves the intent in place; when idleUntil gives up, the
			// current screen is the one that stays.
			if (!ServerRule.idleUntil(() -> shadowOf(current).peekNextStartedActivity() != null)) {
				break;
			}
			Intent next = shadowOf(a).getNextStartedActivity();
			System.out.println("-> " + next.getComponent().getClassName());
			// Each activity is built with the intent that started it, so its extras arrive as on a
			// device; Class.forName throws if the component's class is not on the test class path.
			a = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
					.setup().get();
		}
		View root = a.getWindow().getDecorView();
		System.out.println("Screen: " + a.getClass().getName());
		print(root);
		// Native graphics mode gives the decor view a real laid-out size; a width or height of 0
		// would make createBitmap throw.
		Bitmap b = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(b);
		root.draw(canvas);
		// Drawn after root.draw so the tint lies on top of the web areas, which are drawn empty.
		markWebArea(root, canvas);
		File png = new File("target/start-screen.png");
		// The path is relative to the working directory, so target is created there if absent.
		png.getParentFile().mkdirs();
		try (FileOutputStream o = new FileOutputStream(png)) {
			b.compress(Bitmap.CompressFormat.PNG, 100, o);
		}
		System.out.println("PNG: " + png.getAbsolutePath());
	}

	/**
	 * 网页由 WebView 的内核绘制；Robolectric 没有内核，也不给 WebView 定位（setFrame 交给内核）。
	 * 在布局分给它的区域（前一个兄弟视图之下，量得的宽高）涂底色并写上所载网页的路径。
	 */
	private static void markWebArea(View v, Canvas canvas) {
		// A shown WebView is matched before the ViewGroup branch, so the search never descends
		// into a web view's own children.
		if (v instanceof WebView && v.isShown()) {
			ViewGroup parent = (ViewGroup) v.getParent();
			int i = parent.indexOfChild(v);
			int[] at = new int[2];
			parent.getLocationInWindow(at);
			// The top is the parent's window y plus the previous sibling's bottom, or the parent's
			// top padding for a first child; e.g. a parent at y 100 with the sibling ending at 48
			// gives top 148.
			int top = at[1] + (i > 0 ? parent.getChildAt(i - 1).getBottom() : parent.getPaddingTop());
			Paint paint = new Paint();
			paint.setColor(0xFFE3F2FD);
			canvas.drawRect(at[0], top, at[0] + v.getMeasuredWidth(), top + v.getMeasuredHeight(), paint);
			paint.setColor(0xFF37474F);
			// Converts 12 scaled pixels with scaledDensity, and places the baseline two text
			// heights below the top so the label sits inside the tinted area.
			paint.setTextSize(v.getResources().getDisplayMetrics().scaledDensity * 12);
			// Only the path of the last loaded URL is drawn, without host or query.
			canvas.drawText("[web] " + Uri.parse(shadowOf((WebView) v).getLastLoadedUrl()).getPath(), at[0] + 8, top + paint.getTextSize() * 2, paint);
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				markWebArea(((ViewGroup) v).getChildAt(i), canvas);
			}
		}
	}

	private static void print(View v) {
		if (!v.isShown()) {
			return;
		}
		if (v instanceof TextView) {
			TextView t = (TextView) v;
			// Empty text falls back to the hint, so empty input fields still print what they ask
			// for.
			CharSequence s = t.getText().length() > 0 ? t.getText() : t.getHint();
			if (s != null && s.length() > 0) {
				System.out.println("  " + s);
			}
		} else if (v instanceof WebView) {
			System.out.println("  [web] " + shadowOf((WebView) v).getLastLoadedUrl());
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				print(((ViewGroup) v).getChildAt(i));
			}
		}
	}
}
