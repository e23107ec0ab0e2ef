/*
 * Zooms by scaling the whole view through scaleX and scaleY, which are always set together, so
 * getScaleX reads back the current zoom; setZoom clamps every change.
 */
package com.garretro.roadgid.activity;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * Picture view of the image pager that zooms: pinch to scale between 1x and 4x, double tap to
 * switch between 1x and 2x.
 */
public class ZoomImageView extends ImageView {
	private final ScaleGestureDetector scaleDetector;
	private final GestureDetector tapDetector;

	public ZoomImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				// Pinches multiply the current zoom: at 3.5, a factor of 1.5 gives 5.25, which is
				// clamped to 4.
				setZoom(getScaleX() * detector.getScaleFactor());
				return true;
			}
		});
		tapDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDoubleTap(MotionEvent e) {
				// Any zoom above 1 goes back to 1, and a zoom of 1 goes to 2.
				setZoom(getScaleX() > 1 ? 1 : 2);
				return true;
			}
		});
	}

	private void setZoom(float zoom) {
		zoom = Math.max(1, Math.min(zoom, 4));
		setScaleX(zoom);
		setScaleY(zoom);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		scaleDetector.onTouchEvent(event);
		tapDetector.onTouchEvent(event);
		// Returning true keeps the rest of each gesture coming to this view, so both detectors see
		// every event.
		return true;
	}
}
