/*
 * Stand-in for the GifView widget of the com.ant.liao GIF library (not served): a View, made from
 * XML, that shows a GIF resource. setGifImage reads the resource with Resources.openRawResource and
 * decodes it with android.graphics.Movie; an animated GIF plays its frames in a loop, any other
 * image shows its first frame.
 */
package com.ant.liao;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

public class GifView extends View {

    /** How frames are shown while the GIF is being decoded (the type the callers set). */
    public enum GifImageType {
        COVER
    }

    private Movie movie;
    private Bitmap firstFrame;
    private long movieStart;

    public GifView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** This stand-in decodes the whole GIF in setGifImage before it draws, so every type draws the same. */
    public void setGifImageType(GifImageType type) {
    }

    public void setGifImage(int resId) {
        byte[] data;
        InputStream in = getResources().openRawResource(resId);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) > 0)
                out.write(buffer, 0, n);
            data = out.toByteArray();
        } catch (IOException e) {
            data = new byte[0];
        } finally {
            try {
                in.close();
            } catch (IOException e) {
            }
        }
        movie = Movie.decodeByteArray(data, 0, data.length);
        if (movie != null && movie.duration() <= 0) {
            movie = null;
        }
        firstFrame = movie == null ? BitmapFactory.decodeByteArray(data, 0, data.length) : null;
        movieStart = 0;
        requestLayout();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = movie != null ? movie.width() : firstFrame != null ? firstFrame.getWidth() : 0;
        int h = movie != null ? movie.height() : firstFrame != null ? firstFrame.getHeight() : 0;
        setMeasuredDimension(resolveSize(w + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(h + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (movie != null) {
            long now = SystemClock.uptimeMillis();
            if (movieStart == 0)
                movieStart = now;
            movie.setTime((int) ((now - movieStart) % movie.duration()));
            movie.draw(canvas, getPaddingLeft(), getPaddingTop());
            invalidate();
        } else if (firstFrame != null) {
            canvas.drawBitmap(firstFrame, getPaddingLeft(), getPaddingTop(), null);
        }
    }
}
