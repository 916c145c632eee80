/*
 * Crops bitmaps to a centred square and masks them into a circle, a ring with a hole, an inscribed
 * oval, or a disc-shaped cover over a background. Each method allocates a fresh ARGB_8888 bitmap
 * and draws an opaque shape onto it. It then draws the input with SRC_IN, so the input survives
 * only where the shape left pixels. The square methods share one crop rule: the shorter side sets
 * the size, and the longer side is trimmed equally from both ends.
 */
package com.syvorix.asus2;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;

public class ASImageTool {
    /**
     * Centre-crops at unchanged scale to a square of the shorter side; for a 400x300 input wh is
     * 300 and srcRect is (50,0,350,300), dropping 50 columns each side.
     */
    static public Bitmap getSquareBitmap(Bitmap input) {
        int w = input.getWidth();
        int h = input.getHeight();
        int wh = w < h ? w : h;
        Bitmap squareBitmap = Bitmap.createBitmap(wh, wh, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(squareBitmap);

        Rect srcRect = null;
        if (w < h) {
            // An odd difference rounds down, so h-wh=101 drops 50 rows at the top and 51 at the
            // bottom.
            srcRect = new Rect(0, (h - wh) / 2, wh, (h - wh) / 2 + wh);
        } else {
            srcRect = new Rect((w - wh) / 2, 0, (w - wh) / 2 + wh, wh);
        }
        Rect dstRect = new Rect(0, 0, wh, wh);
        canvas.drawBitmap(input, srcRect, dstRect, null);

        return squareBitmap;
    }

    static public Bitmap getCircleBitmap(Bitmap input) {
        int w = input.getWidth();
        int h = input.getHeight();
        int wh = w < h ? w : h;
        Bitmap squareBitmap = Bitmap.createBitmap(wh, wh, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(squareBitmap);
        // Starts fully transparent so the corners outside the circle end up empty.
        canvas.drawARGB(0, 0, 0, 0);

        float cx = wh / 2.0f;
        float cy = wh / 2.0f;
        float radius = wh / 2.0f;

        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(0xFF00FF00);
        canvas.drawCircle(cx, cy, radius, paint);

        Rect srcRect = null;
        if (w < h) {
            srcRect = new Rect(0, (h - wh) / 2, wh, (h - wh) / 2 + wh);
        } else {
            srcRect = new Rect((w - wh) / 2, 0, (w - wh) / 2 + wh, wh);
        }
        Rect dstRect = new Rect(0, 0, wh, wh);
        // SRC_IN keeps each input pixel only where the circle drew, scaled by its alpha, so the
        // anti-aliased edge fades smoothly.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(input, srcRect, dstRect, paint);

        return squareBitmap;
    }

    /**
     * Like getCircleBitmap plus a transparent hole of a third of the radius; for wh=300 the disc
     * radius is 150 and the hole radius 50.
     */
    static public Bitmap getRingBitmap(Bitmap input) {
        int w = input.getWidth();
        int h = input.getHeight();
        int wh = w < h ? w : h;
        Bitmap squareBitmap = Bitmap.createBitmap(wh, wh, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(squareBitmap);
        canvas.drawARGB(0, 0, 0, 0);

        float cx = wh / 2.0f;
        float cy = wh / 2.0f;
        float radius = wh / 2.0f;

        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(0xFF00FF00);
        canvas.drawCircle(cx, cy, radius, paint);

        paint.setColor(0x00000000);
        // SRC replaces the pixels under the small circle with the transparent colour instead of
        // blending; the default mode would leave the green disc untouched, so no hole would
        // appear.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
        canvas.drawCircle(cx, cy, radius / 3.0f, paint);

        Rect srcRect = null;
        if (w < h) {
            srcRect = new Rect(0, (h - wh) / 2, wh, (h - wh) / 2 + wh);
        } else {
            srcRect = new Rect((w - wh) / 2, 0, (w - wh) / 2 + wh, wh);
        }
        Rect dstRect = new Rect(0, 0, wh, wh);
        // Restores an opaque paint alpha; the transparent colour used for the hole would otherwise
        // draw the bitmap invisibly.
        paint.setColor(0xFF00FF00);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(input, srcRect, dstRect, paint);

        return squareBitmap;
    }

    /**
     * Keeps the input's full size and masks with the inscribed oval, so a non-square input yields
     * an ellipse, not a circle.
     */
    public static Bitmap getRoundedBitmap(Bitmap input) {
        Bitmap output = Bitmap.createBitmap(input.getWidth(),
                input.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        canvas.drawARGB(0, 0, 0, 0);

        final Rect rect = new Rect(0, 0, input.getWidth(), input.getHeight());
        final RectF rectF = new RectF(rect);

        final Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(0xffff0000);
        canvas.drawOval(rectF, paint);

        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(input, rect, rect, paint);

        return output;
    }

    /**
     * ringRadius and holeRadius are pixel radii in the wh-sized output, not fractions. The centre
     * square of side ww is scaled to wh. Any exception makes this return null.
     */
    public static Bitmap getCDCoverBitmap(Bitmap input, Bitmap background, int wh, float ringRadius, float holeRadius) {
        Bitmap cdCoverBitmap = null;
        try {
            int w = input.getWidth();
            int h = input.getHeight();
            int ww = w < h ? w : h;
            // An 800x600 input with wh=500 takes the 600x600 centre (100,0,700,600) and scales it
            // down to 500x500.
            cdCoverBitmap = Bitmap.createBitmap(wh, wh, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(cdCoverBitmap);
            canvas.drawARGB(0, 0, 0, 0);

            float cx = wh / 2.0f;
            float cy = wh / 2.0f;
            float radius = ringRadius;

            Paint paint = new Paint();
            paint.setAntiAlias(true);
            paint.setColor(0xFF00FF00);
            canvas.drawCircle(cx, cy, radius, paint);

            paint.setColor(0x00000000);
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
            canvas.drawCircle(cx, cy, holeRadius, paint);

            Rect srcRect = null;
            if (w < h) {
                srcRect = new Rect(0, (h - ww) / 2, ww, (h - ww) / 2 + ww);
            } else {
                srcRect = new Rect((w - ww) / 2, 0, (w - ww) / 2 + ww, ww);
            }

            Rect dstRect = new Rect(0, 0, wh, wh);
            // Makes the paint opaque again so the bitmap is not drawn at zero alpha.
            paint.setColor(0xFF00FF00);
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            canvas.drawBitmap(input, srcRect, dstRect, paint);

            // Draw the background first, then lay the ring-shaped cover on top of it
            Bitmap ringBitmap = Bitmap.createBitmap(cdCoverBitmap);
            {
                // ringBitmap holds a separate copy of the finished ring; without it the clear
                // below would erase the ring before it is composited.
                Rect bgSrcRect = new Rect(0, 0, background.getWidth(), background.getHeight());
                Rect bgDstRect = new Rect(0, 0, wh, wh);
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
                canvas.drawARGB(0, 0, 0, 0);
                // The background is stretched to wh x wh regardless of its aspect ratio, and SRC
                // overwrites rather than blends.
                canvas.drawBitmap(background, bgSrcRect, bgDstRect, paint);
                Paint bgPaint = new Paint();
                bgPaint.setAntiAlias(true);
                bgPaint.setDither(true);
                // bgPaint uses the default blend mode, so the ring lies over the background, which
                // shows through the hole and the corners.
                canvas.drawBitmap(ringBitmap, bgDstRect, bgDstRect, bgPaint);
            }
        } catch (Exception e) {
            cdCoverBitmap = null;
        }
        return cdCoverBitmap;
    }
}
