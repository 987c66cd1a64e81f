/*
 * Static bitmap helpers: writing PNG files under the app file directory, naming photo files,
 * loading a drawable by name, cutting a circle, undoing EXIF rotation and encoding PNG bytes. The
 * saveBitmap variants differ only in their target file, and each hands that file to save, which
 * returns the absolute path. The methods keep no state between calls.
 */
package com.cn.zennoza.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff.Mode;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.media.ExifInterface;
import android.os.StrictMode;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageUtils {

	public static int WIDTH;
	public static int HEIGHT;

	/** 保存头像，返回文件路径 */
	public static String saveBitmap(Bitmap bitmap) {
		return save(bitmap, new File(FileUtil.getAppFilePath(), "avatar.png"));
	}

	/** 保存二维码图片 */
	public static String saveBitmap(Bitmap bitmap, String fileName) {
		return save(bitmap, new File(FileUtil.getAppFilePath(), fileName));
	}

	/** 保存首页图片到相册目录 */
	public static String saveBitmap(Bitmap bitmap, String fileName, int type) {
		return save(bitmap, new File(FileUtil.getAppFilePath() + "image", fileName));
	}

	/** 保存拍照后的头像，供裁剪 */
	public static String saveBitmap1(Bitmap bitmap) {
		return save(bitmap, new File(FileUtil.getAppFilePath(), "userImage.png"));
	}

	private static String save(Bitmap bitmap, File file) {
		// Missing parent directories are created first, or the stream could not open the file.
		file.getParentFile().mkdirs();
		try {
			FileOutputStream out = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return file.getAbsolutePath();
	}

	/** 拍照文件的完整路径 */
	public static String getFileName() {
		// Full path of a new photo file named by the current milliseconds; the variant that takes
		// a time gives the bare file name only.
		return FileUtil.getAppFilePath() + "IMG_" + System.currentTimeMillis() + ".png";
	}

	public static String getFileName(String time) {
		return "IMG_" + time + ".png";
	}

	public static Bitmap getRes(Context context, String name) {
		int id = context.getResources().getIdentifier(name, "drawable", context.getPackageName());
		return BitmapFactory.decodeResource(context.getResources(), id);
	}

	public static Bitmap toRoundBitmap(Bitmap bitmap) {
		// The side is the shorter edge and the source is the bitmap's top-left square: a 30 by 20
		// bitmap gives a 20 by 20 circle cut from its left part.
		int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
		Bitmap output = Bitmap.createBitmap(size, size, Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
		// The circle is drawn first, then the bitmap is drawn under SRC_IN, which keeps bitmap
		// pixels only where the circle is opaque; ARGB_8888 leaves the corners transparent.
		paint.setXfermode(new PorterDuffXfermode(Mode.SRC_IN));
		canvas.drawBitmap(bitmap, new Rect(0, 0, size, size), new Rect(0, 0, size, size), paint);
		return output;
	}

	/** 按照片的EXIF方向旋转 */
	public static Bitmap toRotatingBitmap(String path, Bitmap bitmap) {
		int degree = 0;
		try {
			// Orientations other than the three rotations, or a file that can't be read, leave
			// degree at 0, and the same bitmap is returned.
			switch (new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL)) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				degree = 90;
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				degree = 180;
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:
				degree = 270;
				break;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (degree == 0) {
			return bitmap;
		}
		Matrix matrix = new Matrix();
		matrix.postRotate(degree);
		// Rotating by 90 or 270 swaps the sides, so a 30 by 20 bitmap becomes 20 by 30; filtering
		// smooths the result.
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}

	public static byte[] bmpToByteArray(Bitmap bitmap, boolean needRecycle) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		// Recycling comes after compress, so the bytes are already in the stream.
		if (needRecycle) {
			bitmap.recycle();
		}
		return out.toByteArray();
	}

	/** 允许在主线程访问网络 */
	public static void allowNetworkOnMainThread() {
		// permitAll lifts every check in the calling thread's policy, not only network access.
		StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().permitAll().build());
	}
}
