/*
 * Builds a title bar by inflating common_title_bar into this RelativeLayout and caching its left
 * button, right button, centre text and inner bar layout. Callers then drive the bar through
 * setters that change text, visibility, listeners, margins and compound drawables on those cached
 * views. Image setters scale a drawable to a fixed dp height while keeping its aspect ratio.
 * Several text and image setters also reset the button's margin, so the last such call decides it.
 * Both constructors inflate at once, so any setter can be called right after construction.
 */
package com.garretro.roadgid.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garretro.roadgid.R;
import com.garretro.roadgid.util.SystemMethod;

public class TitleBarView extends RelativeLayout {

    private static final String TAG = "TitleBarView";

    private Button btnLeft;
    private Button btnRight;
    private TextView tv_center;
    private View titleView;
    private RelativeLayout title_bar_layout;
    /**
     * Kept for resource lookups and dp-to-pixel conversion in the image setters.
     */
    private Context mContext;

    public TitleBarView(Context context) {
        super(context);
        mContext = context;
        initView();
    }

    public TitleBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initView();
    }

    private void initView() {
        // Passing this as the root attaches the layout and makes inflate return this view, so
        // titleView is the bar itself and hiding it hides the whole component.
        titleView = LayoutInflater.from(mContext).inflate(
                R.layout.common_title_bar, this);
        btnLeft = findViewById(R.id.title_btn_left);
        btnRight = findViewById(R.id.title_btn_right);
        tv_center = findViewById(R.id.title_txt);
        title_bar_layout = findViewById(R.id.title_bar_layout);

    }
    
    public void setTitleTopMaging(int topMaging) {
    	// The cast requires the inner bar's parent in the layout to be a FrameLayout; otherwise a
    	// ClassCastException is thrown.
    	FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) title_bar_layout.getLayoutParams();
    	lp.topMargin = topMaging;
    	title_bar_layout.setLayoutParams(lp);
    }

    public void setPopWindow(PopupWindow popWindow, TitleBarView view) {
    }

    public void setViewGone() {
        titleView.setVisibility(View.GONE);
    }

    public void setViewVisible() {
        titleView.setVisibility(View.VISIBLE);
    }

    /**
     * Arguments are View visibility constants such as View.VISIBLE or View.GONE, applied in turn
     * to the left button, centre text and right button.
     */
    public void setCommonTitle(int left, int center, int right) {
        btnLeft.setVisibility(left);
        btnRight.setVisibility(right);
        tv_center.setVisibility(center);
    }


    public void setBtnLeft(int resId, int res_txt) {
        Drawable drawable = mContext.getResources().getDrawable(resId);
        int d_height = 20;
        int height = SystemMethod.dip2px(mContext, d_height);
        // Width keeps the aspect ratio: with a 40 px height and a 32x64 drawable, width is
        // 40*32/64 = 20. A drawable reporting zero intrinsic height makes this integer division
        // throw.
        int width = height * drawable.getIntrinsicWidth() / drawable.getIntrinsicHeight();
        // Bounds must be set here because setCompoundDrawables, unlike the WithIntrinsicBounds
        // variant, draws the drawable at its own bounds.
        drawable.setBounds(0, 0, width, height);
        btnLeft.setText(res_txt);
        btnLeft.setCompoundDrawables(drawable, null, null, null);
    }

    public void setBtnLeft(int res_txt) {
        btnLeft.setText(res_txt);
        RelativeLayout.LayoutParams lp = (LayoutParams) btnLeft.getLayoutParams();
        // A text-only left button sits flush; setBtnLeftImage sets this margin back to 20 px.
        lp.leftMargin = 0;
        btnLeft.setLayoutParams(lp);
    }

    public void setBtnLeft(String txt) {
        btnLeft.setText(txt);
    }

    public void setBtnLeftImage(int res_left_btn_image) {
        RelativeLayout.LayoutParams lp = (LayoutParams) btnLeft.getLayoutParams();
        lp.leftMargin = 20;
        btnLeft.setLayoutParams(lp);
        Drawable drawable = mContext.getResources().getDrawable(res_left_btn_image);
        int d_height = 25;
        int height = SystemMethod.dip2px(mContext, d_height);
        int width = height * drawable.getIntrinsicWidth() / drawable.getIntrinsicHeight();
        drawable.setBounds(0, 0, width, height);
        btnLeft.setCompoundDrawables(drawable, null, null, null);
    }

    public void removeBtnLeftImage() {
        btnLeft.setCompoundDrawables(null, null, null, null);
    }

    public void setBtnRight(int res_txt) {
        RelativeLayout.LayoutParams lp = (LayoutParams) btnRight.getLayoutParams();
        // Text given as a resource id sits flush right, while setBtnRightText and setBtnRightImage
        // use 20 and 30 px margins.
        lp.rightMargin = 0;
        btnRight.setLayoutParams(lp);
        btnRight.setText(res_txt);
    }
    
    public void setBtnRightText(String text) {      
        RelativeLayout.LayoutParams lp = (LayoutParams) btnRight.getLayoutParams();
        lp.rightMargin = 20;
        btnRight.setLayoutParams(lp);        
        btnRight.setText(text);      
    }
    
    public void setBtnRightEmpty() {      
        btnRight.setText("");
        btnRight.setCompoundDrawables(null, null, null, null);
    }

    public void setBtnRightImage(int res_right_btn_image) {
    	RelativeLayout.LayoutParams lp = (LayoutParams) btnRight.getLayoutParams();
    	lp.rightMargin = 30;
    	btnRight.setLayoutParams(lp);    	
    	
        Drawable drawable = mContext.getResources().getDrawable(res_right_btn_image);
        int d_height = 30;
        int d_padding = 20;
        int height = SystemMethod.dip2px(mContext, d_height);
        // The fixed 20 px is taken off both width and height; with a 60 px height and a square
        // drawable, the bounds become 40x40.
        int width = height * drawable.getIntrinsicWidth() / drawable.getIntrinsicHeight()
        		- d_padding;
        drawable.setBounds(0, 0, width, height - d_padding);
        btnRight.setCompoundDrawables(null, null, drawable, null);
    }

    public void removeBtnRightImage() {
        btnRight.setCompoundDrawables(null, null, null, null);
    }

    public void setTitleText(int res_txt) {
        tv_center.setText(res_txt);
    }

    public void setTitleTextStr(String txt) {
        tv_center.setText(txt);
    }

    public void setBtnLeftOnclickListener(View.OnClickListener listener) {
        btnLeft.setOnClickListener(listener);
    }

    public void setBtnRightOnclickListener(View.OnClickListener listener) {
        btnRight.setOnClickListener(listener);
    }

    /**
     * Only the texts are cleared; listeners, drawables and visibility are left as they are.
     */
    public void destoryView() {
        btnLeft.setText(null);
        btnRight.setText(null);
        tv_center.setText(null);
    }
}
