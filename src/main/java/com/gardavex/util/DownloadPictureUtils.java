/*
 * Saves a picture into the public DCIM/Camera folder. It either streams an http URL straight to a
 * file, or decodes base64 image data into a bitmap and writes it as a JPEG through save2Album.
 * downPic does this work in a background Task run by TaskScheduler and packs the outcome into a
 * ResultInfo with a code, a message and a path. That result is then handed to the listener in
 * onPostExecuteForeground. getImageUri takes a different route and inserts a bitmap into the
 * MediaStore, returning its Uri.
 */
package com.gardavex.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Base64;

import com.hujiang.restvolley.Task;
import com.hujiang.restvolley.TaskScheduler;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

public class DownloadPictureUtils {

	/**
	 * onSuccess receives the saved file path. onFail receives the negative code from ResultInfo,
	 * or -8 for a null result, always with the same fixed text rather than the result's message.
	 */
	public interface DownFinishListener {
		void onSuccess(String path);
		void onFail(int code, String msg);
	}

	public static void downPic(final String url, final DownloadPictureUtils.DownFinishListener downFinishListener) {
		Task<String, ResultInfo> task = new Task<String, ResultInfo>(url) {

			@Override
			protected ResultInfo onDoInBackground(String content) {
				// Any content starting with "http", including "https", is downloaded as a stream.
				// Everything else is taken as "header,base64" text, so only this prefix picks the
				// branch.
				if (content.startsWith("http")) {
					String dcimPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath();
					File dcimFile = new File(dcimPath);
					if (!dcimFile.exists()) {
						dcimFile.mkdirs();
					}
					// The joined string is "<DCIM>//Camera/". java.io.File collapses the doubled
					// and trailing separators, so file.getPath() ends in "Camera" and the name
					// below is joined with a single separator.
					dcimPath = dcimPath + File.separator + "/Camera/";
					File file = new File(dcimPath);
					if (!file.exists()) {
						file.mkdirs();
					}
					// Names are millisecond timestamps, so two saves in the same millisecond share
					// a name, and the delete below lets the later write replace the earlier file.
					String fileName = String.valueOf(System.currentTimeMillis()) + ".jpg";
					final File picFile = new File(file.getPath() + File.separator + fileName);
					if (picFile.exists()) {
						picFile.delete();
					}
					try (InputStream is = new URL(content).openStream()) {
						if (is == null) {
							return new ResultInfo(-3, "no stream", "");
						}
						try (OutputStream outputStream = new FileOutputStream(picFile)) {
							byte buffer[] = new byte[1024];
							int end = -1;
							while ((end = is.read(buffer)) != -1) {
								outputStream.write(buffer, 0, end);
							}
						}
						// A file that exists once it is written is the only success case; an
						// empty download still counts as success.
						if (!TextUtils.isEmpty(picFile.getPath()) && new File(picFile.getPath()).exists()) {
							return new ResultInfo(SUCCESS_CODE, "success", picFile.getPath());
						} else {
							return new ResultInfo(-7, "file not exist", "");
						}

					} catch (FileNotFoundException e) {
						e.printStackTrace();
						// FileNotFoundException is a subclass of IOException, so it is caught
						// first to get its own code -4. Other I/O failures give -5 and any
						// remaining exception gives -6, each carrying the exception message.
						return new ResultInfo(-4, e.getMessage(), "");
					} catch (IOException e) {
						e.printStackTrace();
						return new ResultInfo(-5, e.getMessage(), "");
					} catch (Exception e) {
						e.printStackTrace();
						return new ResultInfo(-6, e.getMessage(), "");
					}
				} else {
					try {
						// Only the text between the first and second comma is decoded. For
						// example, "abc" has no index 1 and ends in the outer catch as -2, while
						// "x,abc,def" decodes "abc".
						String base64Data = content.split(",")[1];
						Bitmap bitmap = null;
						byte[] bitmapArray;
						try {
							bitmapArray = Base64.decode(base64Data, Base64.DEFAULT);
							// Base64.decode throws on malformed input, which is reported as -9.
							// decodeByteArray returns null instead of throwing for bytes that are
							// not a recognised image, and that leads to -1 below.
							bitmap = BitmapFactory.decodeByteArray(bitmapArray, 0, bitmapArray.length);
						} catch (Exception e) {
							e.printStackTrace();
							return new ResultInfo(-9, e.getMessage(), "");
						}
						if (bitmap != null) {
							// save2Album returns null when writing fails.
							String path = save2Album(bitmap);
							if (path == null) {
								return new ResultInfo(-7, "file not exist", "");
							}
							return new ResultInfo(SUCCESS_CODE, "success", path);
						} else {
							return new ResultInfo(-1, "bitmap is null", "");
						}
					} catch (Exception e) {
						e.printStackTrace();
						return new ResultInfo(-2, e.getMessage(), "");
					}
				}
			}

			@Override
			protected void onPostExecuteForeground(ResultInfo resultInfo) {
				if (resultInfo != null) {
					if (resultInfo.code == SUCCESS_CODE) {
						if (downFinishListener != null) {
							downFinishListener.onSuccess(resultInfo.getPath());
						}
					} else {
						if (downFinishListener != null) {
							downFinishListener.onFail(resultInfo.getCode(), "下载失败");
						}
					}
				} else {
					if (downFinishListener != null) {
						downFinishListener.onFail(-8, "下载失败");
					}
				}
			}
		};
		TaskScheduler.execute(task);
	}

