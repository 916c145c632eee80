/*
 * View that draws one bitmap inside the largest square that fits, centred along the longer side
 * and rotated about the bitmap's centre. The bitmap is loaded on first draw from the CD image
 * resource unless setImageBitmap supplied one first. refreshUI stores a new angle and invalidates
 * the view so onDraw repaints with it.
 */
package com.syvorix.asus2;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class CustomView extends View
{
	// Private
	private Bitmap bitmap = null;
	private float bitmapRotation = 0.0f;
	
	// Constructor
	public CustomView(Context context)
	{
		this(context, null, 0);
	}

	public CustomView(Context context, AttributeSet attrs)
	{
		this(context, attrs, 0);
	}

	public CustomView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}
	
	// Our draw code
	@Override
	protected void onDraw(Canvas canvas)
	{
		// Intercept callback
		super.onDraw(canvas);

		// Check bitmap loaded
		if (bitmap == null)
		{
			bitmap = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.image_cd);
		}

		// Setup paint
		Paint paint = null;

		// Setup draw square
		int left = 0, width = 0;
		int top = 0;
		
		// Calculate drawing square, centered in the view
		if (getWidth() < getHeight())
			width = getWidth();
		else
			width = getHeight();
		// For a 400x300 view, the square side is 300, left is (400-300)/2 = 50 and top is 0; a
		// 300x400 view gives left 0 and top 50.
		if (getWidth() < getHeight())
			left = 0;
		else
			left = (getWidth() - width) / 2;
		if (getWidth() < getHeight())
			top = (getHeight() - width) / 2;
		else
			top = 0;

		// Setup matrix
		Matrix matrix = new Matrix();
		// Fits the bitmap's width to the square side; a 600 px wide bitmap drawn into a 300 px
		// square gives a scale of 0.5.
		float scale = (float)width / (float)bitmap.getWidth();
		matrix.reset();
		// Rotation happens first in bitmap coordinates about its own centre, then scaling and the
		// offset, so the image turns in place.
		matrix.postRotate(bitmapRotation, bitmap.getWidth() / 2, bitmap.getHeight() / 2);
		matrix.postScale(scale, scale);
		matrix.postTranslate(left, top);

		// Draw bitmap
	    canvas.drawBitmap(bitmap, matrix, paint);
	}

	// Set bitmap to draw
	public void setImageBitmap(Bitmap imageBitmap)
	{
		bitmap = imageBitmap;
	}

	// Refresh UI
	public void refreshUI(float rotation)
	{
		bitmapRotation = rotation;
		invalidate();
	}
}
