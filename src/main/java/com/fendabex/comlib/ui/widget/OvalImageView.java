/*
 * An ImageView drawn through an oval clip fitted to its current width and height, so a square view
 * shows a circle.
 */
package com.fendabex.comlib.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/** 椭圆（头像）图片 */
public class OvalImageView extends ImageView {
	private final Path path = new Path();

	public OvalImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Rebuilt on every draw so a change in size is picked up.
		path.reset();
		path.addOval(new RectF(0, 0, getWidth(), getHeight()), Path.Direction.CW);
		canvas.clipPath(path);
		super.onDraw(canvas);
	}
}
