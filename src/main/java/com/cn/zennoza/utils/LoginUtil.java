/*
 * Reads and clears the "userInfo" preferences that LoginActivity writes after a successful login.
 */
package com.cn.zennoza.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.cn.zennoza.bean.UserBean;

/**
 * 当前登录用户，读自注册、登录时保存的userInfo
 */
public class LoginUtil {

	public static UserBean getLoginUser(Context context) {
		SharedPreferences sp = context.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
		UserBean user = new UserBean();
		// A missing uid defaults to "0", which StringUtils.isNull also treats as empty; the other
		// fields default to "".
		user.setUid(sp.getString("uid", "0"));
		user.setEmail(sp.getString("email", ""));
		user.setNickname(sp.getString("nickname", ""));
		user.setAvatar(sp.getString("avatar", ""));
		return user;
	}

	/**
	 * False until LoginActivity sets the flag, and false again after logOut.
	 */
	public static boolean getLoginType(Context context) {
		return context.getSharedPreferences("userInfo", Context.MODE_PRIVATE).getBoolean("login", false);
	}

	public static void logOut(Context context) {
		// clear removes every key, including the stored password.
		context.getSharedPreferences("userInfo", Context.MODE_PRIVATE).edit().clear().commit();
	}
}
