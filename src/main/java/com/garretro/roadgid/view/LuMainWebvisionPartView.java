/*
 * Builds a tile from the main_webvision_part_view layout with a title and an icon, filled in
 * through setTitle and setImage after Init has inflated the layout. Taps on the title text are
 * forwarded to the registered customClickListener, if there is one.
 */
package com.garretro.roadgid.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.garretro.roadgid.R;

public class LuMainWebvisionPartView extends FrameLayout implements View.OnClickListener {

    private TextView m_titleView;
    private ImageView m_iconImgView;
    private Context Cntx = null;

    public interface customClickListener {
        void onClick(View v);
    }

    /**
     * Public, so callers may also assign the listener directly instead of going through
     * setCustomClickListener.
     */
    public customClickListener mOnClickListener;


    public LuMainWebvisionPartView(Context context) {
        super(context);
        Init(context);
    }

    public LuMainWebvisionPartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        Init(context);
    }

    public LuMainWebvisionPartView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        Init(context);
    }


    private void Init(Context context) {
        Cntx = context;
        LayoutInflater inflater = LayoutInflater.from(context);

        View view = inflater.inflate(R.layout.main_webvision_part_view, this, true);
        m_titleView = view.findViewById(R.id.titleTextView);
        m_iconImgView = view.findViewById(R.id.iconImageView);
        // Only the title text is wired for clicks; onClick forwards them with the whole tile as
        // the view, so callers can tell tiles apart.
        m_titleView.setOnClickListener(this);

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

    @Override
    public void onClick(View v) {
        if (this.mOnClickListener != null) {
            // With no listener set, taps are dropped silently.
            this.mOnClickListener.onClick(this);
        }
    }

}
