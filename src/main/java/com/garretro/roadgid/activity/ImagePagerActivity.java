/*
 * Shows a set of image paths in a swipeable pager with a page counter, previous and next buttons,
 * a delete action and a share action. The path array and the current index are the shared state.
 * onCreate reads them from the intent extras "dataArray" and "dataPosition", or from saved state.
 * onPageSelected keeps the index and counter in step with swipes, and onClick reads both to move,
 * delete or share. Deleting removes the file and its database record, rebuilds the array without
 * that entry and installs a fresh adapter over it.
 */
package com.garretro.roadgid.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.garretro.roadgid.R;
import com.garretro.roadgid.util.FileUtil;
import com.garretro.roadgid.util.LuLog;
import com.garretro.roadgid.util.ScreenUtil;
import com.garretro.roadgid.util.TableDownloadFileInfoUtil;
import com.garretro.roadgid.util.Utils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.io.File;

/**
 * 图片浏览
 * 
 */
public class ImagePagerActivity extends Activity implements ViewPager.OnPageChangeListener, View.OnClickListener{
	private static final String STATE_POSITION = "STATE_POSITION";

	DisplayImageOptions options;

	String[] imageUrls;

	ViewPager pager;
	private TextView pageText;
	ImageLoader imageLoader = ImageLoader.getInstance();

	/**
	 * Index of the page on screen. onPageSelected updates it, so the buttons and the delete and
	 * share actions act on the image the pager last selected.
	 */
	public int curpostion = 0;

