/*
 * Draws a bitmap into a new transparent ARGB_8888 bitmap of the same size, painting only inside a
 * rounded-rectangle path so that each corner gets its own radius. The source bitmap is only read.
 */
package com.calterio.base.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;

public class ImageUtils {

    /**
     * A copy of bitmap with rounded corners: top-left, top-right, bottom-right, bottom-left radii
     * in pixels. A null bitmap gives null.
     */
    public static Bitmap getRoundCornerBitmap(Bitmap bitmap, float topLeft, float topRight,
                                              float bottomRight, float bottomLeft) {
        if (bitmap == null) {
            return null;
        }
        // ARGB_8888 keeps an alpha channel, so pixels outside the path stay transparent instead of
        // taking a background colour.
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // The shader paints the source at the same size and origin as the output, so each source
        // pixel lands on the same output pixel.
        paint.setShader(new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        Path path = new Path();
        // Each corner takes an x and a y radius, and both get the same value, so the corners are
        // circular; e.g. topLeft 12 cuts a 12 by 12 px arc.
        path.addRoundRect(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()),
                new float[]{topLeft, topLeft, topRight, topRight, bottomRight, bottomRight, bottomLeft, bottomLeft},
                Path.Direction.CW);
        canvas.drawPath(path, paint);
        return output;
    }
}
