/*
 * Builds one TextView per adapter page into a horizontal LinearLayout inside the scroll view.
 * onDraw then paints the underline, the sliding indicator and the dividers from currentPosition
 * and currentOffset, which the page listener updates on every scroll. setViewPager needs a pager
 * that already has its adapter. The styling setters work before or after it, since updateTabStyles
 * walks whatever tabs exist at the time.
 */
package com.garretro.roadgid.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

/**
 * A row of tabs, one per page title of a ViewPager, with an indicator under the current tab that
 * follows the paging. Tapping a tab shows its page unless tab clicks are turned off. Page changes
 * are handed on to the listener set with {@link #setOnPageChangeListener}. Every setter restyles
 * the tabs already built.
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {
	private final LinearLayout tabsContainer;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private ViewPager pager;
	private ViewPager.OnPageChangeListener delegatePageListener;
	/**
	 * currentPosition is the page the indicator starts from, and currentOffset is the 0..1
	 * fraction of the way toward the next tab. Both come from onPageScrolled.
	 */
	private int currentPosition;
	private float currentOffset;
	private boolean shouldExpand;
	/**
	 * When false, taps on tabs do nothing, but swiping still moves the indicator.
	 */
	private boolean tabClick = true;
	private int indicatorColor = 0xFF666666;
	private int underlineColor = 0x1A000000;
	private int dividerColor = 0x1A000000;
	private int textColor = 0xFF666666;
	/**
	 * It equals textColor by default, so the selected tab looks the same until a different colour
	 * is set.
	 */
	private int selectedTextColor = 0xFF666666;
	private int indicatorHeight;
	private int underlineHeight;
	private int textSize;

	public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Fill the viewport so that expanded tabs can share the full width when their content is
		// narrower than the strip.
		setFillViewport(true);
		// A scroll view skips onDraw by default, and the indicator, underline and dividers are
		// painted there.
		setWillNotDraw(false);
		tabsContainer = new LinearLayout(context);
		addView(tabsContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		indicatorHeight = dp(8);
		underlineHeight = dp(2);
		// Converts 12sp to px once, because updateTabStyles applies textSize in COMPLEX_UNIT_PX.
		textSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics());
	}

	private int dp(int value) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
	}

	public void setViewPager(final ViewPager pager) {
		this.pager = pager;
		pager.addOnPageChangeListener(new PageListener());
		tabsContainer.removeAllViews();
		for (int i = 0; i < pager.getAdapter().getCount(); i++) {
			final int position = i;
			TextView tab = new TextView(getContext());
			tab.setText(pager.getAdapter().getPageTitle(i));
			tab.setGravity(Gravity.CENTER);
			tab.setPadding(dp(24), 0, dp(24), 0);
			tab.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (tabClick) {
						pager.setCurrentItem(position);
					}
				}
			});
			tabsContainer.addView(tab);
		}
		// Start from the pager's current page, so the indicator is placed right before any scroll
		// callback arrives.
		currentPosition = pager.getCurrentItem();
		updateTabStyles();
	}

	private void updateTabStyles() {
		for (int i = 0; i < tabsContainer.getChildCount(); i++) {
			TextView tab = (TextView) tabsContainer.getChildAt(i);
			// Expanded tabs get zero width and weight 1, so the row is split equally. Otherwise
			// each tab is as wide as its text plus 24dp of padding on each side.
			tab.setLayoutParams(shouldExpand ? new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1f)
					: new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
			tab.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
			// The highlight follows the pager's current item rather than currentPosition, which
			// during a swipe holds the page to the left.
			tab.setTextColor(pager != null && i == pager.getCurrentItem() ? selectedTextColor : textColor);
		}
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Without tabs, getChildAt(currentPosition) would return null.
		if (tabsContainer.getChildCount() == 0) {
			return;
		}
		int height = getHeight();
		paint.setColor(underlineColor);
		canvas.drawRect(0, height - underlineHeight, tabsContainer.getWidth(), height, paint);
		View tab = tabsContainer.getChildAt(currentPosition);
		float left = tab.getLeft(), right = tab.getRight();
		// Between tabs the indicator moves its edges by the offset. For example, with tab 1 at
		// 100..200, tab 2 at 200..340 and offset 0.25, it spans 125..235.
		if (currentOffset > 0 && currentPosition < tabsContainer.getChildCount() - 1) {
			View next = tabsContainer.getChildAt(currentPosition + 1);
			left += currentOffset * (next.getLeft() - left);
			right += currentOffset * (next.getRight() - right);
		}
		paint.setColor(indicatorColor);
		canvas.drawRect(left, height - indicatorHeight, right, height, paint);
		paint.setColor(dividerColor);
		// Draws a 1dp divider at the right edge of each tab except the last, inset 12dp from the
		// top and bottom.
		for (int i = 0; i < tabsContainer.getChildCount() - 1; i++) {
			float x = tabsContainer.getChildAt(i).getRight();
			canvas.drawRect(x, dp(12), x + dp(1), height - dp(12), paint);
		}
	}

	private class PageListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			// Stores the scroll state and redraws, so the indicator tracks the finger frame by
			// frame.
			currentPosition = position;
			currentOffset = positionOffset;
			invalidate();
			if (delegatePageListener != null) {
				delegatePageListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
			}
		}

		@Override
		public void onPageSelected(int position) {
			// Recolours the text so that the newly selected tab gets selectedTextColor.
			updateTabStyles();
			if (delegatePageListener != null) {
				delegatePageListener.onPageSelected(position);
			}
		}

		@Override
		public void onPageScrollStateChanged(int state) {
			if (delegatePageListener != null) {
				delegatePageListener.onPageScrollStateChanged(state);
			}
		}
	}

	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		delegatePageListener = listener;
	}

	public void setTabClick(boolean tabClick) {
		this.tabClick = tabClick;
	}

	public void setShouldExpand(boolean shouldExpand) {
		this.shouldExpand = shouldExpand;
		updateTabStyles();
	}

	public void setDividerColor(int color) {
		dividerColor = color;
		invalidate();
	}

	public void setUnderlineHeight(int px) {
		underlineHeight = px;
		invalidate();
	}

	public void setIndicatorHeight(int px) {
		indicatorHeight = px;
		invalidate();
	}

	public void setIndicatorColor(int color) {
		indicatorColor = color;
		invalidate();
	}

	public void setIndicatorColorResource(int resId) {
		// Resolves the colour resource to an ARGB value and redraws through setIndicatorColor.
		setIndicatorColor(getResources().getColor(resId));
	}

	public void setTextSize(int px) {
		textSize = px;
		updateTabStyles();
	}

	public void setTextColor(int color) {
		textColor = color;
		updateTabStyles();
	}

	public void setSelectedTextColor(int color) {
		selectedTextColor = color;
		updateTabStyles();
	}
}
