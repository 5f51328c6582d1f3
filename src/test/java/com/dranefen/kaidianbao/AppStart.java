/*
 * Starts the StandInServer and opens WelcomeActivity from a launcher intent. Each pass opens an
 * intent with Screens.open, then takes the intent that screen starts with Screens.next, then
 * prints and draws the screen it just opened. The intent found is fed into the next pass, so the
 * run follows the app's own chain of screens. The server is stopped once the chain ends.
 */
package com.dranefen.kaidianbao;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dranefen.kaidianbao.server.StandInServer;
import com.dranefen.kaidianbao.ui.WelcomeActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start on its host here: the stand-in server, then the launcher, then each activity the app starts in turn.
 * Prints each screen's class and texts and saves a screenshot under target/screens/. Run with:
 * mvn -B test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

	@Test
	public void start() throws Exception {
		StandInServer server = StandInServer.start();
		Intent next = new Intent(Intent.ACTION_MAIN).setClass(AppContext.getInstance(), WelcomeActivity.class);
		// The loop ends when a screen starts nothing during the wait of about 4 s in Screens.next,
		// which makes next null, or after the tenth screen.
		for (int n = 1; next != null && n <= 10; n++) {
			Activity activity = Screens.open(next);
			next = Screens.next(activity);
			show(n, activity);
		}
		server.stop();
	}

	private static void show(int n, Activity activity) throws Exception {
		View root = activity.getWindow().getDecorView();
		StringBuilder texts = new StringBuilder();
		collect(root, texts);
		System.out.println("screen " + n + ": " + activity.getClass().getName() + texts);
		// The bitmap is at least 1 by 1, because createBitmap throws on a zero width or height,
		// which a decor view that was never laid out reports.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1),
				Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File dir = new File("target/screens");
		dir.mkdirs();
		// The file name joins the screen number and the simple class name, for example
		// 1-WelcomeActivity.png for the first screen.
		try (FileOutputStream out = new FileOutputStream(new File(dir, n + "-" + activity.getClass().getSimpleName() + ".png"))) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	private static void collect(View view, StringBuilder texts) {
		// A view that is not VISIBLE adds no text, and neither does any view inside it.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.append(" | ").append(((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}
}
