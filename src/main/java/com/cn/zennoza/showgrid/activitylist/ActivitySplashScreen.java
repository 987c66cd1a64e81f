/*
 * Activity that only shows the splash_screen layout in full screen, hiding the status bar.
 */
package com.cn.zennoza.showgrid.activitylist;

import android.app.Activity;
import android.os.Bundle;
import android.view.WindowManager;

import com.cn.zennoza.R;

/**
 * 扫一扫的启动画面（其后的摄像头AR扫描不在本工程中）
 */
public class ActivitySplashScreen extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The flag is set before setContentView, so the window is full screen from its first
		// layout.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.splash_screen);
	}
}
