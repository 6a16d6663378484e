package com.mining.app.zxing.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

/**
 * Stand-in for the outside library com.mining.app.zxing: the overlay over the camera preview for QR codes,
 * a square frame in the middle with the outside dimmed.
 */
public class ViewfinderView extends View {

	private static final int MASK_COLOR = 0x60000000;

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Rect frame = new Rect();

	public ViewfinderView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void drawViewfinder() {
		invalidate();
	}

	protected void computeFrame(int width, int height, Rect frame) {
		int side = Math.min(width, height) * 3 / 5;
		frame.set((width - side) / 2, (height - side) / 2, (width + side) / 2, (height + side) / 2);
	}

	/**
	 * Draws one still frame, whereas the library's view takes its frame from the camera manager
	 * and keeps redrawing to animate a scan line.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		int width = getWidth();
		int height = getHeight();
		computeFrame(width, height, frame);
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(MASK_COLOR);
		canvas.drawRect(0, 0, width, frame.top, paint);
		canvas.drawRect(0, frame.top, frame.left, frame.bottom, paint);
		canvas.drawRect(frame.right, frame.top, width, frame.bottom, paint);
		canvas.drawRect(0, frame.bottom, width, height, paint);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
		paint.setColor(Color.WHITE);
		canvas.drawRect(frame, paint);
	}
}
