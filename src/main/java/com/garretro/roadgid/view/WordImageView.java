package com.garretro.roadgid.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.garretro.roadgid.R;

/**
 * An image button whose placeholder art carries no word: it writes its content description, the
 * word for what a tap does, over the art, white with a dark shadow so that it reads on any colour.
 * The camera files' download button changes its art between download and stop, and its word with it.
 */
public class WordImageView extends ImageView {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public WordImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.WHITE);
        paint.setTextAlign(Paint.Align.CENTER);
        // Text size is in scaled pixels, so it follows the user's font scale. The shadow radius is
        // in density pixels, so it stays the same on screen at any font scale.
        paint.setTextSize(11 * getResources().getDisplayMetrics().scaledDensity);
        paint.setShadowLayer(2 * getResources().getDisplayMetrics().density, 0, 0, Color.BLACK);
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        // Only the download and stop images change the word. Any other image keeps whatever
        // description the view already has.
        if (resId == R.mipmap.doanload_btn || resId == R.mipmap.stop_btn_img) {
            setContentDescription(getResources().getString(resId == R.mipmap.doanload_btn ? R.string.word_download : R.string.word_stop));
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (getContentDescription() != null) {
            // ascent is negative, so this baseline centres the glyphs vertically. Example: height
            // 100, ascent -10, descent 3 gives a baseline at (100 + 10 - 3) / 2 = 53.5.
            canvas.drawText(getContentDescription().toString(), getWidth() / 2f, (getHeight() - paint.ascent() - paint.descent()) / 2f, paint);
        }
    }
}
