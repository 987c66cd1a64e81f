/*
 * Shows a splash screen and, after four seconds, opens HomeActivity unless an update offer is on
 * screen. When the stored check stamp is empty or differs from DateUtils.getPresentTime(), it
 * saves the new stamp and asks the server for the latest version of this package. If the reply is
 * numerically newer and the activity is not finishing, isUpdate is set, which makes the delayed
 * handler message do nothing, and a dialog appears. Either dialog button clears isUpdate and posts
 * message 1 again. Accepting also starts a background download whose progress goes to the
 * notification built in initNotification, and the APK reaches the installer only after
 * isSignedLikeThisApp accepts it.
 */
package com.cn.zennoza.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.cn.zennoza.R;
import com.cn.zennoza.utils.AppUtil;
import com.cn.zennoza.utils.DateUtils;
import com.cn.zennoza.utils.FileUtil;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

public class WelcomeActivity extends Activity {

	/**
	 * Delay in milliseconds before message 1 is delivered to mHandler.
	 */
	private static final int WELCOME_TIME = 4000;
	
	// 更新应用相关--------------------------------
		private Intent updateIntent = null; // 更新Intent
		/**
		 * Last progress percentage shown in the notification, moved in steps of 5 by onLoading; it
		 * is never reset, so it carries over if a second download runs in the same instance.
		 */
		private int downloadCount = 0; // 下载文件的百分比
		private NotificationManager updateNotificationManager = null; // 更新通知栏管理器
		private Notification updateNotification = null; // 更新通知栏
		private PendingIntent updatePendingIntent = null; // 更新时执行的Intent
		/**
		 * True only while the update dialog is offered; mHandler reads it to decide whether
		 * message 1 may leave the splash screen.
		 */
		private boolean isUpdate = false;
		private String version = "";
		/**
		 * Download URL taken from the version reply; downloadAPP reads it when the user accepts
		 * the dialog.
		 */
		private String resource = "";
		/**
		 * Sent as the package query parameter: "1" for the com.cn.zennoza package, "2" for any
		 * other package name.
		 */
		private String pkName = "";
	
	private SharedPreferences sp;

