/*
 * Shows a dialog-style screen for one image whose resource name arrives in the "str" extra. The
 * first button just closes it. The second loads that image through ImageUtils, saves it under a
 * file name derived from the current time, shows the returned path in a toast, and closes.
 */
package com.cn.zennoza.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.cn.zennoza.R;
import com.cn.zennoza.utils.ImageUtils;

public class AboutImgActivity extends Activity implements View.OnClickListener {
	private Button but_about_button1;
	private Button but_about_button2;
	private String str;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about_dialog);
		
		but_about_button1 = (Button) findViewById(R.id.but_about_button1);
		but_about_button1.setOnClickListener(this);
		
		but_about_button2 = (Button) findViewById(R.id.but_about_button2);
		but_about_button2.setOnClickListener(this);
		
		str =this.getIntent().getStringExtra("str");
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.but_about_button1:
			this.finish();
			break;
		case R.id.but_about_button2:
			// Whole seconds since the epoch, e.g. 1234567 ms becomes 1234, so two saves within the
			// same second pass the same value to getFileName.
			Long tsLong = System.currentTimeMillis()/1000;
			String ts = tsLong.toString();
			String fName = ImageUtils.getFileName(ts);
			Bitmap bitmap = ImageUtils.getRes(this, str);
			String fPath = ImageUtils.saveBitmap(bitmap, fName);
			Log.d("appdebug", fPath);
			Toast.makeText(this, "保存成功，路径："+fPath, Toast.LENGTH_LONG).show();
			this.finish();
			break;

		default:
			break;
		}
	}

}