	private ImageView image_pre;
	private ImageView image_lat;
	private ImageView image_delete;
	private ImageView image_share;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_image_pager);
		Utils.translucentStatusBar(this, true);
		Bundle bundle = getIntent().getExtras();
		imageUrls = bundle.getStringArray("dataArray");
		curpostion = bundle.getInt("dataPosition", 0);
		if (savedInstanceState != null) {
			// A saved position and list, without the images deleted here, take precedence over
			// those passed in the intent.
			curpostion = savedInstanceState.getInt(STATE_POSITION);
			imageUrls = savedInstanceState.getStringArray("dataArray");
		}

		options = new DisplayImageOptions.Builder().showImageForEmptyUri(R.mipmap.picture_no)
				.showImageOnFail(R.mipmap.picture_no)
				.resetViewBeforeLoading(true).cacheOnDisc(true)
				.imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.displayer(new FadeInBitmapDisplayer(300)).build();

		pager = findViewById(R.id.ppager);
		 pager.setAdapter(new ImagePagerAdapter(imageUrls));
		 pager.setCurrentItem(curpostion);
		 pager.setOnPageChangeListener(this);

		pageText = findViewById(R.id.page_text);
		// The counter is one-based: index 2 of 5 images shows "3/5".
		pageText.setText((curpostion + 1) + "/" + imageUrls.length);

		image_delete = findViewById(R.id.image_delete);
		image_pre = findViewById(R.id.image_pre);
		image_lat = findViewById(R.id.image_lat);
		image_share = findViewById(R.id.image_share);
		image_delete.setOnClickListener(this);
		image_pre.setOnClickListener(this);
		image_lat.setOnClickListener(this);
		image_share.setOnClickListener(this);

		// On KitKat and later the status bar height becomes the counter's top margin, leaving room
		// for the status bar above it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			int statusBarHeight = ScreenUtil.getStatusBarHeight(this);

			RelativeLayout.LayoutParams textPageLayoutParams = (RelativeLayout.LayoutParams) pageText.getLayoutParams();
			textPageLayoutParams.topMargin = statusBarHeight;
			pageText.setLayoutParams(textPageLayoutParams);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// The current page index and the URL list left after deletions are kept.
		outState.putInt(STATE_POSITION, pager.getCurrentItem());
		outState.putStringArray("dataArray", imageUrls);
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(int position) {
		this.curpostion = position;
		LuLog.i("pageActivity", "position:" + curpostion);
		pageText.setText((position + 1) + "/" + imageUrls.length);
	}

	/**
	 * Builds one page per path on demand. The inflated page view is itself the key object, so
	 * isViewFromObject matches by equality and destroyItem removes that same view.
	 */
	private class ImagePagerAdapter extends PagerAdapter {
		private String[] images;
		private LayoutInflater inflater;

		ImagePagerAdapter(String[] images) {
			this.images = images;
			inflater = getLayoutInflater();
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public void finishUpdate(View container) {
		}

		@Override
		public int getCount() {
			return images.length;
		}

		@Override
		public Object instantiateItem(ViewGroup view, int position) {
			View imageLayout = inflater.inflate(R.layout.item_pager_image, view, false);
			ZoomImageView imageView = imageLayout.findViewById(R.id.zoom_image_view);

			RequestOptions options = new RequestOptions().placeholder(R.mipmap.news_bg);
			// Glide loads the path into the zoomable view and shows the placeholder until the
			// image arrives.
			Glide.with(ImagePagerActivity.this).load(images[position]).apply(options).into(imageView);

			view.addView(imageLayout, 0);
			return imageLayout;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view.equals(object);
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}

		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void startUpdate(View container) {
		}

	}

	@Override
	protected void onStop() {
		super.onStop();
		Utils.reConnectBack(this);
	}

	@Override
	public void onClick(View view) {
		
		
		switch (view.getId()) {
		case R.id.image_pre:
			// Going back from the first page gives -1, which is ignored. Moving the pager fires
			// onPageSelected, which updates curpostion and the counter.
			int curentPos = (curpostion - 1);
			LuLog.i("pageActivity", "pageActivity1:" + curentPos);
			if (curentPos >= 0) {

				pager.setCurrentItem(curentPos);
			}

			break;
		case R.id.image_lat:

			int curentPos1 = (curpostion + 1);
			LuLog.i("pageActivity", "pageActivity2:" + curentPos1);
			// Stops at the last index: with 4 images, a tap on index 3 gives 4, which is beyond 3
			// and is ignored.
			if (curentPos1 <= (imageUrls.length - 1)) {
				pager.setCurrentItem(curentPos1);
			}

			break;

		case R.id.image_delete:
			View dialogue = LayoutInflater.from(ImagePagerActivity.this).inflate(R.layout.notice_dialog, null);
			TextView tips=dialogue.findViewById(R.id.dialog_title1);
			tips.setText(getResources().getString(R.string.confirm_delete_file));
			// The positive button carries the cancel label and does nothing. The negative button
			// carries the confirm label and runs the deletion.
			new AlertDialog.Builder(ImagePagerActivity.this)
					.setTitle(null)
					.setView(dialogue)
					.setPositiveButton(getResources().getString(R.string.cancel), null)
					.setNegativeButton(getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							// delete file of phone
							String strFilePath = FileUtil.IMAGE_FILE_PATH;

							TableDownloadFileInfoUtil mFileUtil = new TableDownloadFileInfoUtil(ImagePagerActivity.this);
							// Drops the first seven characters of the stored URL to get a
							// filesystem path; the share action does the same.
							String url = imageUrls[curpostion].substring(7);
							LuLog.i("PlayBack", url);
							File file = new File(url);
							// The database row whose localname equals the path minus
							// FileUtil.IMAGE_FILE_PATH is removed only when the file itself was
							// deleted.
							if (file.delete()) {
								LuLog.i("PlayBack", "success");
								mFileUtil.delete("localname", url.replace(strFilePath, ""));
							}

							// The flag is set after every confirmed delete, whether or not the
							// file removal succeeded.
							LocalFileActivity.localImgUpdate = true;

							// copy every url except the deleted one
							String[] remainingUrls = new String[imageUrls.length - 1];
							// Entries before the deleted index keep their place and later ones
							// shift down by one: deleting index 1 of [a, b, c, d] gives [a, c, d].
							for (int i = 0; i < remainingUrls.length; i++) {
								if (i < curpostion) {
									remainingUrls[i] = imageUrls[i];
								} else if (i >= curpostion) {
									remainingUrls[i] = imageUrls[i + 1];
								}
							}
							// Only deleting the last entry moves the index back, so the pager
							// shows the new last image. Otherwise the following image slides into
							// the same index.
							if (curpostion == imageUrls.length - 1) {
								curpostion = curpostion - 1;
							}
							imageUrls = remainingUrls;
							if(imageUrls.length == 0){
								ImagePagerActivity.this.finish();
							}
							pager = findViewById(R.id.ppager);
							// A new adapter over the shortened array rebuilds the pages, because
							// each adapter holds its own reference to the array it was given.
							pager.setAdapter(new ImagePagerAdapter(imageUrls));
							pager.setCurrentItem(curpostion);
							pager.setOnPageChangeListener(ImagePagerActivity.this);

							pageText = findViewById(R.id.page_text);
							pageText.setText((curpostion + 1) + "/" + imageUrls.length);

						}
					}).show();
			break;

		case R.id.image_share:
			// Shares the current image as a file URI through the system chooser, with an image
			// MIME type.
			String filePath = imageUrls[curpostion].substring(7);
			Uri uri=Uri.fromFile(new File(filePath));
			LuLog.d("share", "uri:"+uri);
			Intent intent = new Intent();  
			intent.setAction(Intent.ACTION_SEND);
			intent.putExtra(Intent.EXTRA_STREAM,uri);  
			intent.setType("image/*");  
			startActivity(Intent.createChooser(intent, "Share To")); 
			break;

		}
	}

}
