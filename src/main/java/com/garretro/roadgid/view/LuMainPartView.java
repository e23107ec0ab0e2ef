/*
 * Builds a tappable tile from the main_part_view layout: a title, an optional icon and a text view
 * that takes the touches. Init inflates the layout into the frame and styles it by the global OEM
 * setting, and the setters change the title, the icon and their visibility afterwards. A tap on
 * the text view reaches the registered customClickListener with this tile as the view, while
 * setCustomLongPressListener adds a touch listener on that same text view that times each press
 * from down to release.
 */
package com.garretro.roadgid.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.garretro.roadgid.R;
import com.garretro.roadgid.util.Utils;

public class LuMainPartView extends FrameLayout implements View.OnClickListener {

    private TextView m_titleView;
    private ImageView m_iconImgView;
    private TextView m_clickTextView;
    private Context Cntx = null;

    /**
     * Wall-clock time in ms of the last ACTION_DOWN on the text view; it stays zero until the
     * first press, so a release with no recorded down is not timed.
     */
    private long mPressDownTime = 0;

    private customLongPressListener mLongListener = null;

    public interface customClickListener {
        void onClick(View v);
    }

    public interface customLongPressListener {
        void onLongPressed();
    }


    public customClickListener mOnClickListener;


    public LuMainPartView(Context context) {
        super(context);
        Init(context);
    }

    public LuMainPartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        Init(context);
    }

    public LuMainPartView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        Init(context);
    }


    private void Init(Context context) {
        Cntx = context;
        LayoutInflater inflater = LayoutInflater.from(context);

        View view = inflater.inflate(R.layout.main_part_view, this, true);
        m_titleView = view.findViewById(R.id.titleTextView);
        m_iconImgView = view.findViewById(R.id.iconImageView);

        // With the carcam OEM the title takes the carcam theme colour and the icon gets a
        // transparent background; for any other OEM the icon is hidden here, though
        // setImageVisible(true) can show it again later.
        if (Utils.g_current_oem == Utils.g_oem_carcam) {
            m_titleView.setTextColor(Utils.carcamTheamColor);
            m_iconImgView.setBackgroundColor(Color.TRANSPARENT);
        } else {
            m_iconImgView.setVisibility(GONE);
        }

        m_clickTextView = view.findViewById(R.id.clickTextView);
        m_clickTextView.setOnClickListener(this);

    }

    public void setTitle(String title) {
        m_titleView.setText(title);
    }

    public void setImage(int resid) {
        m_iconImgView.setImageResource(resid);
    }

    public void setCustomClickListener(customClickListener listener) {
        mOnClickListener = listener;
    }

    public void setImageVisible(boolean visible) {
        m_iconImgView.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setTitleVisible(boolean visible) {
        m_titleView.setVisibility(visible ? VISIBLE : GONE);
    }

    @Override
    public void onClick(View v) {
        if (this.mOnClickListener != null) {
            // Passes the whole tile rather than the inner text view, so one listener shared by
            // several tiles can tell them apart by the view it gets.
            this.mOnClickListener.onClick(this);
        }
    }

    public void setCustomLongPressListener(customLongPressListener listener) {
        this.mLongListener = listener;
        if (m_clickTextView != null) {
            m_clickTextView.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View view, MotionEvent motionEvent) {
                            if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                                mPressDownTime = System.currentTimeMillis();
                            } else if ((motionEvent.getAction() == MotionEvent.ACTION_UP || motionEvent.getAction() == MotionEvent.ACTION_CANCEL)
                                    && mPressDownTime != 0) {
                                // Example: down at 1,000 ms and up at 7,500 ms gives 6,500 ms,
                                // which is above the limit, so the listener fires; a cancel is
                                // timed the same way as a release.
                                long elapsedTime = System.currentTimeMillis() - mPressDownTime;
                                // a press held longer than 5 seconds counts as a long press
                                if (elapsedTime > 5 * 1000 && mLongListener != null) {
                                    mLongListener.onLongPressed();
                                    // Returning true consumes the release, so the text view does
                                    // not also turn it into a click; shorter presses return false
                                    // and still click.
                                    return true;
                                }
                            }
                            return false;
                        }
                    }
            );
        }

    }
}
