package com.mining.app.zxing.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;

/**
 * Stand-in for the outside library com.mining.app.zxing: the overlay over the camera preview for waybill barcodes,
 * a wide, low frame in the middle with the outside dimmed.
 */
public class ViewfinderViewSecond extends ViewfinderView {

	public ViewfinderViewSecond(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void computeFrame(int width, int height, Rect frame) {
		int frameWidth = width * 4 / 5;
		int frameHeight = frameWidth * 2 / 5;
		frame.set((width - frameWidth) / 2, (height - frameHeight) / 2, (width + frameWidth) / 2, (height + frameHeight) / 2);
	}
}
