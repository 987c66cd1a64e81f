/*
 * Drives the account screens end to end under Robolectric, against the backend that AppTest starts
 * for each test. Each test types into fields and taps views with click, which asserts that the
 * view is shown. It then waits through AppRun for a toast, a started activity, a stored preference
 * or a recorded backend request. The tests share the userInfo preferences, which the app's login
 * and registration write and signInReader seeds for uid 1. They also share backend.requests, which
 * is read to show which calls were or weren't sent. Screens that need a user are started only
 * after signInReader.
 */
package com.cn.zennoza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cn.zennoza.activity.AboutActivity;
import com.cn.zennoza.activity.AboutImgActivity;
import com.cn.zennoza.activity.AccountActivity;
import com.cn.zennoza.activity.ChangePasswordActivity;
import com.cn.zennoza.activity.LoginActivity;
import com.cn.zennoza.activity.NovelIntroduceActivity;
import com.cn.zennoza.activity.PersonageActivity;
import com.cn.zennoza.activity.RechargeActivity;
import com.cn.zennoza.activity.RecordActivity;
import com.cn.zennoza.activity.RegisterActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Login, registration, the personal page, avatar, change password, account, recharge and about. */
public class AccountTest extends AppTest {

	/**
	 * Fetched anew on each call, so assertions read whatever the app has committed to the same
	 * file that signIn seeds.
	 */
	private static SharedPreferences userInfo() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("userInfo", Context.MODE_PRIVATE);
	}

	/**
	 * Sets the whole text in one call; the activity reads it only when the click that follows
	 * runs.
	 */
	private static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	/**
	 * Starts a fresh login screen on each call and returns it, so callers can wait on what that
	 * screen starts or shows; the seeded reader's password is 123456.
	 */
	private LoginActivity login(String email, String password) {
		LoginActivity login = start(LoginActivity.class);
		type(login, R.id.et_login_email, email);
		type(login, R.id.et_login_password, password);
		click(login, R.id.iv_login_button);
		return login;
	}

	/**
	 * A successful login must store the flag, uid 1 and the nickname before the personal page
	 * opens.
	 */
	@Test
	public void loginStoresTheUserAndOpensPersonage() {
		LoginActivity login = login("reader@zennoza.example", "123456");
		awaitStarted(login, PersonageActivity.class);
		assertTrue(userInfo().getBoolean("login", false));
		assertEquals("1", userInfo().getString("uid", null));
		assertEquals("夜读人", userInfo().getString("nickname", null));
	}

	@Test
	public void loginRefusesAWrongPasswordAndEmptyFields() {
		LoginActivity login = login("reader@zennoza.example", "wrong");
		awaitToast("邮箱或密码错误！");
		assertFalse(userInfo().getBoolean("login", false));
		login("", "123456");
		awaitToast("邮箱与密码不能为空！");
		// Only the wrong-password attempt may reach the server; the empty-field attempt must be
		// refused on the device, so exactly one login request is recorded.
		assertEquals(1, backend.requests.stream().filter(r -> r.contains("/api/user/login")).count());
		// The first login screen is still open, so its register link is tapped there.
		click(login, R.id.tv_login_register);
		awaitStarted(login, RegisterActivity.class);
	}

	@Test
	public void otherSignInsOpenBindingRegistration() {
		LoginActivity login = start(LoginActivity.class);
		// The icons and types arrays are paired by index, so both must keep the same order.
		int[] icons = { R.id.iv_login_qqlogin, R.id.iv_login_wx, R.id.iv_login_weebologin };
		String[] types = { "qq", "wx", "sina" };
		for (int i = 0; i < 3; i++) {
			click(login, icons[i]);
			// awaitStarted takes the next started intent off the queue, so each pass checks only
			// the intent that its own tap produced.
			Intent register = awaitStarted(login, RegisterActivity.class);
			assertTrue(register.getBooleanExtra("binding", false));
			assertEquals(types[i], register.getStringExtra("bindingType"));
			assertNotNull(register.getStringExtra("openid"));
		}
	}

	/**
	 * Fills all four fields; only the email and the confirming password vary, and the first
	 * password is always secret.
	 */
	private RegisterActivity register(Intent intent, String email, String password2) {
		RegisterActivity register = start(RegisterActivity.class, intent);
		type(register, R.id.et_register_nickname, "新读者");
		type(register, R.id.et_register_email, email);
		type(register, R.id.et_register_password1, "secret");
		type(register, R.id.et_register_password2, password2);
		click(register, R.id.iv_register_button);
		return register;
	}

	@Test
	public void registrationSignsTheNewUserIn() {
		RegisterActivity register = register(intent(RegisterActivity.class), "new@zennoza.example", "secret");
		awaitStarted(register, PersonageActivity.class);
		assertEquals("new@zennoza.example", userInfo().getString("email", null));
		assertTrue(userInfo().getBoolean("login", false));
	}

	@Test
	public void registrationRefusesTakenEmailAndEmptyFields() {
		// Uses the seeded reader's email, which the backend already holds.
		register(intent(RegisterActivity.class), "reader@zennoza.example", "secret");
		awaitToast("该邮箱已被注册！");
		register(intent(RegisterActivity.class), "", "secret");
		awaitToast("邮箱与密码不能为空！");
		assertFalse(userInfo().getBoolean("login", false));
	}

	@Test
	public void bindingRegistrationForEachType() {
		String[] types = { "qq", "sina", "wx" };
		for (String t : types) {
			Intent intent = intent(RegisterActivity.class).putExtra("binding", true).putExtra("openid", "open-" + t)
					.putExtra("bindingType", t);
			awaitStarted(register(intent, t + "@zennoza.example", "secret"), PersonageActivity.class);
			// Each binding type must post to its own endpoint named after the type, matched
			// against the recorded line of method and URL.
			assertTrue(backend.requests.contains("POST http://www.novelsite.example/api/user/" + t + "_login_reg"));
		}
	}

	@Test
	public void personageShowsTheUserAndItsEntries() {
		// Seeds the preferences, so the page shows the reader without a network login.
		signInReader();
		PersonageActivity personage = start(PersonageActivity.class);
		assertEquals("夜读人", ((TextView) personage.findViewById(R.id.tv_personage_nickname)).getText().toString());
		assertEquals("reader@zennoza.example",
				((TextView) personage.findViewById(R.id.tv_personage_email)).getText().toString());
		click(personage, R.id.ll_personage_change);
		awaitStarted(personage, ChangePasswordActivity.class);
		click(personage, R.id.ll_personage_account);
		awaitStarted(personage, AccountActivity.class);
		click(personage, R.id.ll_personage_about);
		awaitStarted(personage, AboutActivity.class);
		click(personage, R.id.ll_personage_versions);
		awaitToast("已是最新版本！");
		// Adding a version to the backend's data makes the next check see a newer release and
		// offer the update dialog.
		backend.db.addProperty("version", "2.0");
		click(personage, R.id.ll_personage_versions);
		// The check answers on another thread, so this waits until the dialog exists and holds its
		// confirm button.
		AppRun.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.btn_update_affirm) != null);
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.btn_update_affirm).performClick();
		awaitToast("安装包校验失败！");
		// awaitStarted has already taken the three entries' intents, so a null here shows that the
		// failed package check started nothing.
		assertNull(shadowOf(personage).getNextStartedActivity());
		click(personage, R.id.btn_logout);
		assertFalse(userInfo().getBoolean("login", false));
		assertTrue(personage.isFinishing());
	}

	/**
	 * Writes an opaque 30 by 20 PNG, creating missing directories, so the app finds a real image
	 * where it expects one.
	 */
	private static void writePng(String path) throws Exception {
		Bitmap b = Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888);
		b.eraseColor(0xff336699);
		new File(path).getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(path);
		b.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
	}

	/** The host's media store as the platform answers a target-19 app's file:// camera output: the file itself. */
	public static class MediaStoreHost extends ContentProvider {
		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return out;
		}

		public boolean onCreate() {
			return true;
		}

		/**
		 * The other provider operations answer nothing; only call gives a result.
		 */
		public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
			return null;
		}

		public String getType(Uri u) {
			return null;
		}

		public Uri insert(Uri u, ContentValues v) {
			return null;
		}

		public int delete(Uri u, String s, String[] a) {
			return 0;
		}

		public int update(Uri u, ContentValues v, String s, String[] a) {
			return 0;
		}
	}

	@Test
	public void avatarFromTheCameraIsCroppedUploadedAndShown() throws Exception {
		// Registers the media store before the activity starts, so calls the app makes to that
		// authority reach MediaStoreHost.
		Robolectric.setupContentProvider(MediaStoreHost.class, MediaStore.AUTHORITY);
		signInReader();
		PersonageActivity personage = start(PersonageActivity.class);
		ShadowActivity shadow = shadowOf(personage);
		click(personage, R.id.iv_personage_portrait);
		// Item 0 of the portrait dialog is the camera; the gallery test uses item 1, the picker.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Intent camera = shadow.getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// Plays the camera: the photo is written to the file Uri that the app passed as
		// EXTRA_OUTPUT, before the result is delivered.
		writePng(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		shadow.receiveResult(camera, Activity.RESULT_OK, null);
		Intent crop = shadow.getNextStartedActivityForResult().intent;
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		// The crop must read the very file the camera wrote.
		assertTrue(new File(crop.getData().getPath()).exists());
		writePng(((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		shadow.receiveResult(crop, Activity.RESULT_OK, null);
		// Advances the main looper's clock by a second, so work the app posted with a delay runs
		// before and after the upload toast.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		awaitToast("上传成功！");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		ImageView portrait = (ImageView) personage.findViewById(R.id.iv_personage_portrait);
		// The shown portrait must be 20 wide, the shorter side of the 30 by 20 crop output.
		AppRun.await(() -> portrait.getDrawable() != null && portrait.getDrawable().getIntrinsicWidth() == 20);
	}

	@Test
	public void avatarFromTheGalleryGoesToTheCrop() {
		signInReader();
		PersonageActivity personage = start(PersonageActivity.class);
		ShadowActivity shadow = shadowOf(personage);
		click(personage, R.id.iv_personage_portrait);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Intent pick = shadow.getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		Uri picked = Uri.parse("content://media/external/images/media/7");
		shadow.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
		Intent crop = shadow.getNextStartedActivityForResult().intent;
		// The picked content Uri goes to the crop unchanged.
		assertEquals(picked, crop.getData());
		// A cancelled crop must send no upload: the looper is advanced two seconds, and settle
		// waits for every pending xUtils request before the request list is searched.
		shadow.receiveResult(crop, Activity.RESULT_CANCELED, null);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		settle();
		assertFalse(backend.requests.stream().anyMatch(r -> r.contains("upLoadAvatar")));
	}

	/**
	 * Fills the nickname, old and new password on a fresh change screen and taps save.
	 */
	private ChangePasswordActivity change(String nickname, String old, String password) {
		ChangePasswordActivity change = start(ChangePasswordActivity.class);
		type(change, R.id.et_changepassword_nickname, nickname);
		type(change, R.id.et_changepassword_old, old);
		type(change, R.id.et_changepassword_new, password);
		click(change, R.id.tv_changepassword_save);
		return change;
	}

	@Test
	public void changingNicknameAndPasswordIsCheckedByTheOldOne() {
		signInReader();
		change("夜行者", "123456", "abc123");
		awaitToast("修改成功！");
		assertEquals("夜行者", userInfo().getString("nickname", null));
		// Logging in with the new password shows that the server took the change.
		login("reader@zennoza.example", "abc123");
		awaitToast("登录成功！");
	}

	@Test
	public void changeRefusesAWrongOldPasswordAnEmptyNicknameAndTogglesVisibility() {
		signInReader();
		// A wrong old password must be refused and must leave the stored nickname as seeded.
		change("夜行者", "bad", "abc123");
		awaitToast("原密码错误！");
		assertEquals("夜读人", userInfo().getString("nickname", null));
		ChangePasswordActivity change = change("", "123456", "abc123");
		awaitToast("昵称不能为空！");
		EditText old = (EditText) change.findViewById(R.id.et_changepassword_old);
		EditText neu = (EditText) change.findViewById(R.id.et_changepassword_new);
		// The toggle shows both password fields in plain text; a second tap masks them again,
		// which is checked on the new-password field.
		change.findViewById(R.id.tb_changepassword_show).performClick();
		assertTrue(old.getTransformationMethod() instanceof HideReturnsTransformationMethod);
		assertTrue(neu.getTransformationMethod() instanceof HideReturnsTransformationMethod);
		change.findViewById(R.id.tb_changepassword_show).performClick();
		assertTrue(neu.getTransformationMethod() instanceof PasswordTransformationMethod);
	}

	@Test
	public void accountShowsTheBalanceAndChecksTheAmount() {
		signInReader();
		AccountActivity account = start(AccountActivity.class);
		TextView money = (TextView) account.findViewById(R.id.tv_account_money);
		// The balance loads from the server, so this waits for the seeded reader's 100.
		AppRun.await(() -> money.getText().toString().equals("100金币"));
		click(account, R.id.iv_account_recharge);
		assertEquals(View.VISIBLE, account.findViewById(R.id.ll_account_recharge).getVisibility());
		// Empty and zero amounts must be refused; the toast is read right away because click has
		// already run the main looper until idle.
		for (String bad : new String[] { "", "0" }) {
			type(account, R.id.et_account_money, bad);
			click(account, R.id.iv_account_affirm);
			assertEquals("金额不为能空或小于等于0!", ShadowToast.getTextOfLatestToast());
		}
		type(account, R.id.et_account_money, "20");
		click(account, R.id.iv_account_affirm);
		// A valid amount is passed unchanged to the recharge screen as the money extra.
		assertEquals("20", awaitStarted(account, RechargeActivity.class).getStringExtra("money"));
		click(account, R.id.ll_account_expense);
		awaitStarted(account, RecordActivity.class);
	}

	@Test
	public void recordsListEachKind() {
		signInReader();
		RecordActivity records = start(RecordActivity.class);
		ListView list = (ListView) records.findViewById(R.id.lv_record_list);
		// Three records use three view types: the recharge row lacks the third text view, and
		// chapter rows have it.
		AppRun.await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
		assertEquals(3, list.getAdapter().getViewTypeCount());
		View recharge = list.getAdapter().getView(0, null, list);
		View chapter = list.getAdapter().getView(1, null, list);
		assertEquals("充值", ((TextView) recharge.findViewById(R.id.tv_title)).getText().toString());
		assertEquals(null, recharge.findViewById(R.id.tv_text3));
		assertEquals("午夜凶铃·第3章", ((TextView) chapter.findViewById(R.id.tv_title)).getText().toString());
		// Passes the chapter row as the recycled view for position 2, which must still end up with
		// the third text view.
		assertNotNull(list.getAdapter().getView(2, chapter, list).findViewById(R.id.tv_text3));
	}

	@Test
	public void rechargeShowsTheUnpaidPaymentPageAndExitsToTheNovel() throws Exception {
		signInReader();
		// Without a sid, the URL carries null where the novel id goes, and it carries the uid and
		// amount as parameters.
		RechargeActivity recharge = start(RechargeActivity.class, intent(RechargeActivity.class).putExtra("money", "20"));
		String url = loadedUrl(recharge, R.id.wb_web);
		assertTrue(url.endsWith("/api/pay/payFiction/null?uid=1&money=20"));
		String page = page(url);
		// The unpaid page must offer the exit call with the amount.
		assertTrue(page.contains("未支付") && page.contains("recharge.exit('20')"));
		AccountActivity account = start(AccountActivity.class);
		TextView money = (TextView) account.findViewById(R.id.tv_account_money);
		AppRun.await(() -> money.getText().toString().equals("100金币"));
		// (?s) lets the pattern span lines, and the whole page is replaced by the digits after the
		// order label; a page for order 42 gives 42.
		backend.pay(page.replaceAll("(?s).*支付订单 (\\d+).*", "$1"));
		// A new account screen loads the balance afresh: 100 plus the paid 20 gives 120.
		TextView paid = (TextView) start(AccountActivity.class).findViewById(R.id.tv_account_money);
		AppRun.await(() -> paid.getText().toString().equals("120金币"));

		// With a sid and no amount, the URL leaves out the money parameter.
		recharge = start(RechargeActivity.class, intent(RechargeActivity.class).putExtra("sid", "1"));
		assertTrue(loadedUrl(recharge, R.id.wb_web).endsWith("/api/pay/payFiction/1?uid=1"));
		// Calls exit on the page's recharge bridge as the page would; it shows the amount as a
		// toast and opens the novel of that sid.
		js(recharge, R.id.wb_web, "recharge", "exit", "5");
		assertEquals("5", ShadowToast.getTextOfLatestToast());
		assertEquals("1", awaitStarted(recharge, NovelIntroduceActivity.class).getStringExtra("novelId"));
		assertTrue(recharge.isFinishing());
	}

	@Test
	public void aboutOpensLinksAndSavesTheQrCodes() {
		AboutActivity about = start(AboutActivity.class);
		// The link views start their intents within click, so the intents are read at once rather
		// than awaited.
		click(about, R.id.tv_website);
		Intent web = shadowOf(about).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, web.getAction());
		assertEquals("http://www.zennoza.example", web.getDataString());
		click(about, R.id.tv_sina);
		assertEquals("http://weibo.sina.example/zennoza", shadowOf(about).getNextStartedActivity().getDataString());
		click(about, R.id.tv_microblog);
		assertEquals("http://t.qq.example/zennoza", shadowOf(about).getNextStartedActivity().getDataString());
		click(about, R.id.iv_about_img2);
		Intent qr = awaitStarted(about, AboutImgActivity.class);
		// The second QR image passes its drawable name as the str extra.
		assertEquals("ic_code2", qr.getStringExtra("str"));
		AboutImgActivity img = start(AboutImgActivity.class, qr);
		click(img, R.id.but_about_button2);
		String toast = ShadowToast.getTextOfLatestToast();
		assertTrue(toast.startsWith("保存成功，路径："));
		// The toast carries the saved path after its prefix, and the file at that path must not be
		// empty.
		assertTrue(new File(toast.substring("保存成功，路径：".length())).length() > 0);
		assertTrue(img.isFinishing());
		// A fresh screen from the same intent checks that the other button only closes it.
		img = start(AboutImgActivity.class, qr);
		click(img, R.id.but_about_button1);
		assertTrue(img.isFinishing());
	}
}
