/*
 * Downloads an APK through the system DownloadManager and opens the package installer on it once
 * that download finishes successfully. Callers use the static startDownload, which passes the URL
 * and file name as extras. onStartCommand registers a completion receiver and enqueues the
 * request. The fields mFileName and mDownloadId carry the file name and request id from the
 * enqueue step to the receiver. The receiver ignores other downloads, checks the final status,
 * installs on success and stops the service.
 */
package com.zaltator.app;

import android.app.DownloadManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.zaltator.app.utils.UriUtils;
import com.zaltator.wristbandhrpro.R;

import java.io.File;

public class DownloadService extends Service {
	/**
	 * Extra keys written by the static startDownload and read back in onStartCommand.
	 */
	private static final String EXTRA_DOWNLOAD_URL = "EXTRA_DOWNLOAD_URL";
	private static final String EXTRA_DOWNLOAD_FILENAME = "EXTRA_DOWNLOAD_FILENAME";

	public static void startDownload(Context context, String url, String filename) {
		Intent intent=new Intent(context,DownloadService.class);
		intent.putExtra(EXTRA_DOWNLOAD_URL,url);
		intent.putExtra(EXTRA_DOWNLOAD_FILENAME,filename);
		context.startService(intent);
	}

	@Nullable
	@Override
	public IBinder onBind(Intent intent) {
		// The service is only started, never bound.
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// The receiver is registered before the request is enqueued so the completion broadcast
		// cannot be missed; onDestroy unregisters it.
		IntentFilter filter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
		registerReceiver(receiver, filter);

		//start download
		if (intent != null) {
			// With START_STICKY the system may restart the service with a null intent; then
			// nothing is enqueued.
			startDownload(intent.getStringExtra(EXTRA_DOWNLOAD_URL), intent.getStringExtra(EXTRA_DOWNLOAD_FILENAME));
		}

		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		unregisterReceiver(receiver);
		super.onDestroy();
	}

	private String mFileName;
	/**
	 * -1 means nothing enqueued yet; the receiver also uses -1 as its default for a missing id.
	 */
	private long mDownloadId = -1;
	private static final String MINETYPE_APK = "application/vnd.android.package-archive";
	private void startDownload(String url, String filename) {
		// An empty URL or name returns early, leaving any earlier id and name in place.
		if (TextUtils.isEmpty(url) || TextUtils.isEmpty(filename)) {
			return;
		}
		// Only the last path segment is kept, e.g. "a/b/app.apk" becomes "app.apk", so the file
		// lands directly in the public Downloads folder where install looks for it.
		mFileName =new File(filename).getName();
		DownloadManager manager =(DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
		DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));

		request.setMimeType(MINETYPE_APK);
		request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, mFileName);
		request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
		request.setTitle(getString(R.string.notification_Title));

		// Only the latest id is kept, so completions of earlier requests are ignored by the
		// receiver.
		mDownloadId = manager.enqueue(request);
	}

	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
			// DownloadManager broadcasts completion for every download on the device, so anything
			// but this service's own request is dropped.
			if (id == -1 || id != mDownloadId || mFileName == null) {
				return;
			}
			if (isDownloadSuccessful(context, id)) {
				install(context);
			}
			// The service stops even on failure, which triggers onDestroy and unregisters the
			// receiver.
			stopSelf();
		}
	};

	/**
	 * Reads the row for the id and returns true only when it exists with STATUS_SUCCESSFUL; a null
	 * cursor, a missing row or a failed or paused status give false, and the cursor is closed in
	 * every case.
	 */
	private boolean isDownloadSuccessful(Context context, long id) {
		DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
		Cursor c = manager.query(new DownloadManager.Query().setFilterById(id));
		if (c == null) {
			return false;
		}
		try {
			return c.moveToFirst() && c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS)) == DownloadManager.STATUS_SUCCESSFUL;
		} finally {
			c.close();
		}
	}


	/**
	 * Rebuilds the same Downloads path used as the destination in startDownload; NEW_TASK is
	 * needed because the context may not be an Activity, and the read grant lets the installer
	 * open the URI.
	 */
	public void install(Context context){
		Intent intent2 = new Intent(Intent.ACTION_VIEW);
		intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
		intent2.setDataAndType(UriUtils.fromFile(context, new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), mFileName)), MINETYPE_APK);
		context.startActivity(intent2);
	}
}
