/*
 * Checks RoundedImageView under Robolectric's native graphics mode, so drawing produces real
 * pixels. One test draws a 100 by 100 red square through a view with radius 30 and reads its
 * corners and centre. The other checks that a drawable, a resource and a file URI each end up as a
 * RoundedDrawable with the view's radius.
 */
package com.igaworks.adpopcorn.pluslock.rounded;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;

import com.makeramen.roundedimageview.RoundedDrawable;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RoundedImageViewTest {
	private final Context context = RuntimeEnvironment.getApplication();

	private static Bitmap square(int color) {
		Bitmap bitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		return bitmap;
	}

	@Test
	public void aBitmapIsDrawnWithRoundedCorners() {
		RoundedImageView view = new RoundedImageView(context, 30);
		view.setImageBitmap(square(Color.RED));
		// Measuring and laying out at 100 by 100 gives the view the bitmap's size, so pixel
		// coordinates in the output match the source.
		view.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
		view.layout(0, 0, 100, 100);
		Bitmap drawn = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(drawn));
		// With radius 30, pixel 1,1 is about 41 px from the arc centre at 30,30, outside the
		// curve, so it stays transparent; the opposite corner is checked the same way.
		assertEquals(0, Color.alpha(drawn.getPixel(1, 1)));
		assertEquals(0, Color.alpha(drawn.getPixel(98, 98)));
		assertEquals(Color.RED, drawn.getPixel(50, 50));
	}

	@Test
	public void aDrawableAResourceAndAUriTakeTheCornerRadius() throws Exception {
		// A PNG in the cache dir gives setImageURI a real file to decode.
		File file = new File(context.getCacheDir(), "blue.png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			square(Color.BLUE).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		RoundedImageView view = new RoundedImageView(context, 12);
		view.setImageDrawable(new BitmapDrawable(context.getResources(), square(Color.GREEN)));
		assertEquals(12, ((RoundedDrawable) view.getDrawable()).getCornerRadius(), 0);
		view.setImageResource(android.R.drawable.ic_delete);
		assertEquals(12, ((RoundedDrawable) view.getDrawable()).getCornerRadius(), 0);
		view.setImageURI(Uri.fromFile(file));
		assertEquals(12, ((RoundedDrawable) view.getDrawable()).getCornerRadius(), 0);
		// The source bitmap keeps the file's blue, which shows the URI was decoded rather than
		// left empty.
		assertEquals(Color.BLUE, ((RoundedDrawable) view.getDrawable()).getSourceBitmap().getPixel(50, 50));
	}
}
