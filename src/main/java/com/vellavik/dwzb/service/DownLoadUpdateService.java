/*
 * Downloads an APK from the URL passed in the start intent into the app cache directory, shows
 * progress in a status-bar notification, and hands the file to the system installer once its
 * signatures match the running app's. onStartCommand stores the URL and calls the binder's
 * startDownload, which resets progress, posts the notification and starts a thread that starts the
 * worker running downloadRunnable. The worker reports to handler with message codes: 1 for
 * progress, 0 for end of stream, 2 for failure. The handler updates or removes the notification,
 * clears downloading, installs or deletes the file and stops the service.
 */
package com.vellavik.dwzb.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.widget.RemoteViews;

import com.common.util.CommonUtil;
import com.dawang.live.tank.R;
import com.vellavik.dwzb.App;
import com.vellavik.dwzb.activity.MainActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;
import java.util.HashSet;

/**
 * 自更新下载service
 */
public class DownLoadUpdateService extends Service {

	private static final String cacheDir = App.cacheDir;
	/**
	 * Built by plain concatenation, so cacheDir must already end with a path separator.
	 */
	private static final String apkPath = cacheDir + "dawang.apk";

	private int progress; // 当前进度
	private boolean finished = false; // 下载未完成

	private boolean cancelled; // 下载取消

	private NotificationManager notificationManager; // 状态栏通知
	Notification notification;

	private Context context = this;

	private boolean downloading = false; // 是否正在下载，true正在downloading , false下载中断或未开始
	private String downloadUrl = "http://softfile.3g.qq.com:8080/msoft/179/24659/43549/qq_hd_mini_1.4.apk";
	private Thread downloadThread; // 下载线程

	private DownloadBinder binder; // 一个特定的binder

	/**
	 * 绑定服务调用的方法
	 */
	public class DownloadBinder extends Binder {
		// 开始下载
		public void startDownload() {
			if (downloadThread == null
					|| !downloadThread.isAlive()) {
				progress = 0;
				downloading = true; // 下载线程起来前再来的启动命令不再开第二个下载
				showDownloadNotification(); // 显示状态栏下载图标
				new Thread() {
					@Override
					public void run() {
						startDownloadTask();
					}
				}.start();
			}

		}

	}

	@Override
	public IBinder onBind(Intent intent) {
		System.out.println("是否执行了 onBind");
		return binder;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

	}

	@Override
	public boolean onUnbind(Intent intent) {

		System.out.println("downloadservice onUnbind");
		return super.onUnbind(intent);

	}

	@Override
	public void onRebind(Intent intent) {
		super.onRebind(intent);
		System.out.println("downloadservice onRebind");
	}

	@Override
	public void onCreate() {
		super.onCreate();
		binder = new DownloadBinder();
		notificationManager = (NotificationManager) this
				.getSystemService(NOTIFICATION_SERVICE);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A started intent must carry the "url" extra; the worker reads downloadUrl only when it
		// builds the URL, so a later value does not affect a download already past that point.
		downloadUrl = intent.getStringExtra("url");
		 if(!downloading){
		 	binder.startDownload();
		 }
		return START_REDELIVER_INTENT; // 进程被杀后重启时送回带下载地址的 intent，不给 null
	}

	// 开始下载apk
	private void startDownloadTask() {
		// A finished download leaves cancelled true, so it is cleared here or the worker's loop
		// would stop after its first read.
		cancelled = false;
		startDownloadThread();
	}

	// 显示下载通知
	private void showDownloadNotification() {
		RemoteViews rv;
		long when = System.currentTimeMillis();
		notification = new Notification(R.drawable.ic_launcher, "开始下载", when);
		// Ongoing, so the user cannot swipe it away while bytes are still arriving; case 1 at 100%
		// swaps it for an auto-cancel notification.
		notification.flags = Notification.FLAG_ONGOING_EVENT;
		rv = new RemoteViews(getPackageName(),
				R.layout.download_notification_layout);
		rv.setTextViewText(R.id.name, "正在下载更新 ");
		notification.contentView = rv;
		// 设置点击事件

		PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,
				new Intent(this, MainActivity.class),
				PendingIntent.FLAG_UPDATE_CURRENT);
		notification.contentIntent = pendingIntent;