	/**
	 * Created on the main thread, so messages are handled on the UI thread. Message 1 is posted
	 * twice at most: once delayed from onCreate and once from the dialog or the download start. A
	 * message that arrives while isUpdate is true is dropped.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				if(!isUpdate){
					Intent intent = new Intent(WelcomeActivity.this,HomeActivity.class);
				startActivity(intent);
				finish();
				}
				break;
			}
			super.handleMessage(msg);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.welcome_activity);

		// Posted before the version check, so the splash screen leaves by itself when no update
		// dialog is shown.
		mHandler.sendEmptyMessageDelayed(1, WELCOME_TIME);

		MobclickAgent.updateOnlineConfig(this); 
		
		// Must run before any download, because the download callbacks use updateNotification and
		// updateNotificationManager without null checks.
		initNotification();
		// 每天最多检查一次版本更新
		sp = getSharedPreferences("version", Context.MODE_PRIVATE);
		String versionTime = sp.getString("versionTime", "");
		String time = DateUtils.getPresentTime();
		
		// Both branches store the new stamp before the request is sent. A failed request is
		// therefore not retried until getPresentTime() returns a different value.
		if(!versionTime.equals("")){
			 if(!versionTime.equals(time)){
		    	SharedPreferences.Editor editor = sp.edit();
				editor.putString("versionTime", DateUtils.getPresentTime());
				editor.commit();
		        getVersion();				// 获取版本更新信息
			}
		}else {
			SharedPreferences.Editor editor = sp.edit();
			editor.putString("versionTime", DateUtils.getPresentTime());
			editor.commit();
			getVersion();				// 获取版本更新信息
		}
	}
	
	public void getVersion() {
		try {
			version = AppUtil.getVersionName(this); // 获取当前版本名称
			String apkName = getPackageName();
			Log.d("jack", "apkName:" + apkName);
			if(apkName.equals("com.cn.zennoza")){
				pkName = "1";
			}else{
				pkName = "2";
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		Log.d("jack", "version:" + version);
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.send(HttpRequest.HttpMethod.GET,
				"http://www.app-host.example/api/app/version?version=" + version+"&package="+pkName,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						JSONObject mJson;

						String result = responseInfo.result.toString();
						try {
							mJson = new JSONObject(result);
							// Only status "1" is handled; any other status leaves isUpdate false,
							// so the delayed message proceeds to the home screen.
							if (mJson.getString("status").equals("1")) {
								Log.d("jack", "versionData:" + mJson.toString());
								JSONObject data = mJson
										.getJSONObject("data");
								resource = data.getString("resource");
								String ver = data.getString("version");
								// 已进入首页时不再弹出更新框
								if(Double.valueOf(version) < Double.valueOf(ver) && !isFinishing()){
									Log.d("jack", "进入");
									isUpdate = true;
									updateAppDialog();
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}

					@Override
					public void onFailure(HttpException error, String msg) {
						Toast.makeText(getApplicationContext(), "无网络响应！",
								Toast.LENGTH_LONG).show();
					}
				});
	}

	/** 更新应用提示框 */
	public void updateAppDialog() {
		final AlertDialog dlg = new AlertDialog.Builder(
				WelcomeActivity.this).create();
		dlg.show();
		// 注意：调用show()在window.setContentView()之前
		Window window = dlg.getWindow();
		window.setContentView(R.layout.update_dialog);
		Button ok = (Button) window.findViewById(R.id.btn_update_affirm);
		ok.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// downloadAPP posts message 1 itself, so this button does not need to move on.
				downloadAPP(resource);// 下载安装包
				dlg.dismiss();
			}
		});
		Button cancel = (Button) window.findViewById(R.id.btn_update_cancel);
		cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dlg.dismiss();
				isUpdate = false;
				mHandler.sendEmptyMessage(1);
			}
		});
	}
	
	/**
	 * 更新APP的文件。
	 */
	public void downloadAPP(String url) {
		// Navigation happens at once; the download keeps running in the callbacks, which still use
		// this activity as their context after finish().
		isUpdate = false;
		mHandler.sendEmptyMessage(1);
		HttpUtils httpUtils = new HttpUtils();
		String apkurl = FileUtil.getAppFilePath() + "ZennoZa.apk";
		httpUtils.download(url, apkurl, new RequestCallBack<File>() {

			public void onLoading(long total, long current,
					boolean isUploading) {
				Log.d("jack", "/" + current * 100 / total);
				// Throttles notification updates. The first callback (count 0) updates and sets
				// the count to 5. After that, an update happens only when the percent minus 5
				// exceeds the count, and the count rises by just 5 each time. For example, 12%
				// with count 5 gives 7 > 5, so the count becomes 10.
				if (downloadCount == 0 || ((current * 100 / total) - 5) > downloadCount) {
					downloadCount += 5;
					// 更新通知栏
					updateNotification.setLatestEventInfo(WelcomeActivity.this,
							"正在更新", (int) ((current * 100) / total) + "%",
							updatePendingIntent); // 第二个参数是在通知栏中显示的内容
					updateNotificationManager.notify(0, updateNotification); // id参数是通知的唯一标示，如果要更新这条通知的话，要保证id是一样的
				}
				Log.d("jack", "downloadCount:" + downloadCount);
				super.onLoading(total, current, isUploading);
			}

			public void onSuccess(ResponseInfo<File> responseInfo) {
				updateNotification.setLatestEventInfo(WelcomeActivity.this,
						"正在更新", "100%", updatePendingIntent); // 第二个参数是在通知栏中显示的内容
				updateNotificationManager.notify(0, updateNotification); // id参数是通知的唯一标示，如果要更新这条通知的话，要保证id是一样的
				// The final 100% notification is removed immediately, so the progress entry does
				// not stay after the download.
				updateNotificationManager.cancel(0);
				String fileName = FileUtil.getAppFilePath() + "ZennoZa.apk";
				File apkFile = new File(fileName);
				// Rejected archives are deleted so that a later download does not find the old
				// file under the same name.
				if (!isSignedLikeThisApp(WelcomeActivity.this, apkFile)) {
					apkFile.delete();
					Toast.makeText(getApplicationContext(), "安装包校验失败！",
							Toast.LENGTH_LONG).show();
					return;
				}
				// ACTION_VIEW with the APK MIME type hands the file to the system package
				// installer.
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType(Uri.fromFile(apkFile),
						"application/vnd.android.package-archive");
				startActivity(intent);
			}

			public void onFailure(HttpException error, String msg) {
				Log.d("jack", "msg:" + msg);
				updateNotificationManager.cancel(0);
				Toast.makeText(getApplicationContext(), "无网络响应！",
						Toast.LENGTH_LONG).show();
			}
		});
	}
	
	/**
	 * 安装包的包名与签名须与当前应用一致
	 */
	static boolean isSignedLikeThisApp(Context context, File apk) {
		// Returns true only when the archive parses, carries signatures, declares this app's
		// package name, and its signature array equals the installed one element by element, in
		// the same order.
		PackageManager pm = context.getPackageManager();
		PackageInfo archive = pm.getPackageArchiveInfo(apk.getAbsolutePath(),
				PackageManager.GET_SIGNATURES);
		// getPackageArchiveInfo returns null for a file it cannot parse, so a truncated download
		// fails here.
		if (archive == null || archive.signatures == null
				|| !context.getPackageName().equals(archive.packageName)) {
			return false;
		}
		try {
			PackageInfo installed = pm.getPackageInfo(context.getPackageName(),
					PackageManager.GET_SIGNATURES);
			return installed.signatures != null
					&& Arrays.equals(archive.signatures, installed.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			// With no installed record to compare against, the check fails.
			return false;
		}
	}

	/**
	 * 初始化通知栏
	 */
	public void initNotification() {
		// Builds the single notification that the download callbacks reuse under id 0.
		updateNotificationManager = (NotificationManager) this
				.getSystemService(Context.NOTIFICATION_SERVICE);
		updateNotification = new Notification();
		// 设置通知栏显示内容
		updateNotification.icon = R.drawable.ic_launcher;
		// 点击通知后的动作，这里是回到欢迎页
		updateIntent = new Intent(this, WelcomeActivity.class);
		// Tapping the notification reopens WelcomeActivity; request code 0 and no flags.
		updatePendingIntent = PendingIntent.getActivity(this, 0, updateIntent,
				0);
		updateNotification.contentView = new RemoteViews(getPackageName(),
				R.layout.update_progressbar);
		// The custom layout starts with its progress bar at 0 out of 100, determinate.
		updateNotification.contentView.setProgressBar(
				R.id.pb_update, 100, 0, false);
		updateNotification.contentIntent = updatePendingIntent;
}
	@Override
	public void onResume() {
		super.onResume();
		// Analytics session tracking relies on onResume and onPause calls being paired.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
