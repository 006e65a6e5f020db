/*
 * Connects native game code to the share SDK. The constructor registers this class with native
 * code, and initialize() then registers it once as the SDK's share-end listener and publishes it
 * as the static instance. shareToFriend maps a numeric app type to a platform name, fills
 * ShareArgs from the text, image and link inputs, and posts the share call to the UI thread.
 * onShareEnd maps the platform name back to its number and reports the result through
 * NativeOnShareEnd.
 */
package com.netease.messiah;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.netease.ntsharesdk.OnShareEndListener;
import com.netease.ntsharesdk.ShareArgs;
import com.netease.ntsharesdk.ShareMgr;

public class Social implements OnShareEndListener {
	static{
		// Runs when the class is first used, so the native methods below are bound before any of
		// them is called.
		System.loadLibrary("Game");
	}

	public static native void NativeRegisterClass();

	/**
	 * Receives the numeric platform, the result code and a non-null failure message; code 999 is
	 * sent directly by shareToFriend for an unknown app type.
	 */
	public static native void NativeOnShareEnd(int platform, int code, String fail_msg);

	public static final int SOCIAL_YIXIN = 1;
	public static final int SOCIAL_SINA_WEIBO = 2;
	public static final int SOCIAL_WEIXIN = 3;

	/**
	 * Longest side, in pixels, of the thumbnail and of the full shared image.
	 */
	private static final int THUMB_SIZE = 150;
	private static final int MAX_SHARE_SIZE = 1280;
	/**
	 * Stays null until initialize() runs, and getInstance() returns it as it is.
	 */
	public static Social instance = null;
	private final String TAG = "Messiah Social";
	private Activity m_context;

	public Social(Activity ctx)
	{
		m_context = ctx;
		this.NativeRegisterClass();
	}

	/**
	 * Shrinks so the longest side is at most 1280. For example, 2560x1440 gives scale 0.5 and
	 * becomes 1280x720. The input is recycled in that case, so the caller must use only the
	 * returned bitmap. Smaller bitmaps and null come back unchanged.
	 */
	private Bitmap checkShareBitmap(Bitmap bitmap)
	{
		if (bitmap != null)
		{
			int wid = bitmap.getWidth();
			int hei = bitmap.getHeight();
			float scale = MAX_SHARE_SIZE/(float)Math.max(wid, hei);
			if (scale < 1.0f)
			{
				Bitmap dst = Bitmap.createScaledBitmap(bitmap, (int)(wid * scale), (int)(hei * scale), false);
				bitmap.recycle();
				bitmap = dst;
			}
		}
		return bitmap;
	}

	/**
	 * Shrinks with filtering to a 150-pixel longest side, so 600x300 gives scale 0.25 and becomes
	 * 150x75. The source is not recycled.
	 */
	private Bitmap getThumbBitmap(Bitmap bitmap)
	{
		if (bitmap == null)
		{
			Log.d(TAG, "thumb empty");
			return bitmap;
		}
 		int width = bitmap.getWidth();
 		int height = bitmap.getHeight();
 		float scale = THUMB_SIZE / (float)Math.max(width, height);
 		if (scale < 1.0f)
 		{
 			bitmap = Bitmap.createScaledBitmap(bitmap, (int)(width * scale), (int)(height * scale), true);
 		}
 		return bitmap;
	}

	public static Social getInstance()
	{
		Log.d("Social", "getSocial");
		if (instance == null)
		{
			Log.d("Social", "instance is null");
		}
		return instance;
	}

	/**
	 * Any other value returns null, which shareToFriend treats as an unsupported platform.
	 */
	public String getSharePlatform(int app_type)
	{
		if (app_type == SOCIAL_YIXIN)
			return "Yixin";
		if (app_type == SOCIAL_SINA_WEIBO)
			return "Weibo";
		if (app_type == SOCIAL_WEIXIN)
			return "Weixin";
		return null;
	}

	private boolean m_is_init = false;
	/**
	 * The m_is_init guard makes repeated calls harmless; the listener and instance are set on the
	 * first call only.
	 */
	public void initialize()
	{
		if (!m_is_init)
		{
			ShareMgr.getInst().setShareEndListener(this);
			m_is_init = true;
			Social.instance = this;
		}
	}

	public void shareToFriend(int app_type, String title, String message, String image_path, String image_url, String link, boolean cycle)
	{
		final String platform = getSharePlatform(app_type);
		if (platform == null)
		{
			// Reports the failure at once and skips the share entirely.
			NativeOnShareEnd(app_type, 999, "Do not support such share platform");
			return;
		}
		Log.d(TAG, "app_type:" + String.valueOf(app_type));
		Log.d(TAG, "title:" + title);
		Log.d(TAG, "message:" + message);
		Log.d(TAG, "image_path:" + image_path);
		Log.d(TAG, "image_url:" + image_url);
		Log.d(TAG, "link:" + link);
		Log.d(TAG, "cycle:" + String.valueOf(cycle));

		final ShareArgs args = new ShareArgs();
		args.setValue("title", title);
		args.setValue("text", message);

		// Null and empty strings both count as absent.
		boolean is_image_path = image_path != null && !image_path.equals("");
		boolean is_image_url = image_url != null && !image_url.equals("");
 		boolean is_url = link != null && !link.equals("");

 		if (is_image_path)
 		{
			Log.d(TAG, "deal with image path----");

			// decodeFile returns null when the file cannot be decoded, and both helpers pass null
			// straight through.
			Bitmap src_bitmap = BitmapFactory.decodeFile(image_path);
			// The thumbnail must be made first, because checkShareBitmap may recycle src_bitmap.
			Bitmap thumb_bitmap = getThumbBitmap(src_bitmap);
			Bitmap total_bitmap = checkShareBitmap(src_bitmap);
			// The full image is attached only when there is neither an image URL nor a link; the
			// thumbnail is attached whenever a path is given.
			if (!is_image_url && !is_url)
			{
				args.setValue("img_data", total_bitmap);
			}
			args.setValue("thumb_data", thumb_bitmap);
		}

		if (is_image_url)
		{
			Log.d(TAG, "deal with image url");
			args.setValue("img_url", image_url);
		}

		if (is_url)
		{
			args.setValue("url", link);
		}

		// Weibo never gets to_blog, even when cycle is true.
		if (cycle && app_type != SOCIAL_SINA_WEIBO)
		{
			args.setValue("to_blog", "1");
		}

		// 分享在UI线程执行
		m_context.runOnUiThread(new Runnable(){
	 	   @Override
		   public void run() {
				// args and platform are final so this Runnable can capture them; off the UI
				// thread, shareToFriend returns before the share runs.
				ShareMgr.getInst().share(args, platform);
		   }
		});

	}


	/**
	 * Results for platform names other than the three known ones are dropped without notifying
	 * native code, and a null fail message is sent as an empty string.
	 */
	@Override
	public void onShareEnd(String platform, int code, ShareArgs args) {
		int app_type = 0;
		if ("Yixin".equals(platform))
			app_type = SOCIAL_YIXIN;
		else if ("Weibo".equals(platform))
			app_type = SOCIAL_SINA_WEIBO;
		else if ("Weixin".equals(platform))
			app_type = SOCIAL_WEIXIN;
		else
			return;
		String err_msg = args.getFailMsg();
		if (err_msg == null)
			err_msg = "";
		NativeOnShareEnd(app_type, code, err_msg);
	}

}