		// Id 0 is the same id the handler updates and cancels, so there is only ever one download
		// notification.
		notificationManager.notify(0, notification);
	}

	// 开始下载线程
	private void startDownloadThread() {
		downloadThread = new Thread(downloadRunnable);
		downloadThread.start();
	}

	/**
	 * 上一次已报告的下载进度
	 */
	private int lastReportedProgress = 0;

	/**
	 * 安装APK
	 */
	private void installApk() {
		File apkfile = new File(apkPath);
		if (!apkfile.exists()) {
			return;
		}
		// A file whose signatures do not match is deleted and never offered for install.
		if (!hasSameSignaturesAsApp(apkfile)) {
			apkfile.delete();
			return;
		}
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		i.setDataAndType(Uri.parse("file://" + apkfile.toString()),
				"application/vnd.android.package-archive");
		context.startActivity(i);
	}

	/**
	 * 校验下载的APK与当前应用使用相同的签名
	 */
	private boolean hasSameSignaturesAsApp(File apkfile) {
		try {
			PackageManager pm = getPackageManager();
			PackageInfo archive = pm.getPackageArchiveInfo(
					apkfile.getAbsolutePath(), PackageManager.GET_SIGNATURES);
			PackageInfo own = pm.getPackageInfo(getPackageName(),
					PackageManager.GET_SIGNATURES);
			// An unparseable archive, or one with no signatures, counts as a mismatch.
			if (archive == null || archive.signatures == null
					|| archive.signatures.length == 0 || own.signatures == null) {
				return false;
			}
			// Compared as sets, so order is ignored: own {A,B} matches archive {B,A}, but {A} does
			// not match {A,B}.
			return new HashSet<Signature>(Arrays.asList(archive.signatures))
					.equals(new HashSet<Signature>(Arrays.asList(own.signatures)));
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	// 下载apk的runnable
	private Runnable downloadRunnable = new Runnable() {

		// 下载
		@Override
		public void run() {
			HttpURLConnection conn = null;
			FileOutputStream fos = null;
			try {
				URL url = new URL(downloadUrl);
				conn = (HttpURLConnection) url
						.openConnection();
				conn.connect();
				// Total size from the response header, used as the denominator for progress: after
				// 512,000 of 2,048,000 bytes, progress is 25.
				int length = conn.getContentLength();
				InputStream is = conn.getInputStream();
				File file = new File(cacheDir);
				if (!file.exists()) {
					file.mkdirs();
				}
				File apkFile = new File(apkPath);
				fos = new FileOutputStream(apkFile);
				int count = 0;
				byte buf[] = new byte[1024];
				do {
					// At end of stream read returns -1; the loop reports progress, then stops at
					// the check below before writing.
					int numread = is.read(buf);
					count += numread;
					progress = (int) (((float) count / length) * 100);
					// 下载进度
					Message msg = handler.obtainMessage();
					msg.what = 1;
					msg.arg1 = progress;
					// Throttles handler traffic: with 1024-byte reads of a 2,048,000-byte file
					// each read adds about 0.05%, so a message goes out about every 20 reads.
					if (progress >= lastReportedProgress + 1) {// 每增长1%，报告一次
						handler.sendMessage(msg);
						lastReportedProgress = progress;
					}
					if (numread <= 0) {
						// 下载完成通知安装
						handler.sendEmptyMessage(0);
						cancelled = true; // 下载完成结束
						break;
					}
					fos.write(buf, 0, numread);
				} while (!cancelled);
				// 下载完成
				fos.flush();
				fos.close();
				is.close();

			} catch (MalformedURLException e) {
				e.printStackTrace();
				// Both failure kinds map to code 2, which removes the partial file.
				handler.sendEmptyMessage(2);
			} catch (IOException e) {
				e.printStackTrace();
				handler.sendEmptyMessage(2);
			} finally {
				// 出错时也关闭文件和连接
				try {
					if (fos != null) fos.close();
				} catch (IOException e) {
				}
				if (conn != null) conn.disconnect();
			}
		}
	};

	/**
	 * Created while the service is constructed on the main thread, so handleMessage runs there,
	 * where notifications are updated and the installer activity is started.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			super.handleMessage(msg);

			int what = msg.what;

			switch (what) {

			case 0: // 下载完毕
				// A 100% progress message is queued before this one, so the completed notification
				// it posts is removed here just before the installer opens.
				notificationManager.cancel(0);
				downloading = false;
				installApk();

				break;
			case 1: // 下载进度
				int rate = msg.arg1;
				// Below 100 only the bar and text change; at 100 the custom view is dropped for a
				// plain completed notification.
				if (rate < 100) {
					RemoteViews contentview = notification.contentView;

					contentview.setTextViewText(R.id.tv_progress, rate + "%");
					contentview.setProgressBar(R.id.progressbar, 100, rate,
							false);
					downloading = true;
				} else {
					// 下载完毕后变换通知形式
					System.out.println("下载完毕!!!!!!!!!!!");
					notification.flags = Notification.FLAG_AUTO_CANCEL;
					notification.contentView = null;
					Intent intent = new Intent(context, MainActivity.class);
					// MainActivity can tell it was opened from the completed notification by this
					// extra.
					intent.putExtra("completed", "yes");
					PendingIntent contentIntent = PendingIntent.getActivity(
							context, 0, intent,
							PendingIntent.FLAG_UPDATE_CURRENT);
					notification.setLatestEventInfo(context, "下载完成",
							"文件已下载完成!", contentIntent);
					downloading = false;
					finished = true;
					stopSelf();
				}

				notificationManager.notify(0, notification);
				break;
			case 2:// 下载关闭（出错）：删除不完整的文件，提示失败
				notificationManager.cancel(0);
				downloading = false;
				// The partial file is removed so a later install attempt cannot pick up an
				// incomplete APK.
				new File(apkPath).delete();
				CommonUtil.alert("更新下载失败,请稍后重试!");
				stopSelf();
				break;

			}
		}
	};

}
