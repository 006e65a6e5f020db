/*
 * Shows a full-screen splash image as a dialog whose state lives in static fields. showSplash
 * decodes a resource, stretches it to the real screen size, records that size, and builds and
 * shows the dialog through Builder. The non-logo layout exposes three text views that
 * showPatcherHint and showPatcherRepair update. Those calls also remember their text so
 * onConfigurationChanged can rebuild the splash for a new screen size and restore it. Text updates
 * sent before showSplash, in logo mode, or after removeSpalsh have no effect.
 */
package com.netease.messiah;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.os.Build;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.netease.tx.R;

public class SplashDialog extends Dialog {

    public SplashDialog(Context context, int theme) {
        super(context, theme);
    }

    public SplashDialog(Context context) {
        super(context);
    }

    /**
     * The dialog currently shown. The text views below are set only by a non-logo create.
     */
    private static SplashDialog instance = null;
    private static TextView mPatchtip = null;
    private static TextView mPatchprogress = null;
    private static TextView mPatchrepair = null;
    /**
     * The resource, mode and texts are kept so the splash can be rebuilt later.
     */
    private static int mSplashRes = 0;
    private static boolean mIsLogo = false;
    private static String mHint = null;
    private static String mProgress = null;
    private static String mRepairTip = null;
    /**
     * Size of the displayed bitmap, compared against the screen size to detect a change.
     */
    private static int mImageHeight = 0;
    private static int mImageWidth = 0;

    /**
     * Rotating from 1080x1920 to 1920x1080 makes the sizes differ and triggers a rebuild. An
     * unchanged size, or no splash shown, does nothing.
     */
    public static void onConfigurationChanged(Activity activity)
    {
    	if (instance != null)
    	{
    		Display display = activity.getWindowManager().getDefaultDisplay();
    		Point size = new Point();
			display.getRealSize(size);
			int screenWidth  = size.x;
			int screenHeight = size.y;

    		if (screenWidth != mImageWidth || screenHeight != mImageHeight)
    		{
    			// removeSpalsh keeps mHint, mProgress and mRepairTip, which is what lets the text
    			// be restored below. In logo mode the text views stay null, so the restore does
    			// nothing.
    			removeSpalsh();
    			showSplash(activity, mSplashRes, mIsLogo);
        		if (mProgress != null && mHint != null)
        		{
        			showPatcherHint(mHint, mProgress);
        		}
        		if (mRepairTip != null)
        		{
        			showPatcherRepair(mRepairTip);
        		}

    		}
    	}
    }

    /**
     * Passes bigTheme false, so the translucent theme is used, and keeps the screen on while the
     * dialog is visible.
     */
    public static void init(Activity activity, Bitmap bitmap, boolean isLogo)
    {
    	Builder builder = new SplashDialog.Builder(activity);
    	builder.setImage(bitmap);
    	instance = builder.create(false, isLogo);
    	instance.setCanceledOnTouchOutside(false);
    	instance.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    	instance.show();
    }

    /**
     * After this, hint and repair calls do nothing until a new non-logo splash is created.
     */
    public static void removeSpalsh()
    {
    	if (instance != null)
    	{
    		instance.dismiss();
    		instance = null;
    		mPatchprogress = null;
    		mPatchtip = null;
    		mPatchrepair = null;
    	}
    }

    /**
     * Text is remembered only when it is actually shown, so text from dropped calls is not
     * restored on rebuild.
     */
    public static void showPatcherHint(String hint, String progress)
    {
    	if (mPatchprogress != null && mPatchtip != null)
    	{
    		mPatchprogress.setText(progress);
    		mPatchtip.setText(hint);
    		mHint = hint;
    		mProgress = progress;
    	}

    }

    public static void showPatcherRepair(String hint)
    {
    	if (mPatchrepair != null)
    	{
    		mPatchrepair.setText(hint);
    		mRepairTip = hint;
    	}
    }