	/**
	 * Zero marks success, and failures use negative codes from -1 to -9. Code -7 is shared by both
	 * branches when no saved file results.
	 */
	public static final int SUCCESS_CODE = 0;

	public static class ResultInfo {

		int code;
		String message;
		String path;

		public int getCode() {
			return code;
		}

		public void setCode(int code) {
			this.code = code;
		}

		public String getMessage() {
			return message;
		}

		public void setMessage(String message) {
			this.message = message;
		}

		public String getPath() {
			return path;
		}

		public void setPath(String path) {
			this.path = path;
		}

		public ResultInfo(int code, String message, String path) {
			this.code = code;
			this.message = message;
			this.path = path;
		}
	}

	/**
	 * Adds the bitmap to the MediaStore image collection with the title "Title" and no
	 * description, returning the Uri of the new entry.
	 */
	public static Uri getImageUri(Context inContext, Bitmap inImage) {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		inImage.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
		// insertImage returns null when the insert fails; then there is no Uri.
		String path = MediaStore.Images.Media.insertImage(inContext.getContentResolver(), inImage, "Title", null);
		return path == null ? null : Uri.parse(path);
	}

	/**
	 * Writes the bitmap as a quality-100 JPEG and returns its path, or null when the write
	 * fails.
	 */
	public static String save2Album(Bitmap bitmap) {
		// <DCIM>/Camera/<timestamp>.jpg
		String dcimPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath();
		File dcimFile = new File(dcimPath);
		if (!dcimFile.exists()) {
			dcimFile.mkdirs();
		}
		dcimPath = dcimPath + File.separator + "/Camera/";
		File file = new File(dcimPath);
		if (!file.exists()) {
			file.mkdirs();
		}
		String fileName = String.valueOf(System.currentTimeMillis()) + ".jpg";
		final File picFile = new File(file.getPath() + File.separator + fileName);

		if (picFile.exists()) {
			picFile.delete();
		}
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(picFile);
			if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos)) {
				return null;
			}
			fos.flush();
			fos.close();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			try {
				// This close also runs after the explicit close above, where a second close has no
				// effect. If the constructor threw, fos is still null and the exception from this
				// call is ignored.
				fos.close();
			} catch (Exception e) {
			}
		}
		return picFile.getPath();
	}

}
