/*
 * Static helpers and process-wide state shared across the app. Public static fields hold
 * preference keys, the connected device's type and connection flags, and the OEM code. The OEM
 * code picks the storage folder through getFileRootPath. Strings persist in a private
 * SharedPreferences file named "DashGoPush". The remaining methods build dialogs, read screen
 * size, style views, and turn file paths into content or FileProvider URIs. Those URIs are handed
 * to system intents for sharing and playback, or used to copy a file into DCIM: through MediaStore
 * on Android Q and later, and by a direct copy followed by a media scan before that.
 */
package com.garretro.roadgid.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Outline;
import android.graphics.drawable.GradientDrawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.FileUtils;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.garretro.roadgid.R;
import com.garretro.roadgid.vo.SDCardFileEntity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.FileNameMap;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class Utils {

	private static final String TAG = "Utils";

	/**
	 * Keys into the "DashGoPush" preferences file used by setValueToPrefrence and
	 * getValueFromPrefrence.
	 */
	public static String uploadRootPathPrefence = "uploadRootPathPrefence";
	public static String lastDeviceTypePrefence = "lastDeviceType";
	public static String debugStatePrefence = "debugStatePrefence";
	public static String supportGPSPrefence = "supportGPS";
	public static String pushTokenPrefence = "googlePushToken";
	public static String pushIdPrefence = "pushServerDvId";
	public static String lastGPSStatePrefence = "lastGPSStatePrefence";
	public static String lastMediaTypePrefence = "lastMediaType";
	public static String curDeviceSSIDPrefence = "curDeviceSSID";
	public static String curDeviceVersionPrefence = "curDeviceVersion";

	/**
	 * Mutable globals read and written by other classes through static access; they return to
	 * these initial values each time the process starts.
	 */
	public static int NNN = 1;
	public static boolean g_isS6Device = false;
	public static boolean g_bNeedOnlinePlayback = true;
	public static boolean g_bNeedEnterPlayback = false;
	public static boolean isDeviceConnect = false;
	public static String connectSSID = "";
	public static int connectId = -99999999;

	/**
	 * Device type codes; g_deviceType starts as LuDeviceType_none (0), which is also what
	 * getValueFromPrefrence reports for a missing lastDeviceType entry.
	 */
	public static int LuDeviceType_none = 0;
	public static int LuDeviceType_nvt = 1;
	public static int LuDeviceType_hisi = 2;
	public static int LuDeviceType_wifi = 3;
	public static int LuDeviceType_mstar = 4;
	public static int LuDeviceType_jieli = 5;
	public static int g_deviceType = LuDeviceType_none;
	/**
	 * Opaque ARGB colour value (alpha byte 0xFF).
	 */
	public static int carcamTheamColor = 0xFFFF8200;

	//OEM define
	public static int g_oem_fujida = 1;
	/**
	 * OEM codes compared against g_current_oem in getFileRootPath; each must stay distinct or two
	 * brands would share a folder.
	 */
	public static int g_oem_wonda = 2;
	public static int g_oem_streetstorm = 3;
	public static int g_oem_webvision = 4;
	public static int g_oem_aguri = 5;
	public static int g_oem_marubox = 6;
	public static int g_oem_axper = 7;
	public static int g_oem_incar = 8;
	public static int g_oem_muben = 9;
	public static int g_oem_carcam = 10;
	public static int g_oem_trendvision = 11;

	public static int g_oem_roadgid = 12;
	public static int g_oem_prology = 13;
	public static int g_oem_daocam = 14;


	//通过选择的OEM设备设置文件保存路径
	public static int g_current_oem = g_oem_roadgid;//OEM设备选择
	/**
	 * Maps g_current_oem to a folder name wrapped in slashes. With the default g_oem_roadgid (12)
	 * it returns "/Roadgid/"; a code matching no branch returns "".
	 */
	public static String getFileRootPath() {
		if (g_current_oem == g_oem_fujida) {
			return "/Fujida/";
		} else if (g_current_oem == g_oem_wonda) {
			return "/DashGoPush/";
		} else if (g_current_oem == g_oem_streetstorm) {
			return "/streetstorm/";
		} else if (g_current_oem == g_oem_webvision) {
			return "/webvision/";
		} else if (g_current_oem == g_oem_aguri) {
			return "/aguri/";
		} else if (g_current_oem == g_oem_marubox) {
			return "/MARUBOX/";
		} else if (g_current_oem == g_oem_axper) {
			return "/Axper/";
		} else if (g_current_oem == g_oem_incar) {
			return "/incar/";
		} else if (g_current_oem == g_oem_muben) {
			return "/muben/";
		} else if (g_current_oem == g_oem_carcam) {
			return "/carcam/";
		} else if (g_current_oem == g_oem_trendvision) {
			return "/TVConnect/";
		}else if (g_current_oem == g_oem_roadgid){
			return "/Roadgid/";
		}else if (g_current_oem == g_oem_prology){
			return "/Prology/";
		}else if (g_current_oem == g_oem_daocam){
			return "/DaoCam/";
		}else{
			return "";
		}
	}


	/**
	 * A new SimpleDateFormat is built per call, using the device's default locale. A malformed
	 * pattern throws IllegalArgumentException.
	 */
	public static String getCurrentTime(String formatStr){
		Date currentTime = new Date();
		SimpleDateFormat formatter = new SimpleDateFormat(formatStr, Locale.getDefault());
		String dateString = formatter.format(currentTime);
		return dateString;
	}

	/**
	 * The default pattern has two spaces between the date and the time.
	 */
	public static String getCurrentTime(){
		return  getCurrentTime("yyyy-MM-dd  HH:mm:ss");
	}

	/**
	 * A null value deletes the key rather than storing null. commit() writes synchronously and
	 * blocks the calling thread until the file is saved.
	 */
	public static void setValueToPrefrence(Context context,String key,String value){
//		保存到本地
		SharedPreferences sharedPreferences = context.getSharedPreferences("DashGoPush", context.MODE_PRIVATE);
		SharedPreferences.Editor editor =  sharedPreferences.edit();
		if (value == null) {
			editor.remove(key);
		} else {
			editor.putString(key, value);
		}

		editor.commit();
	}

	/**
	 * A missing key yields "". The lastDeviceType fallback to "0" is chosen only when the caller
	 * passes the Utils.lastDeviceTypePrefence field itself, because the key is compared by
	 * reference.
	 */
	public static String getValueFromPrefrence(Context context,String key){
		SharedPreferences sharedPreferences = context.getSharedPreferences("DashGoPush", context.MODE_PRIVATE);
		String result =  sharedPreferences.getString(key,"");
		if (key == Utils.lastDeviceTypePrefence && result.length() == 0){
			result = "0";
		}
		return  result;
	}

	/**
	 * The listener is attached to the button labelled "confirm" in the negative slot. The "cancel"
	 * label sits in the positive slot with no listener, so it only closes the dialog.
	 */
	public static void alertDownloadingDialog(Context context, DialogInterface.OnClickListener listener) {

		View dialogView = LayoutInflater.from(context).inflate(R.layout.notice_dialog, null);
		TextView title = dialogView.findViewById(R.id.dialog_title1);
		title.setText(context.getResources().getString(R.string.downloadIng));
		new AlertDialog.Builder(context).setTitle(null).setView(dialogView)
				.setPositiveButton(context.getResources().getString(R.string.cancel), null)
				.setNegativeButton(context.getResources().getString(R.string.confirm), listener).show();

	}

	/**
	 * Finishes the activity only while the app is not in the foreground.
	 */
	public static void reConnectBack(Activity activity){
		if (!isAppOnForeground(activity)){
			activity.finish();
		}
	}

	/**
	 * True only if some running process named after this package has foreground importance. A null
	 * process list counts as background.
	 */
	public static boolean isAppOnForeground(Context context) {
		ActivityManager activityManager = (ActivityManager) context.getApplicationContext().getSystemService(context.ACTIVITY_SERVICE);
		String packageName = context.getApplicationContext().getPackageName();
		List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
		if (appProcesses == null){
			return false;
		}
		for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
			// The name of the process that this object is associated with.
			if (appProcess.processName.equals(packageName) && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Throws NullPointerException when getPackageInfo returns null; getVersionCode behaves the
	 * same way.
	 */
	public static String getVersionName(Context context){
    	return getPackageInfo(context).versionName;
    }
    
    public static int getVersionCode(Context context){
    	return getPackageInfo(context).versionCode;
    }
    
    /**
     * Any exception from the lookup is logged and swallowed, leaving null as the result.
     */
    private static PackageInfo getPackageInfo(Context context){
		PackageInfo pi = null;
		
		try {
			PackageManager pm = context.getPackageManager();
			pi = pm.getPackageInfo(context.getPackageName(),
					PackageManager.GET_CONFIGURATIONS);
			
			return pi;
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return pi;
	}

	/**
	 * 复制单个文件
	 *
	 * @param oldPath
	 *            String 原文件路径
	 * @param newPath
	 *            String 复制后路径
	 */
	public static void copyFile(String oldPath, String newPath) {
		// A missing source file does nothing, and an existing destination is overwritten. Any
		// exception is printed and swallowed, so the caller cannot tell whether the copy happened.
		// The running byte total is printed after every 1444-byte chunk.
		try {
			int bytesum = 0;
			int byteread = 0;
			File oldfile = new File(oldPath);
			if (oldfile.exists()) { //文件存在时
				// Both streams close when the copy ends, also on a read or write error.
				try (InputStream inStream = new FileInputStream(oldPath); //读入原文件
					 FileOutputStream fs = new FileOutputStream(newPath)) {
					byte[] buffer = new byte[1444];
					while ((byteread = inStream.read(buffer)) != -1) {
						bytesum += byteread; //字节数 文件大小
						System.out.println(bytesum);
						fs.write(buffer, 0, byteread);
					}
				}
			}
		} catch (Exception e) {
			System.out.println("复制单个文件操作出错");
			e.printStackTrace();
		}
	}

	/**
	 * getRealMetrics reports the whole display, including the areas under the status and
	 * navigation bars.
	 */
	public static int getScreenWidth(Context context){
		int width = 0;
		WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics outMetrics = new DisplayMetrics();
		windowManager.getDefaultDisplay().getRealMetrics(outMetrics);

		width = outMetrics.widthPixels;

		return width;
	}

	/**
	 * Like getScreenWidth, this measures the full display height, system bars included.
	 */
	public static int getScreenHeight(Context context) {
		int height = 0;
		WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics outMetrics = new DisplayMetrics();
		windowManager.getDefaultDisplay().getRealMetrics(outMetrics);

		height = outMetrics.heightPixels;
		return height;
	}

	/**
	 * Replaces any existing layout params. The float values are truncated toward zero, so x = 10.9
	 * becomes a 10-pixel left margin. The right and bottom margins are set to 0.
	 */
	public static void setViewFLayout(float x, float y, float w, float h, View view) {
		if (view == null) {
			return;
		}
		FrameLayout.LayoutParams layout = new FrameLayout.LayoutParams((int) w, (int) h);

		layout.setMargins((int) x, (int) y, 0, 0);
		view.setLayoutParams(layout);
	}

	/**
	 * The background is a rounded stroke-only GradientDrawable. From Lollipop the view's content
	 * is also clipped to a rounded rectangle of the same radius.
	 */
	public static void setRadius(int backgroundColor, int strokeW, int strokeColor, final float radius, View v) {
		if (v == null) {
			return;
		}
		GradientDrawable gradientDrawable = new GradientDrawable();

		gradientDrawable.setCornerRadius(radius);
		gradientDrawable.setStroke(strokeW,strokeColor);
		v.setBackground(gradientDrawable);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
		{
			ViewOutlineProvider viewOutlineProvider = new ViewOutlineProvider()
			{
				@Override
				public void getOutline(View view, Outline outline)
				{
					// The view's size is read at each outline query, so the clip follows the view
					// when it is resized.
					outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), radius);
				}
			};
			v.setOutlineProvider(viewOutlineProvider);
			v.setClipToOutline(true);
		}

	}

	public static void playOnlineVideoBySystem(String videoUrl, Context context){
		LuLog.i("playback","..............playy online video "+videoUrl);
		Uri uri = Uri.parse(videoUrl);
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(uri, "video/*");
		context.startActivity(intent);

	}

	/**
	 * Called only when the user taps the confirm button.
	 */
	public interface LuShowDialogCallback{
		public void didConfirm();
	}

	/**
	 * The dialog has a single button, placed in the negative slot. Dismissing it any other way
	 * never reaches the callback.
	 */
	public static void showDialog(Context context, String message, final LuShowDialogCallback callback){
		AlertDialog.Builder deleteDialog = new AlertDialog.Builder(context);
		deleteDialog.setMessage(message);
		deleteDialog.setNegativeButton(context.getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (callback != null){
					callback.didConfirm();
				}
			}
		});
		deleteDialog.show();
	}

	/**
	 * True only for PERMISSION_DENIED; a granted permission returns false.
	 */
	public static boolean lacksPermission(Context context,String permission) {
		return ContextCompat.checkSelfPermission(context, permission) ==
				PackageManager.PERMISSION_DENIED;
	}



	/**
	 * FLAG_ACTIVITY_NEW_TASK lets this start from a non-activity context. From API 9 it opens this
	 * app's details page in system settings; the older branch targets the legacy settings screen
	 * through extras.
	 */
	public static void toSelfSetting(Context context) {
		Intent mIntent = new Intent();
		mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
			mIntent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
			mIntent.setData(Uri.fromParts("package", context.getPackageName(), null));
		} else //noinspection StatementWithEmptyBody
			if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.FROYO) {
			mIntent.setAction(Intent.ACTION_VIEW);
			mIntent.setClassName("com.android.settings", "com.android.setting.InstalledAppDetails");
			mIntent.putExtra("com.android.settings.ApplicationPkgName", context.getPackageName());
		}
		context.startActivity(mIntent);
	}
	
	public static Uri getFileUriForPath(Context context,String strFilePath){
		if (context == null || strFilePath == null || strFilePath.equals("") ){
			return  null;
		}
		Uri resultUri;
		File file = new File(strFilePath);
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			resultUri = FileProvider.getUriForFile(context,context.getPackageName()+".fileprovider",file);
		}else {
			resultUri = Uri.fromFile(file);
		}
		
		return resultUri;
	}
	
	/**
	 * Looks up an existing MediaStore image row by its absolute path and, if one is found, builds
	 * the URI from its _ID. Otherwise it inserts a new row holding only the path and returns that
	 * URI, which can be null if the insert fails.
	 */
	public static Uri getImageContentUri(Context context, File imageFile) {
		String filePath = imageFile.getAbsolutePath();
		Cursor cursor = context.getContentResolver().query(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Media._ID },
				MediaStore.Images.Media.DATA + "=? ",
				new String[] { filePath }, null);
		Uri resultUri = null;
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				int id = cursor.getInt(cursor
						.getColumnIndex(MediaStore.MediaColumns._ID));
				Uri baseUri = Uri.parse("content://media/external/images/media");
				resultUri = Uri.withAppendedPath(baseUri, "" + id);
			}
			cursor.close();
		}
		if (resultUri == null) {
			ContentValues values = new ContentValues();
			values.put(MediaStore.Images.Media.DATA, filePath);
			resultUri = context.getContentResolver().insert(
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
		}
		return resultUri;
	}

	/**
	 * Each path is resolved through getImageContentUri, which can add MediaStore rows. More than
	 * one URI uses ACTION_SEND_MULTIPLE; otherwise ACTION_SEND with the first URI, so an empty
	 * list throws IndexOutOfBoundsException. The read and write grant flags let the chosen app
	 * open the content URIs.
	 */
	public static void shareImages(Context context,ArrayList<String> paths,String title){
		Intent intent =new Intent();
		
		ArrayList<Uri> imageUris = new ArrayList<Uri>();
		for (String path:paths){
			File file = new File(path);
			Uri uri = Utils.getImageContentUri(context, file);
			imageUris.add(uri);
		}
		
		if (imageUris.size() > 1 ){
			//分享多张图片  
	        intent.setAction(Intent.ACTION_SEND_MULTIPLE);//设置分享行为  
	        intent.setType("image/*");//设置分享内容的类型  
	        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
	        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, imageUris);//添加图片信息集合  
		}else{
			//分享单张图片  
	        intent.setAction(Intent.ACTION_SEND);//设置分享行为  
	        intent.setType("image/*");//设置分享内容的类型  
	        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
			intent.putExtra(Intent.EXTRA_STREAM, imageUris.get(0));
		}
        //创建分享的Dialog  
        intent = Intent.createChooser(intent,title);  
        // The chooser wraps the send intent, so the user picks the target app under the given
        // title.
        context.startActivity(intent);
	}
	
	/**
	 * Paths become FileProvider or file URIs through getFileUriForPath; the choice between one and
	 * many URIs matches shareImages. An empty list throws on get(0), and a null or empty path puts
	 * a null URI in the list.
	 */
	public static void shareVideos(Context context,ArrayList<String> paths,String title){
		ArrayList<Uri> videoUris = new ArrayList<Uri>();
		for(int i =0;i<paths.size();++i){
			Uri newUri = Utils.getFileUriForPath(context,paths.get(i));
			videoUris.add(newUri);
		}
		
		boolean isMultiple = videoUris.size()>1?true:false;
		
		Intent intent = new Intent(isMultiple?Intent.ACTION_SEND_MULTIPLE:Intent.ACTION_SEND);
		if (isMultiple){
			intent.setType("video/*");
			intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, videoUris);//添加视频信息集合
		}else{
			intent.setType("video/*");
			intent.putExtra(Intent.EXTRA_STREAM, videoUris.get(0));
		}
		
		//创建分享的Dialog
        intent = Intent.createChooser(intent,title);
        context.startActivity(intent);
		
	}
	
	/**
	 * setFlags replaces every flag with the read grant, so the player can open a FileProvider URI
	 * from getFileUriForPath.
	 */
	public static void playVideoBySystem(String videoUrl,Context context){
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		Uri newUri = Utils.getFileUriForPath(context,videoUrl);
		intent.setDataAndType(newUri, "video/*");
		context.startActivity(intent);
   }

   /**
    * Guesses the type from the file name's extension through the JDK's built-in table; an unknown
    * extension gives null.
    */
   public static String getMimeType(File file)
	{
		FileNameMap fileNameMap = URLConnection.getFileNameMap();
		String type = fileNameMap.getContentTypeFor(file.getName());
		return type;
	}
   /**
    * From Android Q the file goes through MediaStore: a row is inserted with relative path DCIM
    * into the video or image collection, chosen by SDCardFileEntity.isVideoFile on the name. The
    * bytes are then streamed into that row. The Images column constants are used for both
    * collections because they name shared MediaStore columns. Before Q it copies straight into
    * DCIM/Camera if that folder exists, else into DCIM. For example, "clip.mp4" lands in
    * ".../DCIM/Camera/clip.mp4".
    */
   public static void saveFileToDCIMCamera(Context context,File file){
		String mimetype = getMimeType(file);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
			String filename = file.getName();
			ContentValues values = new ContentValues();
			values.put(MediaStore.Images.ImageColumns.DISPLAY_NAME, filename);
			values.put(MediaStore.Images.ImageColumns.MIME_TYPE, mimetype);


			ContentResolver resolver = context.getContentResolver();
			Uri insertUri;
			if (SDCardFileEntity.isVideoFile(file.getName())){
				values.put(MediaStore.Images.ImageColumns.RELATIVE_PATH, Environment.DIRECTORY_DCIM);
				insertUri = resolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);

			}else {
				values.put(MediaStore.Images.ImageColumns.RELATIVE_PATH, Environment.DIRECTORY_DCIM);
				insertUri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
			}
			// A null URI means MediaStore refused the row; the method logs and stops without
			// copying.
			if (insertUri == null) {
				LuLog.d(TAG,"图片保存失败");
				return;
			}
			try {
				OutputStream os = resolver.openOutputStream(insertUri);
			
				FileInputStream fin = new FileInputStream(file);
				// FileUtils.copy streams the whole file into the MediaStore entry before both
				// streams are closed.
				FileUtils.copy(fin,os);
				fin.close();
				os.close();
				LuLog.d(TAG,"图片保存成功");
				
			} catch (IOException e) {
				e.printStackTrace();

			}
		} else {
			String dcimCameraPath = Environment.getExternalStoragePublicDirectory(
					Environment.DIRECTORY_DCIM).getAbsolutePath();
			LuLog.d("FileUtil",dcimCameraPath);
			// DCIM is created if absent so the fallback destination always has a parent directory.
			File dcimDir  = new File(dcimCameraPath);
			if (!dcimDir.exists()) {
				dcimDir.mkdirs();
			}
			dcimCameraPath = dcimCameraPath +"/Camera";
			LuLog.d("FileUtil",dcimCameraPath);

			// 存在 Camera 目录时保存到其中，否则保存到 DCIM
			File dcimCameraDir = new File(dcimCameraPath);
			if (dcimCameraDir.exists()) {
				dcimDir = dcimCameraDir;
			}

			String destPath = dcimDir.getAbsolutePath()+"/"+file.getName();
			copyFile(file.getAbsolutePath(),destPath);

			// The scan registers the copied file with MediaStore so gallery apps can list it;
			// copyFile's errors are swallowed, so the scan runs even if the copy failed.
			MediaScannerConnection.scanFile(context, new String[]{destPath}, null, null);
		}

	}


	/**
	 * lightIcons false requests dark status bar icons; both modes draw content under a transparent
	 * status bar from Lollipop, and KitKat falls back to a translucent bar.
	 */
	public static void translucentStatusBar(Activity activity, boolean lightIcons) {

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			Window window = activity.getWindow();
			// The translucent flag is cleared because it would override the colour set through
			// setStatusBarColor.
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			if (!lightIcons) {
				// LAYOUT_FULLSCREEN with LAYOUT_STABLE lays content out behind the status bar, and
				// LIGHT_STATUS_BAR asks for dark icons.
				window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR |
						View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
						View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
			} else {
				window.getDecorView().setSystemUiVisibility(
						View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
			}
			// Without FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS the window ignores setStatusBarColor, so
			// the transparent colour would not apply.
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.setStatusBarColor(Color.TRANSPARENT);
		} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			Window window = activity.getWindow();
			// KitKat has no setStatusBarColor, so the translucent status flag is the only way to
			// draw under the bar there.
			window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}
	}

    public static void main(String[] args) {
    	
    }

}