    /**
     * If scaling throws, the exception is ignored and the decoded bitmap is kept at its own size,
     * which then becomes the recorded size.
     */
    public static void showSplash(Activity activity, int resourceId, boolean isLogo)
    {
    	Bitmap bitmap = BitmapFactory.decodeResource(activity.getResources(), resourceId);
   	 	try {
   	 		Display display = activity.getWindowManager().getDefaultDisplay();
   	 		Point size = new Point();
			display.getRealSize(size);
			int screenWidth  = size.x;
			int screenHeight = size.y;

   	 		// Stretches to the exact screen size without keeping the aspect ratio, so a 720x1280
   	 		// image on a 1080x2340 screen becomes 1080x2340.
   	 		bitmap = Bitmap.createScaledBitmap(bitmap, screenWidth, screenHeight, true);

   	 	} catch (Exception e) {
   	 	}
   	 	mImageHeight = bitmap.getHeight();
   	 	mImageWidth = bitmap.getWidth();
   	 	mSplashRes = resourceId;
	 	mIsLogo = isLogo;
	 	init(activity, bitmap, isLogo);
    }

    public static class Builder {
        private Context context;

        private Bitmap image;
        public Bitmap getImage()
		{
			return image;
		}

		public void setImage(Bitmap original)
		{
			image = original;
		}

		public Builder(Context context) {
            this.context = context;
        }

        /**
         * bigTheme chooses an opaque black or a translucent full-screen theme, and isLogo chooses
         * between the logo layout and the patch-text layout.
         */
        public SplashDialog create(boolean bigTheme, boolean isLogo) {
            final SplashDialog dialog;
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if (bigTheme)
            {
            	dialog = new SplashDialog(context,
                        android.R.style.Theme_Black_NoTitleBar_Fullscreen);
            }
            else
            {
            	dialog = new SplashDialog(context,
                        android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
            }
            Window window = dialog.getWindow();
            int uiOptions;
            // SYSTEM_UI_FLAG_IMMERSIVE_STICKY exists only from KitKat on, so older versions get
            // the other flags without it.
            if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT)
            {
            	uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION  /*隐藏虚拟按键*/
            			| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
            			| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            			| View.SYSTEM_UI_FLAG_FULLSCREEN;  /*使得状态栏隐藏*/
            }
    		else
    		{
    			uiOptions = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
    						| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
    						| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
    						| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
    						| View.SYSTEM_UI_FLAG_FULLSCREEN;
    		}

			View decorView = window.getDecorView();
    		decorView.setSystemUiVisibility(uiOptions);  // 隐藏虚拟按键

            View layout;
            if (isLogo)
            {
            	layout = inflater.inflate(R.layout.splashlogo, null);
                dialog.addContentView(layout, new LayoutParams(
                        LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

                ImageView img_logo = ((ImageView) layout.findViewById(R.id.img_splash));
                img_logo.setImageBitmap(getImage());
            }
            else
            {
            	layout = inflater.inflate(R.layout.splashdialog, null);
                dialog.addContentView(layout, new LayoutParams(
                        LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

                ImageView img_splash = ((ImageView) layout.findViewById(R.id.img_splash));
                img_splash.setImageBitmap(getImage());

                // The image height places the tip at 65% and the progress at 70% from the top; a
                // height of 1920 gives top margins of 1248 and 1344 pixels.
                int height = image.getHeight();

                TextView m_patchtip = (TextView)layout.findViewById(R.id.patchtip);
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                lp.setMargins(0, (int) (height * 0.65), 0, 0); //第二个参数是上边距，第四个是下边距
                lp.alignWithParent = true;
                lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
                m_patchtip.setLayoutParams(lp);
                mPatchtip = m_patchtip;

                TextView m_patchprogress = (TextView)layout.findViewById(R.id.patchprogress);
                RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                lp1.setMargins(0, (int) (height * 0.70), 0, 0); //第二个参数是上边距，第四个是下边距
                lp1.alignWithParent = true;
                lp1.addRule(RelativeLayout.CENTER_HORIZONTAL);
                m_patchprogress.setLayoutParams(lp1);
                mPatchprogress = m_patchprogress;

                // Unlike the other two views, the repair view keeps the position set in its XML
                // layout.
                TextView m_patchrepair = (TextView)layout.findViewById(R.id.patchrepair);
                mPatchrepair = m_patchrepair;
            }
            return dialog;
        }

    }

	/**
	 * The empty override stops the back key from cancelling the splash, so only removeSpalsh
	 * dismisses it.
	 */
	@Override
    public void onBackPressed() {
	}
}
