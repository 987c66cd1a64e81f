/*
 * Shows the logged-in user's profile page, with name, email and a round avatar loaded from the
 * server, plus links to password change, account, about, a scan screen and logout. Changing the
 * avatar runs a chain: a camera or gallery pick, a square crop, a save to disk, a multipart
 * upload, a preferences update and then a reload of the avatar. The chain passes its state through
 * the fields filePath, uritempFile and imgBitmap, through request codes 0, 1 and 2, and through
 * handler messages 1, 2 and 3. The version row asks the server for the current version, offers an
 * update, downloads the APK with notification progress and opens the installer.
 */
package com.cn.zennoza.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RemoteViews;
import android.widget.TextView;
import android.widget.Toast;

import com.cn.zennoza.R;
import com.cn.zennoza.bean.UserBean;
import com.cn.zennoza.showgrid.activitylist.ActivitySplashScreen;
import com.cn.zennoza.utils.AppUtil;
import com.cn.zennoza.utils.FileUtil;
import com.cn.zennoza.utils.ImageUtils;
import com.cn.zennoza.utils.LoginUtil;
import com.cn.zennoza.utils.WhirlDialog;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人主页
 */
public class PersonageActivity extends Activity implements View.OnClickListener {
	private ImageView ic_personage_scancode; //扫码
	private ImageView ic_personage_return,iv_personage_portrait; //返回
	private TextView tv_personage_nickname,tv_personage_email; //用户名,账号
	private LinearLayout ll_personage_account,ll_personage_about,ll_personage_change,ll_personage_versions;
	private SharedPreferences sp; //保存用户信息
	private UserBean user;
	/**
	 * Last progress step shown in the download notification; it is only ever increased, by 5 per
	 * notification update.
	 */
	private int downloadCount=0;
	private BitmapUtils bu=null;
	private Bitmap imgBitmap;
	/**
	 * Path of the current image. It is set to a fresh name when the picker opens and read back for
	 * the camera result, then replaced by the path of the saved cropped bitmap, which uploadImage
	 * sends.
	 */
	private String filePath;
	/**
	 * Where the crop activity writes its output; it is read back when request code 2 returns.
	 */
	private Uri uritempFile;
	/**
	 * Drives the avatar chain. Message 1 saves imgBitmap and schedules message 2 a second later, 2
	 * uploads, and 3 (posted after a successful upload) drops the cached avatar and loads it
	 * again.
	 */
	Handler mhandler = new Handler() {
		public void dispatchMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// 保存照片到本地

				filePath = ImageUtils.saveBitmap(imgBitmap);
				mhandler.sendEmptyMessageDelayed(2, 1000);
				break;
			case 2:
                uploadImage();
				break;
			case 3:
				// Clearing the cache entry for this URL makes display fetch the image from the
				// server instead of reusing a stored copy.
				bu.clearCache("http://www.appserver.example/"+user.getAvatar()+"normal.png");
				bu.display(iv_personage_portrait, "http://www.appserver.example/"+user.getAvatar()+"normal.png",new BitmapLoadCallBack<View>() {
					@Override
					public void onLoadCompleted(View container, String uri, Bitmap bitmap, BitmapDisplayConfig config,
												BitmapLoadFrom from) {
						Bitmap imageBitmap= ImageUtils.toRoundBitmap(bitmap);
						iv_personage_portrait.setImageBitmap(imageBitmap);
					}
					@Override
					public void onLoadFailed(View container, String uri, Drawable drawable) {
						Toast.makeText(getApplicationContext(), "无网络响应！", Toast.LENGTH_LONG).show();
					}
				});
			default:
				break;
			}
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.personage_activity);
		tv_personage_nickname=(TextView) findViewById(R.id.tv_personage_nickname);
		tv_personage_email=(TextView) findViewById(R.id.tv_personage_email);

		// Name and email come from the stored login user, and the same object supplies uid and
		// avatar to the upload and reload code.
		user= LoginUtil.getLoginUser(PersonageActivity.this);
		tv_personage_nickname.setText(user.getNickname());
		tv_personage_email.setText(user.getEmail());
		ll_personage_change=(LinearLayout) findViewById(R.id.ll_personage_change);
		ll_personage_change.setOnClickListener(this);
		ll_personage_account=(LinearLayout) findViewById(R.id.ll_personage_account);
		ll_personage_account.setOnClickListener(this);
		ll_personage_about=(LinearLayout) findViewById(R.id.ll_personage_about);
		ll_personage_about.setOnClickListener(this);
		ll_personage_versions=(LinearLayout) findViewById(R.id.ll_personage_versions);
		ll_personage_versions.setOnClickListener(this);
		iv_personage_portrait=(ImageView) findViewById(R.id.iv_personage_portrait);
		iv_personage_portrait.setOnClickListener(this);

		ic_personage_scancode=(ImageView) findViewById(R.id.ic_personage_scancode);
		ic_personage_scancode.setOnClickListener(this);
        bu = new BitmapUtils(PersonageActivity.this);
		// The avatar URL is the host, then the user's avatar value, then normal.png. A loaded
		// image is cut to a circle before it is shown, and a failed load leaves the view unchanged
		// without a message.
		bu.display(iv_personage_portrait, "http://www.appserver.example/"+user.getAvatar()+"normal.png",new BitmapLoadCallBack<View>() {
			@Override
			public void onLoadCompleted(View container, String uri, Bitmap bitmap, BitmapDisplayConfig config,
										BitmapLoadFrom from) {
				Bitmap imageBitmap= ImageUtils.toRoundBitmap(bitmap);
				iv_personage_portrait.setImageBitmap(imageBitmap);
			}
			@Override
			public void onLoadFailed(View container, String uri, Drawable drawable) {
			}
		});
		ic_personage_return=(ImageView) findViewById(R.id.ic_personage_return);
		ic_personage_return.setOnClickListener(this);
		
		Button btn_logout=(Button)findViewById(R.id.btn_logout);
		btn_logout.setOnClickListener(this);
		Log.d("applog","uid:"+LoginUtil.getLoginUser(PersonageActivity.this).getUid());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ic_personage_return:
			finish();
			break;
		case R.id.ic_personage_scancode:
			startActivity(new Intent(this, ActivitySplashScreen.class));
			break;
		case R.id.iv_personage_portrait:
			// Item 0 opens the camera and any other item the gallery. Both assign a fresh
			// filePath, but only the camera is told to write to it through EXTRA_OUTPUT.
			new AlertDialog.Builder(PersonageActivity.this)
					.setItems(new String[] { "照相", "相册" },
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
													int which) {
									if (which == 0) {
										Intent intent = new Intent(
												MediaStore.ACTION_IMAGE_CAPTURE);
										filePath = ImageUtils.getFileName();
										intent.putExtra(
												MediaStore.EXTRA_OUTPUT,
												Uri.fromFile(new File(filePath)));
										startActivityForResult(intent, 0);
									} else {
										Intent intent = new Intent(
												Intent.ACTION_PICK);
										filePath = ImageUtils.getFileName();
										intent.setType("image/*");
										startActivityForResult(intent, 1);
									}
								}
							}).setNegativeButton(null, null).show();

			break;
		case R.id.ll_personage_change:
			startActivity(new Intent(this, ChangePasswordActivity.class));
			break;
		case R.id.ll_personage_account:
			startActivity(new Intent(this, AccountActivity.class));
			break;
		case R.id.ll_personage_versions:
			getVersion();
			break;
		case R.id.ll_personage_about:
			startActivity(new Intent(this, AboutActivity.class));
			break;
		// Clears the stored login through LoginUtil and closes the page.
		case R.id.btn_logout:
			LoginUtil.logOut(PersonageActivity.this);
			finish();
			break;
		default:
			break;
		}
	}
	/**
	 * Results arrive as 0 or 1, then 2. A camera photo (0) is decoded from filePath, rotated and
	 * saved, and the userImage.png file under the app file path is sent to cropping. A gallery
	 * pick (1) crops the returned URI, and the crop (2) is decoded from uritempFile into
	 * imgBitmap. A cancelled step fails the RESULT_OK check and ends the chain.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 0 && resultCode == RESULT_OK) {
			Bitmap bm = BitmapFactory.decodeFile(filePath);
			Bitmap bitmap = ImageUtils.toRotatingBitmap(filePath, bm);
			ImageUtils.saveBitmap1(bitmap);
			startPhotoZoom(
					Uri.fromFile(new File(FileUtil.getAppFilePath(),
							"userImage" + ".png")),

					2000);
		} else if (requestCode == 1 && resultCode == RESULT_OK) {
			startPhotoZoom(data.getData(), 2000);
		} else if (requestCode == 2 && resultCode == RESULT_OK) {
			Bitmap bitmap;
			try {
				InputStream in = getContentResolver().openInputStream(uritempFile);
				bitmap = BitmapFactory.decodeStream(in);
				in.close();
				imgBitmap = bitmap;
			} catch (IOException e) {
				e.printStackTrace();
			}
			Message msg = new Message();
			msg.what = 1;
			// dispatchMessage runs the handler at once on this thread instead of queueing the
			// message, so the save happens before this method returns. If opening the crop output
			// threw, imgBitmap keeps its previous value.
			mhandler.dispatchMessage(msg);

		}
	}

	/**
	 * Asks the crop activity for a 1:1 crop scaled to size/3 pixels per side, written as PNG to
	 * small.png at the root of external storage. The 2000 passed by callers gives 666 by 666
	 * through integer division.
	 */
	private void startPhotoZoom(Uri uri, int size) {

		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");// 可裁剪
		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// outputX,outputY 是剪裁图片的宽高
		intent.putExtra("outputX", size / 3);
		intent.putExtra("outputY", size / 3);

		uritempFile = Uri.parse("file:///"
				+ Environment.getExternalStorageDirectory().getPath()
				+ "/small" + ".png");
		intent.putExtra(MediaStore.EXTRA_OUTPUT, uritempFile);
		intent.putExtra("outputFormat",
				Bitmap.CompressFormat.PNG.toString());
		startActivityForResult(intent, 2);
	}
	/**
	 * 上传图像
	 */
	private void uploadImage() {
		// Sends uid and the image file at filePath as a multipart POST. With status "1", the new
		// avatar value from data is committed to the userInfo preferences, the login user is read
		// again, and message 3 reloads the avatar after 500 ms. The server's msg is shown whatever
		// the status.
		RequestParams params = new RequestParams();
		HttpUtils http = new HttpUtils();
		params.addBodyParameter("uid", user.getUid());
		params.addBodyParameter("avatar", new File(filePath));
        Log.d("applog","userid:"+user.getUid());
		http.send(HttpRequest.HttpMethod.POST, "http://www.appserver.example/api/user/upLoadAvatar",params,new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String result=responseInfo.result.toString();
				try {
					Log.d("applog","result"+result);
					JSONObject mJson=new JSONObject(result);
					if(mJson.getString("status").equals("1")){
						sp=getSharedPreferences("userInfo", Context.MODE_PRIVATE);
						SharedPreferences.Editor editor=sp.edit();
						editor.putString("avatar", mJson.getString("data"));
						editor.commit();
						user= LoginUtil.getLoginUser(PersonageActivity.this);
						Log.d("applog","http://www.appserver.example/"+user.getAvatar()+"normal.png");
						mhandler.sendEmptyMessageDelayed(3, 500);
					}
					Toast.makeText(PersonageActivity.this, mJson.getString("msg"), Toast.LENGTH_LONG).show();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			@Override
			public void onFailure(HttpException error, String msg) {
                Log.d("applog","msg:"+error.getMessage());
				Toast.makeText(PersonageActivity.this, "上传失败", Toast.LENGTH_LONG).show();
			}
		});
	}

    /**
     * Both are filled by getVersion: version is this app's version name sent to the server, and
     * resource is the download URL later passed to downloadAPP.
     */
    private String version="";
    private String resource="";
    /**
     * Shows a wait dialog and sends the local version name to the server; if reading the name
     * throws, the empty string is sent. With status "1", a version that differs from the local
     * one, higher or lower, opens the update dialog, and an equal one shows a toast. The wait
     * dialog is closed on success and on failure.
     */
    public void getVersion(){
        WhirlDialog.openDialog(PersonageActivity.this, null);
        try {
            version=AppUtil.getVersionName(PersonageActivity.this);
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        Log.d("applog","version:"+version);
        HttpUtils httpUtils=new HttpUtils();
        httpUtils.send(HttpRequest.HttpMethod.GET, "http://www.appserver.example/api/app/version"+"?version="+version, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    WhirlDialog.closeDialog();
                    String result = responseInfo.result.toString();
                    JSONObject mJson = new JSONObject(result);
                    if (mJson.getString("status").equals("1")) {
                    	Log.d("applog","versionData:"+mJson.toString());
                        JSONObject data=mJson.getJSONObject("data");
                        if(!data.equals("")){
                        	resource=data.getString("resource");
                            String ver=data.getString("version");
							if(!version.equals(ver)){
								updateAppDialog();
							}else{
								Toast.makeText(PersonageActivity.this, "已是最新版本！", Toast.LENGTH_LONG).show();
							}
                        }else{
                            Toast.makeText(PersonageActivity.this, mJson.getString("msg"), Toast.LENGTH_LONG).show();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    WhirlDialog.closeDialog();
                }
            }
            @Override
            public void onFailure(HttpException error, String msg) {
                WhirlDialog.closeDialog();
            }
        });
    }
	/**
	 * The content view is set after show(), and both buttons are looked up in that window. Confirm
	 * starts the download from resource and dismisses the dialog, and cancel only dismisses it.
	 */
	public void updateAppDialog(){
		final AlertDialog dlg = new AlertDialog.Builder(this).create();
		dlg.show();
		Window window = dlg.getWindow();
		window.setContentView(R.layout.update_dialog);
		Button ok=(Button) window.findViewById(R.id.btn_update_affirm);
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                downloadAPP(resource);
				dlg.dismiss();
			}
		});
		Button cancel=(Button) window.findViewById(R.id.btn_update_cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dlg.dismiss();
			}
		});
	}
	/**
	 * initNotification must run first, because the download callbacks use the notification fields
	 * it sets. The file is saved under the app file path with a fixed APK name. On success the
	 * notification is cancelled, and the file is deleted with a toast if
	 * WelcomeActivity.isSignedLikeThisApp returns false; otherwise the package installer opens it.
	 */
	public void downloadAPP(String url){
		initNotification();
		HttpUtils httpUtils=new HttpUtils();
		String apkurl=FileUtil.getAppFilePath()+"ZennoZa.apk";
		Log.d("applog",apkurl);
		httpUtils.download(url, apkurl, new RequestCallBack<File>() {
            @Override
            public void onLoading(long total, long current, boolean isUploading) {
                Log.d("applog","/" + current*100/total);
                // Updates the notification only when the percentage passes the last step by more
                // than 5. For example, the first call sets the step to 5, and the next update
                // comes once current*100/total exceeds 10, say at 11 percent, which raises the
                // step to 10. The step rises by 5 per update however far the download has jumped.
                if (downloadCount==0||current*100/total-5>downloadCount)
                {
                    downloadCount+=5;
                    updateNotification.setLatestEventInfo(PersonageActivity.this,
                            "正在更新", (int) (100 * current / total) + "%",
                            updatePendingIntent);
                    updateNotificationManager.notify(0, updateNotification);
                }
                Log.d("applog","downloadCount:"+downloadCount);
                super.onLoading(total, current, isUploading);
            }
            @Override
            public void onSuccess(ResponseInfo<File> responseInfo) {
				updateNotification.setLatestEventInfo(PersonageActivity.this, "正在更新", 100 + "%",
						updatePendingIntent);
				updateNotificationManager.notify(0, updateNotification);
				// 停止通知服务...........................................
				updateNotificationManager.cancel(0);
				String fileName = FileUtil.getAppFilePath()+"ZennoZa.apk";
				if (!WelcomeActivity.isSignedLikeThisApp(PersonageActivity.this, new File(fileName))) {
					new File(fileName).delete();
					Toast.makeText(getApplicationContext(), "安装包校验失败！", Toast.LENGTH_LONG).show();
					return;
				}
				//点击安装文件
				Intent it = new Intent(Intent.ACTION_VIEW);
				it.setDataAndType(Uri.fromFile(new File(fileName)), "application/vnd.android.package-archive");
				startActivity(it);
            }
            @Override
            public void onFailure(HttpException error, String msg) {
                Log.d("applog","msg:"+msg);
				updateNotificationManager.cancel(0);
            }
        });
	}
	/**
	 * Notification state built by initNotification and reused by every downloadAPP callback; all
	 * of it is null before that method runs.
	 */
	private NotificationManager updateNotificationManager = null;
	private Notification updateNotification = null;
	// 通知栏跳转Intent
	private PendingIntent updatePendingIntent = null;
	private Intent updateIntent = null;

	/**
	 * Sets up a notification with the launcher icon and a progress-bar layout at 0 of 100; tapping
	 * it opens WelcomeActivity.
	 */
	public void initNotification() {
		// 获得NotificationManager
		updateNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		updateNotification = new Notification();
		// 设置下载过程中，点击通知栏，回到主界面
		updateNotification.icon = R.drawable.ic_launcher;
		updateIntent = new Intent(this, WelcomeActivity.class);
		updatePendingIntent = PendingIntent.getActivity(this, 0,updateIntent, 0);
		// 添加任务栏进度条信息
		updateNotification.contentView = new RemoteViews(getPackageName(),R.layout.update_progressbar);
		updateNotification.contentView.setProgressBar(R.id.pb_update, 100, 0, false);
		updateNotification.contentIntent = updatePendingIntent;
	}
	/**
	 * Pairs with onPause to report this page's visible time to the Umeng analytics agent.
	 */
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(PersonageActivity.this);
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(PersonageActivity.this);
	}
}
