package com.garretro.roadgid.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;

import x1.Studio.Xml.ParseXml;

/**
 * Base of the settings screens: hands the socket broadcasts (SocketService, jieli connect error) to
 * doAction, the parsed status for "RcvStr" and 6 for "HeartBeat", as DownLoadFileActivity does.
 */
public class BaseActivity extends Activity {

	private static final String SOCKER_RCV = "com.jia.Socket.ReceiveStr";

	private SocketReceiver receiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		IntentFilter filter = new IntentFilter(SOCKER_RCV);
		receiver = new SocketReceiver();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(receiver, filter);
		}
	}

	@Override
	protected void onDestroy() {
		// Registered in onCreate, so it is unregistered here; otherwise the activity would leak.
		unregisterReceiver(receiver);
		super.onDestroy();
	}

	/**
	 * Called with the device's status code; 3 and 6 mean the device is gone.
	 */
	public void doAction(int what) {
	}

	/**
	 * Runs on the UI thread, so doAction may touch views.
	 */
	public class SocketReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getStringExtra("action");
			if ("RcvStr".equals(action)) {
				// The content is the camera's XML notice, and doAction gets its parsed status.
				doAction(new ParseXml().readStringXmlOut(intent.getStringExtra("content")));
			} else if ("HeartBeat".equals(action)) {
				// 6 is the code subclasses take as a lost heartbeat.
				doAction(6);
			}
		}
	}
}
