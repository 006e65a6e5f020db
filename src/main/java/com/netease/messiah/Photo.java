/*
 * Lets native code get a user photo. Call the constructor first to set the shared instance and
 * activity, then initPath to create folders and enable the feature, then selectPhoto. selectPhoto
 * offers the camera or the library. onActivityResult sends the captured file or picked Uri to the
 * Crop library, square or at the image's own aspect. When the crop returns, it decodes a
 * downsampled bitmap and scales it to the clip limits. It then writes photo.jpg with a quality
 * based on area and reports the path and size to the native OnGetPhotoPathCallback.
 */
package com.netease.messiah;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.util.Log;

import com.netease.tx.R;
import com.soundcloud.android.crop.Crop;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class Photo {
	/**
	 * Static and shared; initPath reads it without going through an instance.
	 */
	private static Activity m_activity = null;

	public static Photo instance = null;

	public static Photo getInstance() {
		Log.d("Messiah Photo", "getInstance");
		if( instance == null ) {
			Log.d("Messiah Photo", "instance is null");
		}
		return instance;
	}

	private String m_pick_root = null;
	private File m_captureFile = null;
	private File m_cropFile = null;
	/**
	 * Stays false until initPath succeeds; while false, selectPhoto reports an empty path and 0x0
	 * at once.
	 */
	private boolean m_enable = false;
	/**
	 * Set by each selectPhoto call and read when the capture or pick result starts the crop.
	 */
	private boolean m_asSquare = true;
	/**
	 * The limits drive the decode subsampling, the final clamp and the JPEG quality.
	 */
	private int m_maxWidth = 1024;
	private int m_maxHeight = 1024;

    private int REQUEST_CAPTURE;

	public Photo(Activity activity) {
		m_activity = activity;
		instance = this;
        // Each Photo's capture request code comes from its hash, and onActivityResult compares
        // against it.
        REQUEST_CAPTURE = Math.abs( this.hashCode() );
        Log.d("Messiah Photo", String.format("Photo REQUEST_CAPTURE: %d", REQUEST_CAPTURE) );
	}

	/**
	 * Returns the largest power of two that keeps both halved sides at or above the request, and 1
	 * unless both sides exceed it. Example: 4000x3000 with 1024 limits halves to 2000x1500. At 1
	 * both pass, so it becomes 2. At 2, 1000 is below 1024, so it returns 2.
	 */
	private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;

		if (height > reqHeight && width > reqWidth) {
			final int halfHeight = height / 2;
			final int halfWidth = width / 2;
			while (((halfHeight / inSampleSize) >= reqHeight) 
					&& ((halfWidth / inSampleSize) >= reqWidth)) {
				inSampleSize *= 2;
			}
		}
		Log.d("Messiah Photo", String.format("inSampleSize: %d", inSampleSize) );
		return inSampleSize;
	}

	/**
	 * Two passes: first read the bounds, then decode with the sample size. The stream is reopened
	 * because the first pass consumes it. Returns null if decoding fails.
	 */
	public static Bitmap decodeSampledBitmapFromUri(Context ctx, Uri uri, int reqWidth, int reqHeight) throws IOException {
		InputStream input = null;
		Bitmap bm = null;
		{
			final BitmapFactory.Options options = new BitmapFactory.Options();
			input = ctx.getContentResolver().openInputStream(uri);
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeStream(input, null, options);
			input.close();
			options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
			options.inJustDecodeBounds = false;
			input = ctx.getContentResolver().openInputStream(uri);
			bm = BitmapFactory.decodeStream(input, null, options);
			input.close();
		}
		return bm;
	}

	/**
	 * Reads only the bounds and passes the pixel size as the aspect, so the crop box keeps the
	 * image's proportions.
	 */
	public static Crop cropWithAspect(Context ctx, Uri src, Crop crop) throws IOException
	{
		InputStream input = null;
		final BitmapFactory.Options options = new BitmapFactory.Options();
		input = ctx.getContentResolver().openInputStream(src);
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeStream(input, null, options);
		input.close();
		return crop.withAspect(options.outWidth, options.outHeight);
	}

	/**
	 * Static, but needs the constructor to have run so that instance and m_activity are set.
	 * Either folder failing to exist clears m_enable, and the temp files are assigned only when
	 * enabled.
	 */
	public static void initPath( String root ) {
		instance.m_enable = true;
		instance.m_pick_root = root + "/LocalData/capture_img";
        Log.d("Messiah Photo", String.format("Photo m_pick_root: %s", instance.m_pick_root) );
		File x = new File(instance.m_pick_root);
		if( !x.exists() ) {
			x.mkdirs();
			if( !x.exists() ) {
				instance.m_enable = false;
				Log.d("Messiah Photo", String.format("Fail to mkdirs: %s", x.getPath()) );
			}
		}

		File cacheDir = m_activity.getCacheDir();
		if( !cacheDir.exists() ) {
			cacheDir.mkdirs();
			if( !cacheDir.exists() ) {
				instance.m_enable = false;
				Log.d("Messiah Photo", String.format("Fail to mkdirs: %s", cacheDir.getPath()) );
			}
		}

		if( instance.m_enable ) {
			instance.m_captureFile = new File(x, "messiah_capture.jpg");
			instance.m_cropFile = new File(m_activity.getCacheDir(), "cropped");
		}
	}

	public void initialize() {
		NativeRegisterClass();
	} 

	/**
	 * Returns true when the request code belongs to one of the three flows handled here, whatever
	 * the result code.
	 */
	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		boolean bFlag = false;
        if (requestCode == REQUEST_CAPTURE) {
	    bFlag = true;
            Log.d("Messiah Photo", String.format("Photo onActivityResult %d %d", requestCode, resultCode) );
            if (resultCode == Activity.RESULT_OK) {

                Log.d("Messiah Photo", String.format("Photo CAPTURE: " + m_captureFile.getAbsolutePath() + "; " + m_cropFile.getAbsolutePath() ) );

		try {
                    // Starts a crop only if the camera actually wrote the capture file.
                    if (m_captureFile.exists() && m_cropFile != null) {
			Uri source = Uri.fromFile(m_captureFile);
			Uri output = Uri.fromFile(m_cropFile);
			if( source != null && output != null ) {
			    Crop crop = new Crop(source);
			    if( crop != null ) {
				crop = crop.output(output);
			    }
			    if( crop != null ) {
				if( m_asSquare ) {
				    crop = crop.asSquare();
				} else {
				    crop = cropWithAspect(m_activity, source, crop);
				}
			    }
			    if( crop != null ) {
				crop.start(m_activity);
			    }
			}
                    }
		} catch( Exception e) {
		    e.printStackTrace();
		}
            }
        } else if (requestCode == 0x23CA /*pick image*/) { 
	    bFlag = true;
            Log.d("Messiah Photo", String.format("Photo onActivityResult %d %d", requestCode, resultCode) );
            if (resultCode == Activity.RESULT_OK) {

                Log.d("Messiah Photo", String.format("Photo PICK: " + m_cropFile.getAbsolutePath() ) );
		try {
                    if (m_cropFile != null && data != null) {
			Uri source = data.getData();
			Uri output = Uri.fromFile(m_cropFile);
			if( source != null && output != null ) {
			    Crop crop = new Crop(source);
			    if( crop != null ) {
				crop = crop.output(output);
			    }
			    if( crop != null ) {
				if( m_asSquare ) {
				    crop = crop.asSquare();
				} else {
				    crop = cropWithAspect(m_activity, source, crop);
				}
			    }
			    if( crop != null ) {
				crop.start(m_activity);
			    }
			}
                    }
		} catch( Exception e ) {
		    e.printStackTrace();
		}
            }
        } else if (requestCode == Crop.REQUEST_CROP) {
	    bFlag = true;
            Log.d("Messiah Photo", String.format("Photo onActivityResult %d %d", requestCode, resultCode) );
            if (resultCode == Activity.RESULT_OK) {
                try {
                    Uri output = Crop.getOutput(data);
                    Bitmap bm = decodeSampledBitmapFromUri(m_activity, output, m_maxWidth, m_maxHeight);
                    if( bm != null ) {
			File file = new File(m_pick_root, "photo.jpg");
			if( file.exists() ) {
			    file.delete();
			}
                        String path = file.getAbsolutePath();
			int w = bm.getWidth();
			int h = bm.getHeight();
                        // Below API 12, where getByteCount is unavailable, the size is row bytes
                        // times height.
                        Log.d("Messiah Photo", String.format("Origin: %d %d %d", w, h, Build.VERSION.SDK_INT<12?bm.getRowBytes()*bm.getHeight():bm.getByteCount() ));

			// A side past its limit is clamped and the other scaled with it, keeping the aspect.
			// Example: a 2000x1500 decode with 1024 limits is scaled to 1024x768.
			if( w > m_maxWidth ) {
				// Integer division can round a thin side to 0, so it is held at 1 or more.
				h = Math.max(1, h * m_maxWidth / w);
				w = m_maxWidth;
			}
			// Runs after the width clamp, so a still-too-tall result is clamped again by height.
			if( h > m_maxHeight ) {
				w = Math.max(1, w * m_maxHeight / h);
				h = m_maxHeight;
			}

			// With both limits above 256, quality falls linearly from 100 at 65536 pixels to 70 at
			// the full limit area, held between 0.7 and 1.0. For example, 1024x768 under 1024x1024
			// limits gives a factor near 0.78, so q is about 78. Smaller images clamp to 100.
			int q = 100;
			if ( m_maxWidth > 256 && m_maxHeight > 256 ) {
				double mid = 1 << 16; // 64K pixel
				double temp = 1.0 + 0.3 / ( m_maxWidth * m_maxHeight - mid ) * ( mid - w * h );
				temp = Math.max(0.7, temp);
				temp = Math.min(1.0, temp);

				q = (int)(100 * temp);
			}

		        // createScaledBitmap can return the source itself when the size is unchanged, so
		        // the source is recycled only when a new bitmap came back.
		        Bitmap scaledBitmap = Bitmap.createScaledBitmap(bm, w, h, true);
		        if (bm != null && !bm.equals(scaledBitmap) && !bm.isRecycled()) {
		            bm.recycle();
		        }   

                        FileOutputStream fos = new FileOutputStream(file);
                        scaledBitmap.compress(Bitmap.CompressFormat.JPEG, q, fos);
		        if(scaledBitmap != null && !scaledBitmap.isRecycled()) {
		            scaledBitmap.recycle();
		        }   

                        // The file size is logged before close.
                        Log.d("Messiah Photo", String.format("OnGetPhotoPathCallback: %s %d %d %d %d", path, w, h, q, fos.getChannel().size()) );
                        fos.close();
                        // The native callback runs after the file is closed; the temp files are
                        // deleted only on this success path.
                        OnGetPhotoPathCallback(path, w, h);

                        if (m_captureFile.exists()) {
                            m_captureFile.delete();
                        }
                        if (m_cropFile.exists()) {
                            m_cropFile.delete();
                        }
                    }
                } catch( Exception e ) {
                    e.printStackTrace();
                }
            } else if (resultCode == Crop.RESULT_ERROR) {
                // Crop errors are only logged; the native side gets no callback.
                Log.d("Messiah Photo", String.format("Photo Crop Error: " + Crop.getError(data).getMessage() ) );
            }
		}
	    return bFlag;
	}

	public void selectPhoto(final boolean asSquare) {
        Log.d("Messiah Photo", String.format("Photo selectPhoto") );
	// Disabled means initPath has not succeeded, so the native side gets an empty path and a 0x0
	// size.
	if( !m_enable ) {
		OnGetPhotoPathCallback("", 0, 0);
		return;
	}

        m_asSquare = asSquare;
	// The dialog is built on the calling thread and shown later on the UI thread.
	final AlertDialog.Builder builder = new AlertDialog.Builder(m_activity)
	    .setTitle(R.string.messiah_pick_image)
	    .setIcon(R.drawable.ic_launcher)
	    .setCancelable(false)
	    .setPositiveButton(R.string.messiah_pick_from_camera, new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
		    // The camera writes into m_captureFile through EXTRA_OUTPUT, and its result comes back
		    // under REQUEST_CAPTURE.
		    if(!m_captureFile.exists()){
			m_captureFile.getParentFile().mkdirs();
		    }
		    Uri source = Uri.fromFile(m_captureFile);
		    Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		    captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, source);
		    Log.d("Messiah Photo", String.format("Photo messiah_pick_from_camera: %d", REQUEST_CAPTURE) );
		    m_activity.startActivityForResult(captureIntent, REQUEST_CAPTURE);
		}
	    })
	    .setNeutralButton(R.string.messiah_pick_from_library, new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
            Log.d("Messiah Photo", String.format("Photo messiah_pick_from_library") );
			// The Crop library starts the picker; the pick branch of onActivityResult reads the
			// chosen Uri.
			Crop.pickImage(m_activity);
		}
	    })
	    .setNegativeButton(R.string.messiah_cancel, new DialogInterface.OnClickListener() {
		// Cancel fires no callback, so the native side hears nothing.
		@Override
		public void onClick(DialogInterface dialog, int which) {
		}
	    });
	m_activity.runOnUiThread(new Runnable() {
		@Override
		public void run() {
                    // Clears files left by an earlier attempt so a stale capture is not cropped.
                    if (m_cropFile.exists()) {
                        m_cropFile.delete();
                    }
                    if (m_captureFile.exists()) {
                        m_captureFile.delete();
                    }
		    builder.create().show();
		}
	});
	}

	public void setMaxClipSize(int maxWidth, int maxHeight) {
		// A non-positive value in either argument leaves both limits unchanged.
		if( maxWidth > 0 && maxHeight > 0 ) {
			m_maxWidth = maxWidth;
			m_maxHeight = maxHeight;
		}
	}

	// native interface
	public static native void NativeRegisterClass();
	public static native void OnGetPhotoPathCallback(String path, int nWidth, int nHeight);

	// so load
	static {
		// Loads the native library when the class first initializes, before any native method can
		// be called.
		System.loadLibrary("Game");
	}
}
