package com.calterio.base.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView.ScaleType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** A loaded image as a fixed-size WebImageView draws it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WebImageViewTest {

    @Test
    public void theImageFillsThePaddedContentAndCenterKeepsASmallOneUnscaled() {
        Bitmap shown = show(ScaleType.FIT_XY, 10);
        assertEquals(Color.RED, shown.getPixel(12, 12));
        assertEquals(Color.RED, shown.getPixel(87, 87));

        shown = show(ScaleType.CENTER, 0);
        assertEquals(Color.RED, shown.getPixel(50, 50));
        assertNotEquals(Color.RED, shown.getPixel(35, 35));
    }

    /** A 100x100 view with this padding, showing a 20x20 red image, drawn. */
    private static Bitmap show(ScaleType type, int padding) {
        WebImageView view = new WebImageView(RuntimeEnvironment.getApplication());
        view.setLayoutParams(new ViewGroup.LayoutParams(100, 100));
        view.setPadding(padding, padding, padding, padding);
        view.setScaleType(type);
        Bitmap image = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
        image.eraseColor(Color.RED);
        view.setImageBitmap(image);
        int exactly = View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY);
        view.measure(exactly, exactly);
        view.layout(0, 0, 100, 100);
        Bitmap shown = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(shown));
        return shown;
    }
}
