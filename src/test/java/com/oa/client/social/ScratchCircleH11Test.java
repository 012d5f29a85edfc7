package com.oa.client.social;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.oa.client.widget.picasso.CircleTransformation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScratchCircleH11Test {
	@Test
	public void circle() {
		Bitmap b = Bitmap.createBitmap(50, 50, Bitmap.Config.ARGB_8888);
		b.eraseColor(Color.RED);
		Bitmap r = new CircleTransformation().transform(b);
		System.out.println("CIRCLE " + Integer.toHexString(r.getPixel(25, 25)) + " " + Integer.toHexString(r.getPixel(0, 0)) + " " + r.getConfig());
	}
}
