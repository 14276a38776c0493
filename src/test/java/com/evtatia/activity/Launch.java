/*
 * Builds NavigationActivity through its whole lifecycle after the server and storage are ready. It
 * then walks the view tree to print each shown text and draws the decor view into a bitmap saved
 * as a PNG. NATIVE graphics mode makes the drawing produce real pixels.
 */
package com.evtatia.activity;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The start command (mvn -q test -Dtest=Launch): starts the server replacement, launches the
 * intro, prints the texts it shows and saves target/launch.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {

	@Test
	public void launch() throws Exception {
		System.out.println("server replacement: " + Host.startServer());
		Host.mountStorage();
		NavigationActivity activity = Robolectric.buildActivity(NavigationActivity.class).setup().get();
		View root = activity.getWindow().getDecorView();
		printTexts(root);
		// The decor view has a size only because setup() already laid it out, and the bitmap takes
		// that size.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		FileOutputStream out = new FileOutputStream("target/launch.png");
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("screenshot: target/launch.png");
	}

	/**
	 * Walks the tree depth first. A shown TextView, which includes buttons and edit fields, is
	 * printed and not descended into. Hidden text views and other plain views print nothing.
	 */
	private static void printTexts(View view) {
		if (view instanceof TextView && view.isShown()) {
			System.out.println(((TextView) view).getText());
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				printTexts(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
