/*
 * Shows the account balance, lets the user enter a recharge amount, and links to the spending
 * record. The balance is fetched from the server in onResume, so it refreshes on every return to
 * this screen, including after RechargeActivity closes. Tapping the recharge icon reveals the
 * amount panel. Confirming validates the amount, hands it as a string to RechargeActivity, then
 * clears and hides the panel.
 */
package com.cn.zennoza.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cn.zennoza.R;
import com.cn.zennoza.utils.LoginUtil;
import com.cn.zennoza.utils.WhirlDialog;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountActivity extends Activity implements View.OnClickListener {
	private ImageView iv_account_recharge;// 充值
	private ImageView ic_account_return;// 退出
	private ImageView iv_account_affirm;//确认充值
	private LinearLayout ll_account_recharge;// 充值布局
	private LinearLayout ll_account_expense;//消费记录
	private EditText et_account_money;//输入的金额
	private TextView tv_account_money;//账户金额
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.account_activity);

		iv_account_recharge = (ImageView) findViewById(R.id.iv_account_recharge);
		iv_account_recharge.setOnClickListener(this);

		iv_account_affirm = (ImageView) findViewById(R.id.iv_account_affirm);
		iv_account_affirm.setOnClickListener(this);
		
		ll_account_expense = (LinearLayout) findViewById(R.id.ll_account_expense);
		ll_account_expense.setOnClickListener(this);
		
		ic_account_return = (ImageView) findViewById(R.id.ic_account_return);
		ic_account_return.setOnClickListener(this);

		// Gets no click listener; it is only shown by the recharge icon and hidden again after a
		// successful pay().
		ll_account_recharge = (LinearLayout) findViewById(R.id.ll_account_recharge);
		
		et_account_money = (EditText) findViewById(R.id.et_account_money);
		tv_account_money = (TextView) findViewById(R.id.tv_account_money);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ic_account_return:
			this.finish();
			break;
		case R.id.iv_account_recharge:
			ll_account_recharge.setVisibility(View.VISIBLE);
			break;
		case R.id.iv_account_affirm:
			pay();
			break;
		case R.id.ll_account_expense:
			startActivity(new Intent(this,RecordActivity.class));
			break;
		default:
			break;
		}
	}
	
	private void pay(){
		// The pattern accepts digits with an optional dot and decimals ("12", "12.", "12.5") or a
		// leading-dot fraction (".5"), and rejects empty text or a sign, so short-circuit && lets
		// Float.valueOf run only on parseable input; "0" or "0.0" pass the pattern but fail the >
		// 0 test.
		if (et_account_money.getText().toString().matches("\\d+\\.?\\d*|\\.\\d+")&&Float.valueOf(et_account_money.getText().toString())>0) {
			Intent intent = new Intent(this,RechargeActivity.class);
			// Passed as the raw typed string, not the parsed float.
			intent.putExtra("money", et_account_money.getText().toString());
			startActivity(intent);
			et_account_money.setText("");
			ll_account_recharge.setVisibility(View.GONE);
		} else {
			Toast.makeText(this, "金额不为能空或小于等于0!", Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * 获得账户金额
	 */
	private void getUserMoney(){
		WhirlDialog.openDialog(this, "加载中...");
		RequestParams params = new RequestParams();
		params.addBodyParameter("uid", LoginUtil.getLoginUser(this).getUid());
		HttpUtils httpUtils = new HttpUtils();
		// An expiry of 0 keeps the client from serving the balance from its cache, so each resume
		// reaches the server.
		httpUtils.configCurrentHttpCacheExpiry(0);
		httpUtils.send(HttpRequest.HttpMethod.POST, "http://www.appserver.example/api/pay/balance",
				params, new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						WhirlDialog.closeDialog();
						try {
							String result = responseInfo.result.toString();
							JSONObject mJson = new JSONObject(result);							
							// Expects {"data":{"money":...}} and shows the value with the coin
							// suffix appended; a missing key lands in the catch and leaves the
							// previous text in place.
							String money = mJson.getJSONObject("data").getString("money") + "金币";
							tv_account_money.setText(money);
							Log.d("appdebug", mJson.toString());
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					@Override
					public void onFailure(HttpException error, String msg) {
						WhirlDialog.closeDialog();
						Toast.makeText(getApplicationContext(), "无网络响应！",
								Toast.LENGTH_LONG).show();
					}
				});
	}
	
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);		
		getUserMoney();
	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
