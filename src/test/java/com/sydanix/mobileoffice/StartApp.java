package com.sydanix.mobileoffice;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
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
 * starts itself to the first one a person sees; prints its visible texts and writes target/start-screen.png.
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
			Activity current = a;
			if (!ServerRule.idleUntil(() -> shadowOf(current).peekNextStartedActivity() != null)) {
				break;
			}
			Intent next = shadowOf(a).getNextStartedActivity();
			System.out.println("-> " + next.getComponent().getClassName());
			a = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
					.setup().get();
		}
		View root = a.getWindow().getDecorView();
		System.out.println("Screen: " + a.getClass().getName());
		print(root);
		Bitmap b = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(b));
		File png = new File("target/start-screen.png");
		png.getParentFile().mkdirs();
		try (FileOutputStream o = new FileOutputStream(png)) {
			b.compress(Bitmap.CompressFormat.PNG, 100, o);
		}
		System.out.println("PNG: " + png.getAbsolutePath());
	}

	private static void print(View v) {
		if (!v.isShown()) {
			return;
		}
		if (v instanceof TextView) {
			TextView t = (TextView) v;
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
