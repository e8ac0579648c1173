/*
 * Caches bitmaps as PNG files in a fixed folder on external storage, one file per id. loadBitmap
 * and saveBitmap both resolve the id to a file under cacheDir and check storage permission through
 * canReadStorage or canWriteStorage. Both print and swallow any exception, so callers see only
 * null or nothing. Saving writes the image shrunk by divisor through writeScaledPng. The
 * permission check is skipped below Android M, or when needsPermissionCheck is false.
 */
package com.game.sdk.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

public class BitmapDiskCache {
	public BitmapDiskCache() {
	}

	/**
	 * Built once per instance from the external storage root when the object is created; every
	 * load and save resolves file names against this folder.
	 */
	private final String cacheDir = Environment.getExternalStorageDirectory()
			.getAbsolutePath() + "/yxfimgcache" + "/pics";

	/**
	 * 从sd卡加载bitmap
	 */
	public Bitmap loadBitmap(String id, Context context) {
		if (TextUtils.isEmpty(id)) {
			return null;
		}

		// toCacheFileName returns the id unchanged, so the id itself becomes the file name.
		String fileId = toCacheFileName(id);

		try {
			File diskFile = new File(cacheDir, fileId);
			if (!diskFile.exists()) {
				return null;
			}

			// Without permission the method logs and falls through to return null, which callers
			// cannot tell apart from a missing file.
			if (canReadStorage(context)) {
				// Returns null if the file cannot be decoded.
				try (FileInputStream in = new FileInputStream(diskFile)) {
					return BitmapFactory.decodeStream(in);
				}
			} else {
				Log.e("", "setBitmap2Local: 未获得读sd卡权限,请动态申请");
			}

		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return null;
	}

	/**
	 * 保存图片至本地
	 */
	public void saveBitmap(String id, Bitmap bitmap, Context context,
			int divisor) {
		if (TextUtils.isEmpty(id)) {
			return;
		}
		if (bitmap == null) {
			return;
		}

		String fileId = toCacheFileName(id);
		try {
			File diskFile = new File(cacheDir, fileId);
			// Creates the folder on first save so the FileOutputStream below can open the file.
			if (!diskFile.getParentFile().exists())
				diskFile.getParentFile().mkdirs();

			if (canWriteStorage(context)) {
				try (FileOutputStream out = new FileOutputStream(diskFile)) {
					bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
				}
				// The file is written twice: first as a full-size PNG, then overwritten with the
				// version shrunk by divisor, so only the scaled copy remains. divisor divides the
				// size: 2 turns 400x300 into 200x150; 0 throws ArithmeticException, caught below.
				writeScaledPng(bitmap, diskFile, divisor);
			} else {
				Log.e("", "setBitmap2Local: 未获得写sd卡权限,请动态申请");
			}

		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * An exception from createBitmap is not caught here and goes to saveBitmap's catch. For
	 * example, divisor 500 on a 400-pixel-wide image gives width 0, and createBitmap then throws
	 * IllegalArgumentException after the full-size PNG is already on disk.
	 */
	private static void writeScaledPng(Bitmap bitmap, File file, int divisor) {

		// 设置目标bitmap的尺寸

		Bitmap outBitmap = Bitmap.createBitmap(bitmap.getWidth() / divisor,
				bitmap.getHeight() / divisor, Bitmap.Config.ARGB_8888);

		// 创建一个画布

		Canvas canvas = new Canvas(outBitmap);

		// 将bitmap原位图按照画布的尺寸，经行拉伸或压缩

		canvas.drawBitmap(bitmap, null, new Rect(0, 0, bitmap.getWidth()
				/ divisor, bitmap.getHeight() / divisor), null);

		// Compresses into memory first, so the file is opened only once encoding has succeeded.
		ByteArrayOutputStream bos = new ByteArrayOutputStream();

		outBitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);

		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(bos.toByteArray());

			out.flush();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private String toCacheFileName(String id) {
		return id;
	}

	/**
	 * A null context gives false, so loadBitmap returns null.
	 */
	public static boolean canReadStorage(Context context) {
		if (context == null)
			return false;

		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
			return true;

		if (!needsPermissionCheck(context))
			return true;

		return context.checkSelfPermission(
				android.Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
	}

	public static boolean canWriteStorage(Context context) {
		if (context == null)
			return false;

		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
			return true;

		if (!needsPermissionCheck(context))
			return true;

		return context.checkSelfPermission(
				android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
	}

	private static boolean needsPermissionCheck(Context context) {
		// Compares the target SDK version against 6. Any lookup failure in getTargetSdkVersion
		// yields 0, which makes this false, so the permission is then treated as granted.
		return getTargetSdkVersion(context) >= 6;
	}

	private static int getTargetSdkVersion(Context context) {
		if (context == null)
			return 0;
		try {
			// Returns 0 when the package manager, package name or package info is missing.
			if (context.getPackageManager() == null
					|| TextUtils.isEmpty(context.getPackageName())
					|| context.getPackageManager().getPackageInfo(
							context.getPackageName(), 0) == null)
				return 0;

			PackageInfo packageInfo = context.getPackageManager()
					.getPackageInfo(context.getPackageName(), 0);
			if (packageInfo == null || packageInfo.applicationInfo == null)
				return 0;

			return packageInfo.applicationInfo.targetSdkVersion;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}
}
