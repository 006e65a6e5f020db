/*
 * Hosts the game's native activity. It loads the native libraries, builds the helper objects, and
 * forwards lifecycle, intent, result and back-key events to them. It also exposes static helpers
 * that unpack bundled assets into a chosen writable directory, show patcher dialogs and hints, and
 * answer queries about permissions, storage, memory, the display and the device. Each static
 * helper reaches the activity through the instance field, which is set in onCreate, so none of
 * them may run before onCreate. Dialog work is posted to the UI thread with runOnUiThread. The
 * storage directory and the device info are looked up once and then cached in static fields for
 * the rest of the process.
 */
package com.netease.game;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.os.Vibrator;
import android.os.storage.StorageManager;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;

import com.netease.messiah.CCChat;
import com.netease.messiah.Channel;
import com.netease.messiah.Dump;
import com.netease.messiah.Photo;
import com.netease.messiah.Platform;
import com.netease.messiah.Push;
import com.netease.messiah.Social;
import com.netease.messiah.SplashDialog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Map;
import java.util.Scanner;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class MessiahNativeActivity extends MessiahNativeActivityBase implements ActivityCompat.OnRequestPermissionsResultCallback, SensorEventListener
{
	static private String TAG = "Messiah Native Activity";
	/**
	 * Assigned in onCreate. Every static helper dereferences it, so calling one before onCreate
	 * throws a NullPointerException.
	 */
	static private MessiahNativeActivity instance = null;
	static private Channel channel = null;
	static private Dump dump = null;
	static private Platform platform = null;
	static private CCChat ccChat = null;
	static private Photo photo = null;
	static private Social social = null;
	static private Push push = null;
	/**
	 * Lazy-cache flag for appFileDirectory. Whichever of getAppFileDirectory or getAvailableSize
	 * runs first sets it, and nothing resets it, so the directory is located once per process.
	 */
	static private boolean appFileDirectoryGuard = false;
	static private String appFileDirectory = "";
	/**
	 * Set after the first lookup even when the dictionary comes back null, so a null result is
	 * never fetched again.
	 */
	static private boolean deviceInfoGuard = false;
	static private Map<String, String> deviceInfo = null;
	/**
	 * The patcher alert currently on screen. Each new alert replaces it, and only
	 * closePatcherAlert sets it back to null. It is touched only inside runnables posted to the UI
	 * thread.
	 */
	static private AlertDialog alertdialog = null;
	/**
	 * 512 KiB copy buffer (524288 = 512 * 1024) reused by unzipFile, unzipPackageFile and
	 * unzipBatch. Callers must therefore run those copies one at a time.
	 */
	static private byte unzipbuffer[] = new byte[524288];
	/**
	 * When true, unzipAssets skips extraction if the stamp file matches the build version, and
	 * writes the stamp after extracting. When false, every call extracts again.
	 */
	static private boolean unzipAssetOnce = false;
	/**
	 * Name of the stamp file in the internal files directory. It holds the build version of the
	 * last extraction.
	 */
	static private String UNZIP_ASSET_STAMP = "messiah_unzip_tag";
	static private String APP_FILE_DIRECTORY_STAMP = "messiah_app_file_directory";
	/**
	 * 1 GiB (1024 * 1024 * 1024 bytes). This is the free space the app-specific external directory
	 * needs before locateAppFileDirectory accepts it.
	 */
	static private long EXPECT_FREE_SPACE = 1024 * 1024 * 1024;

	// pathcer alert dialog
	static public class ShowPathcerAlertRunnable implements Runnable
	{
		String _msg;
		String _title;

		public ShowPathcerAlertRunnable(String msg, String title)
		{
			_msg = msg;
			_title = title;
		}

		/**
		 * Dismisses any alert still showing before building a new one, so at most one patcher
		 * alert is visible. The new dialog is stored in alertdialog so it can be closed later.
		 */
		public void run()
		{
			if (MessiahNativeActivity.alertdialog != null) {
				MessiahNativeActivity.alertdialog.dismiss();
			}

			AlertDialog.Builder builder = new AlertDialog.Builder(MessiahNativeActivity.instance);
			builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int id)
				{
					// The positive button reports 1 and the negative button reports 0 to the
					// native side.
					Platform.OnPatcherAlert(1);
				};
			});
			builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int id)
				{
					Platform.OnPatcherAlert(0);
				};
			});
			builder.setMessage(_msg).setTitle(_title);
			// 参数都设置完成了，创建并显示出来
			AlertDialog dialog = builder.create();
			MessiahNativeActivity.alertdialog = dialog;

			// Taps outside the dialog do not dismiss it, so the player has to choose a button.
			dialog.setCanceledOnTouchOutside(false);
			dialog.show();

		}
	}

	/**
	 * Safe to call from any thread, because the dialog is built and shown inside a runnable posted
	 * to the UI thread.
	 */
	static void showPatcherAlert(String msg, String title)
	{
		instance.runOnUiThread(new ShowPathcerAlertRunnable(msg, title));
	}

	/**
	 * Dismisses the current alert and clears alertdialog. If no alert is showing, it does nothing.
	 */
	static void closePatcherAlert()
	{
		instance.runOnUiThread(new Runnable() {
			public void run()
			{
				if (MessiahNativeActivity.alertdialog != null) {
					MessiahNativeActivity.alertdialog.dismiss();
					MessiahNativeActivity.alertdialog = null;
				}
			}
		});
	}

	/**
	 * Captures the text so that SplashDialog is updated on the UI thread rather than on the
	 * caller's thread.
	 */
	static public class ShowPathcerHintRunnable implements Runnable
	{
		String _tip;
		String _progress;

		public ShowPathcerHintRunnable(String tip, String progress)
		{
			_tip = tip;
			_progress = progress;
		}

		public void run()
		{
			SplashDialog.showPatcherHint(_tip, _progress);
		}
	}

	static void showPatcherHint(String tip, String progress)
	{
		instance.runOnUiThread(new ShowPathcerHintRunnable(tip, progress));
	}

	/**
	 * Same posting pattern as the hint runnable, but it forwards a single repair tip.
	 */
	static public class ShowPathcerRepairRunnable implements Runnable
	{
		String _tip;

		public ShowPathcerRepairRunnable(String tip)
		{
			_tip = tip;
		}

		public void run()
		{
			SplashDialog.showPatcherRepair(_tip);
		}
	}

	static void showPatcherRepair(String tip)
	{
		instance.runOnUiThread(new ShowPathcerRepairRunnable(tip));
	}

	/**
	 * Extracts every APK asset whose path begins with a line from assets.lst into the app file
	 * directory. When unzipAssetOnce is set, a stamp file holding the build version lets it skip
	 * extraction if the version is unchanged.
	 */
	static void unzipAssets()
	{
		AssetManager mgr = instance.getAssets();

		// is it time to unzip
		String exe_file_version = "";
		try {
			// The first line of the bundled version file identifies the build. If the asset cannot
			// be opened, the version stays at its initial value.
			InputStream is = mgr.open("Engine/Config/Built.version");
			BufferedReader reader = new BufferedReader(new InputStreamReader(is));
			exe_file_version = reader.readLine();
			reader.close();
		} catch (IOException e) {
		}

		boolean unzip_assets = true;
		// Extraction is skipped only when the stamp file exists and its first line equals the
		// current build version.
		if (unzipAssetOnce) {
			String path = instance.getFilesDir().getPath();
			FileReader fileReader2;
			try {
				fileReader2 = new FileReader(path + "/" + UNZIP_ASSET_STAMP);
				try {
					BufferedReader fileReader = new BufferedReader(fileReader2);
					String first_line = fileReader.readLine();
					Log.d(TAG, "before unzip assets " + first_line);
					if (first_line.equals(exe_file_version)) {
						unzip_assets = false;

					}
					fileReader.close();
				} catch (IOException e) {
				}
			} catch (FileNotFoundException e) {
			}
		}

		if (!unzip_assets) {
			Log.d(TAG, "No need to unzip assets");
		} else {

			try {
				// Each line of assets.lst is one path prefix under assets/, for example "Engine"
				// or "Scripts/main".
				InputStream is = mgr.open("assets.lst");
				ArrayList<String> prefixes = new ArrayList<String>();
				{
					Scanner scanner = new Scanner(is, "UTF-8");
					while (scanner.hasNextLine()) {
						String prefix = scanner.nextLine();
						prefixes.add(prefix);
					}
					scanner.close();
				}

				unzipBatch(prefixes);
			} catch (IOException e) {
				// If assets.lst cannot be read, the method returns before any stamp is written, so
				// the next run tries again.
				return;
			}

			if (unzipAssetOnce) {
				Log.d(TAG, "assets unzipped.");
				String path = instance.getFilesDir().getPath();
				File existingFile = new File(path, UNZIP_ASSET_STAMP);

				try {
					FileWriter fileWriter = new FileWriter(existingFile);
					// When the version file gave no text, the stamp name itself is written, so the
					// stamp is still a non-empty line.
					if (exe_file_version.equals("")) {
						fileWriter.write(UNZIP_ASSET_STAMP);
					} else {
						fileWriter.write(exe_file_version);
					}
					fileWriter.close();
				} catch (IOException e) {
					Log.d(TAG, "exception when unzip assets");
					e.printStackTrace();
				}

			}

		}

	}

	/**
	 * Copies TotalPackage/<name> from the APK assets to <app dir>/LocalData/Patch/<name>. It
	 * reports the outcome through Platform.OnFileUnzipped: false on any IOException, true
	 * otherwise.
	 */
	static void unzipPackageFile(String h5service_path)
	{
		AssetManager mgr = instance.getAssets();
		InputStream is;
		try {
			is = mgr.open("TotalPackage/" + h5service_path);
			File existingFile = new File(getAppFileDirectory() + "/LocalData/Patch/" + h5service_path);
			// Any old copy is deleted first, and missing parent directories are created before the
			// new file is opened.
			if (existingFile.exists())
				existingFile.delete();
			if (!existingFile.getParentFile().exists())
				existingFile.getParentFile().mkdirs();
			OutputStream os = new FileOutputStream(existingFile);
			int numRead = 0;
			byte[] bytes = unzipbuffer;
			while ((numRead = is.read(bytes)) > 0) {
				os.write(bytes, 0, numRead);
			}
			is.close();
			os.close();
		} catch (IOException e) {
			Platform.OnFileUnzipped(h5service_path, false);
			return;
		}
		Platform.OnFileUnzipped(h5service_path, true);
	}

	/**
	 * Copies one asset to the same relative path under the app file directory. An IOException ends
	 * the copy with no report to the caller.
	 */
	static void unzipFile(String filepath)
	{
		// unzip
		AssetManager mgr = instance.getAssets();
		InputStream is;
		try {
			is = mgr.open(filepath);
			File existingFile = new File(getAppFileDirectory() + "/" + filepath);
			if (existingFile.exists())
				existingFile.delete();
			if (!existingFile.getParentFile().exists())
				existingFile.getParentFile().mkdirs();
			OutputStream os = new FileOutputStream(existingFile);
			int numRead = 0;
			byte[] bytes = unzipbuffer;
			while ((numRead = is.read(bytes)) > 0) {
				os.write(bytes, 0, numRead);
			}

			is.close();
			os.close();
		} catch (IOException e) {
		}
	}

	/**
	 * Walks an asset path recursively. AssetManager.list returns an empty array for a plain file,
	 * so that path is copied. A folder recurses into each child; for example, "Engine" with
	 * children "a.bin" and "Cfg" copies "Engine/a.bin" and then descends into "Engine/Cfg".
	 */
	static void unzipItem(String path)
	{
		AssetManager mgr = instance.getAssets();

		try {
			String[] list = mgr.list(path);

			if (list.length == 0) {

				unzipFile(path);

			} else {
				for (String p : list) {
					unzipItem(path + "/" + p);
				}
			}
		} catch (IOException e) {
		}
	}

	/**
	 * Reads the APK as a zip archive directly instead of going through AssetManager. It extracts
	 * each entry under assets/ whose name begins with one of the prefixes.
	 */
	static void unzipBatch(ArrayList<String> prefixes)
	{
		try {
			String path = getAppFileDirectory();
			String apkpath = instance.getPackageResourcePath();
			ZipFile zipFile = new ZipFile(apkpath);
			Enumeration<? extends ZipEntry> entries = zipFile.entries();
			while (entries.hasMoreElements()) {
				ZipEntry entry = entries.nextElement();
				String fn = entry.getName();
				boolean matched = false;
				for (String prefix : prefixes) {
					// This is a plain string prefix test, so the prefix "Engine" matches both
					// "assets/Engine/x.bin" and "assets/EngineData/y.bin".
					if (fn.startsWith("assets/" + prefix)) {
						matched = true;
						break;
					}
				}
				if (!matched) {
					continue;
				}

				// Only "assets" is removed, so the leading slash remains. For example,
				// "assets/Engine/x.bin" becomes "/Engine/x.bin", which resolves to <app
				// dir>/Engine/x.bin.
				fn = fn.substring("assets".length());

				byte[] bytes = unzipbuffer;
				if (entry.isDirectory()) {
					File dir = new File(path + '/' + fn);
					if (!dir.exists()) {
						dir.mkdirs();
					}
					continue;
				}

				InputStream is = zipFile.getInputStream(entry);
				File existingFile = new File(path + '/' + fn);
				if (!existingFile.getParentFile().exists()) {
					existingFile.getParentFile().mkdirs();
				}
				// Existing files are opened with FileOutputStream, which truncates them, so every
				// extraction overwrites the earlier content.
				if (!existingFile.exists()) {
					existingFile.createNewFile();
				}
				FileOutputStream os = new FileOutputStream(existingFile);

				int numRead = 0;
				while ((numRead = is.read(bytes)) > 0) {
					os.write(bytes, 0, numRead);
				}
				os.close();
				is.close();
			}
			zipFile.close();
		} catch (IOException e) {
		}
	}

	/**
	 * Resolves the storage directory on first use and passes it to Photo.initPath once. Later
	 * calls return the cached string.
	 */
	static String getAppFileDirectory()
	{
		if (!appFileDirectoryGuard) {
			appFileDirectory = instance.locateAppFileDirectory();
			appFileDirectoryGuard = true;
			Photo.initPath(appFileDirectory);
		}
		return appFileDirectory;
	}

	/**
	 * Only the name "RECORD" is recognised, and it maps to RECORD_AUDIO. Any other name returns
	 * false.
	 */
	static boolean queryPermission(String permission)
	{
		if (permission.equals("RECORD")) {

			int permissionCheck = ActivityCompat.checkSelfPermission(instance, Manifest.permission.RECORD_AUDIO);
			if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
				return true;
			}
		}
		return false;
	}

	/**
	 * For "RECORD", it either asks the system for microphone access or, if access is already
	 * granted, reports the grant at once. Any other name is ignored.
	 */
	static void requestPermission(String permission)
	{
		if (permission.equals("RECORD")) {
			int permissionCheck = ActivityCompat.checkSelfPermission(instance, Manifest.permission.RECORD_AUDIO);
			if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
				Log.d(TAG, "native activity request CameraPermission: not PERMISSION_GRANTED");
				// Both branches send the same request. The rationale check only changes what is
				// logged.
				if (ActivityCompat.shouldShowRequestPermissionRationale(instance, Manifest.permission.RECORD_AUDIO)) {
					Log.d(TAG, "native activity shouldShowRequestPermissionRationale: YES");
					// The answer arrives later in onRequestPermissionsResult under
					// REQUEST_RECORDING.
					ActivityCompat.requestPermissions(instance, new String[] { Manifest.permission.RECORD_AUDIO }, REQUEST_RECORDING);
				} else {
					Log.d(TAG, "native activity shouldShowRequestPermissionRationale: NO");
					ActivityCompat.requestPermissions(instance, new String[] { Manifest.permission.RECORD_AUDIO }, REQUEST_RECORDING);
				}
			} else {
				// Already granted, so the result is reported synchronously, with no system dialog.
				Platform.OnRequestPermissionsResult("RECORD", PackageManager.PERMISSION_GRANTED);
				Log.d(TAG, "native activity requestCameraPermission: PERMISSION_GRANTED");
			}

		}

	}

	/**
	 * Returns the free bytes available to the app on the volume that holds path.
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
	private long getVolumeSize(String path)
	{
		StatFs fs = new StatFs(path);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
			return fs.getAvailableBlocksLong() * fs.getBlockSizeLong();
		} else {
			// Before API 18 only int getters exist. Casting to long before multiplying keeps large
			// volumes from overflowing; for example, 2,000,000 blocks * 4096 bytes =
			// 8,192,000,000, which exceeds the int range.
			return (long)fs.getAvailableBlocks() * fs.getBlockSize();
		}
	}

	/**
	 * Compares the free bytes on primary external storage with expect_free_size. Exactly equal
	 * counts as enough.
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
	private boolean checkExternalStorageEnough(long expect_free_size)
	{
		StatFs fs = new StatFs(Environment.getExternalStorageDirectory().getPath());
		long remain_size = 0;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
			remain_size = fs.getAvailableBlocksLong() * fs.getBlockSizeLong();
		} else {
			remain_size = (long)fs.getAvailableBlocks() * fs.getBlockSize();
		}
		return remain_size >= expect_free_size;
	}

	/**
	 * Overwrites the stamp file in internal storage with the chosen path, so the next launch can
	 * reuse it. Write failures are only printed.
	 */
	private void recordAppFileDirectory(String internaldir, String str)
	{
		File existingFile = new File(internaldir, APP_FILE_DIRECTORY_STAMP);
		try {
			FileWriter fileWriter = new FileWriter(existingFile);
			fileWriter.write(str);
			fileWriter.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Chooses the directory for game data. Candidates are tried in this order: internal storage
	 * when removable external storage is unmounted, the path cached from a previous run, the
	 * app-specific external directory if it has at least 1 GiB free, and finally the mounted
	 * writable volume with the most free space. Each choice except the cached one is written back
	 * to the stamp file.
	 */
	private String locateAppFileDirectory()
	{
		// removable external storage not mounted: use internal storage
		String internaldir = getFilesDir().getPath();
		if (Environment.isExternalStorageRemovable() && !Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			recordAppFileDirectory(internaldir, internaldir);
			return internaldir;
		}

		// cache
		String path = null;
		FileReader fileReader2;
		try {
			fileReader2 = new FileReader(internaldir + "/" + APP_FILE_DIRECTORY_STAMP);
			try {
				BufferedReader fileReader = new BufferedReader(fileReader2);
				path = fileReader.readLine();
				fileReader.close();
			} catch (IOException e) {
			}
		} catch (FileNotFoundException e) {
		}
		if (path != null) {
			File pathfile = new File(path);
			// The cached path is used only while it still exists, is a directory and is writable.
			// Otherwise the search continues.
			if (pathfile.exists() && pathfile.isDirectory() && pathfile.canWrite()) {
				Log.d(TAG, "locateAppFileDirectory, path from file: " + path);
				return path;
			}
		}

		File datadir = getExternalFilesDir(null);
		if (datadir != null && datadir.canWrite()) {
			path = datadir.getPath();
			long size = getVolumeSize(path);
			// If this directory has less than 1 GiB free, path keeps it as the current candidate,
			// and any volume found next must beat its free space.
			if (size >= EXPECT_FREE_SPACE) {
				recordAppFileDirectory(internaldir, path);
				return path;
			}
		}

		// Free space of the current candidate sets the bar. For example, an external files
		// directory with 600 MB free gives pathsize = 600 MB, so only a mounted volume with more
		// than that can replace it. A null or non-directory candidate gives 0.
		long pathsize = path != null && new File(path).isDirectory() ? getVolumeSize(path) : 0;
		StorageManager storageManager = (StorageManager)getSystemService(Context.STORAGE_SERVICE);
		Method getVolumePaths = null;
		Method getVolumeState = null;
		try {
			// getVolumePaths and getVolumeState are reached by reflection. If either cannot be
			// found, the current candidate is recorded and returned as is.
			getVolumePaths = storageManager.getClass().getMethod("getVolumePaths"); //方法名
			getVolumeState = storageManager.getClass().getMethod("getVolumeState", String.class); //方法名
		} catch (NoSuchMethodException ex) {
			recordAppFileDirectory(internaldir, path);
			return path;
		}
		if (getVolumePaths != null && getVolumeState != null) {
			try {
				String[] paths = (String[])getVolumePaths.invoke(storageManager); //方法调用
				for (int i = 0; i < paths.length; ++i) {
					Log.d(TAG, "locateAppFileDirectory, iterate volume: " + paths[i]);
					String res = (String)getVolumeState.invoke(storageManager, paths[i]);
					if (res.equals(Environment.MEDIA_MOUNTED)) {
						long size = getVolumeSize(paths[i]);
						Log.d(TAG, "locateAppFileDirectory, volume size: " + String.valueOf(size));
						// A volume replaces the candidate only if it has strictly more free space
						// and is writable. Its <volume>/<package name> folder is created and
						// becomes the new candidate.
						if (size > pathsize) {
							File pathdir = new File(paths[i]);
							if (pathdir.canWrite()) {
								File dir = new File(pathdir, getPackageName());
								dir.mkdirs();
								pathsize = size;
								path = dir.getPath();
								Log.d(TAG, "locateAppFileDirectory, create directory: " + path);
							}
						}
					}
				}
			} catch (Exception e) {
			}
		}

		recordAppFileDirectory(internaldir, path);
		return path;
	}

	/**
	 * Fetches the device dictionary from dump on the first call. Missing keys and null values both
	 * return "".
	 */
	static String getDeviceInfo(String key)
	{
		if (!deviceInfoGuard) {
			deviceInfo = dump.getDeviceInfoDict();
			deviceInfoGuard = true;
		}
		if (deviceInfo != null) {
			if (deviceInfo.containsKey(key) && deviceInfo.get(key) != null) {
				return deviceInfo.get(key);
			}
		}
		return "";
	}

	/**
	 * Performs the same lazy directory setup as getAppFileDirectory, then returns the free space
	 * in KiB.
	 */
	static int getAvailableSize()
	{
		if (!appFileDirectoryGuard) {
			appFileDirectory = instance.locateAppFileDirectory();
			appFileDirectoryGuard = true;
			Photo.initPath(appFileDirectory);
		}
		long size = instance.getVolumeSize(appFileDirectory);
		Log.d(TAG, "MessiahNativeActivity.getAvailableSize: " + String.valueOf(size) + " " + appFileDirectory);
		// Bytes are truncated to KiB; for example, 5,368,709,120 bytes (5 GiB) gives 5,242,880.
		// The int cast overflows only above about 2 TiB.
		size = size / 1024;
		Log.d(TAG, "MessiahNativeActivity.getAvailableSize: " + String.valueOf(size) + "K " + appFileDirectory);
		return (int)size;
	}

	static int getAvailableMemory()
	{
		ActivityManager activityManager = (ActivityManager)instance.getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
		activityManager.getMemoryInfo(info);
		// Clamped to Integer.MAX_VALUE, so 3 GiB free (3,221,225,472 bytes) is returned as
		// 2,147,483,647.
		int size = (int)Math.min(info.availMem, Integer.MAX_VALUE);
		Log.d(TAG, "MessiahNativeActivity.getAvailableMemory: " + String.valueOf(size));
		return size;
	}

	/**
	 * Takes space-separated millisecond values: a delay first, then alternating on and off times.
	 * For example, "0 100 50 200" vibrates for 100 ms, pauses 50 ms, then vibrates 200 ms. A part
	 * that does not parse, such as one produced by a double space, drops the whole call silently.
	 */
	static void vibrate(String pattern)
	{
		try {
			String[] parts = pattern.split(" ");
			if (parts.length >= 1) {
				Vibrator vibrator = (Vibrator)instance.getSystemService(Context.VIBRATOR_SERVICE);
				long[] pat = new long[parts.length];
				for (int i = 0; i < parts.length; ++i) {
					long p = Long.parseLong(parts[i]);
					pat[i] = p;
				}
				// A repeat index of -1 plays the pattern once.
				vibrator.vibrate(pat, -1);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Returns the Configuration constant, for example ORIENTATION_LANDSCAPE or
	 * ORIENTATION_PORTRAIT.
	 */
	static int getScreenOrientation()
	{
		return instance.getResources().getConfiguration().orientation;
	}

	static int getDensityDpi()
	{
		DisplayMetrics metrics = new DisplayMetrics();
		instance.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		int dpi = metrics.densityDpi;
		Log.d(TAG, "MessiahNativeActivity.getDensityDpi: " + String.valueOf(dpi));
		return dpi;
	}

	/**
	 * Request code that onRequestPermissionsResult matches to map the system's answer back to
	 * "RECORD".
	 */
	private final static int REQUEST_RECORDING = 0;

	// fmod engine and game library
	static {
		System.loadLibrary("fmodex");
		System.loadLibrary("fmodevent");
		System.loadLibrary("Game");
	}

	/**
	 * Implemented in the native Game library, so it can be called only after the static
	 * initializer has loaded that library.
	 */
	public static native void NativeRegisterClass();

	/**
	 * Hides both the status bar and the navigation bar. It is reapplied on resume and whenever
	 * focus returns, so the bars stay hidden after the system shows them again.
	 */
	@TargetApi(Build.VERSION_CODES.KITKAT)
	private void setNavigationBarVisibility()
	{
		int flags;
		flags =
			View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | // hide nav bar
			View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | // hide status bar
			View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | // hide nav bar
			View.SYSTEM_UI_FLAG_FULLSCREEN; // hide status bar
		// Sticky immersive mode lets a swipe show the bars for a moment without leaving
		// fullscreen. The flag exists only from KitKat on.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			flags |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
		}

		this.getWindow().getDecorView().setSystemUiVisibility(flags);
	}

	/**
	 * Runs the native registration, publishes the instance, locks the screen on and to sensor
	 * landscape, then constructs and initializes each helper with this activity. The light sensor
	 * is obtained last because onResume registers for it.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		Log.d(TAG, "onCreate");
		super.onCreate(savedInstanceState);
		NativeRegisterClass();
		// Set before the helpers are built, so any static helper they trigger during
		// initialization already finds the activity.
		instance = this;

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);

		setNavigationBarVisibility();

		channel = new Channel(this);
		// The channel gets a preinitialize step before its initialize call; the other helpers have
		// only initialize.
		channel.preinitialize();
		channel.initialize();

		dump = new Dump(this);
		dump.initialize();

		platform = new Platform(this);
		platform.initialize();

		ccChat = new CCChat(this);
		ccChat.initialize();

		photo = new Photo(this);
		photo.initialize();

		social = new Social(this);
		social.initialize();

		push = new Push(this);
		push.initialize();

		sensorManager = (SensorManager)getSystemService(Context.SENSOR_SERVICE);
		illuminanceSensor = sensorManager.getDefaultSensor(Sensor.TYPE_LIGHT);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		Log.d(TAG, "native activity onConfigurationChanged");
		super.onConfigurationChanged(newConfig);
		channel.onConfigurationChanged(newConfig);

		// The splash dialog is refreshed only when the new orientation is landscape.
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			SplashDialog.onConfigurationChanged(this);
		}
	}

	@Override
	protected void onStart()
	{
		Log.d(TAG, "native activity onStart");
		super.onStart();
		channel.onStart();
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		Log.d(TAG, "native activity onSaveInstanceState");
		super.onSaveInstanceState(outState);
		channel.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestart()
	{
		Log.d(TAG, "native activity onRestart");
		super.onRestart();
		channel.onRestart();
	}

	@Override
	protected void onResume()
	{
		Log.d(TAG, "native activity onResume");
		super.onResume();
		channel.onResume();

		setNavigationBarVisibility();
		// Registered here and unregistered in onPause, so light readings are delivered only while
		// the activity is in the foreground.
		sensorManager.registerListener(this, illuminanceSensor, SensorManager.SENSOR_DELAY_NORMAL);
	}

	@Override
	protected void onPause()
	{
		Log.d(TAG, "native activity onPause");
		super.onPause();
		channel.OnPause();
		sensorManager.unregisterListener(this);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus)
	{
		Log.d(TAG, "native activity onWindowFocusChanged");
		super.onWindowFocusChanged(hasFocus);
		channel.onWindowFocusChanged(hasFocus);

		if (hasFocus) {
			setNavigationBarVisibility();
		}
	}

	@Override
	protected void onStop()
	{
		Log.d(TAG, "native activity onStop");
		super.onStop();
		channel.onStop();
	}

	/**
	 * Ends the whole process, so static fields and native state do not carry over into a recreated
	 * activity.
	 */
	@Override
	protected void onDestroy()
	{
		Log.d(TAG, "native activity onDestroy");
		System.exit(0);
	}

	@Override
	protected void onActivityResult(int request, int result, Intent data)
	{
		Log.d(TAG, "native activity onActivityResult");
		super.onActivityResult(request, result, data);
		// The photo helper gets the first chance at the result. The channel receives it only when
		// photo returns false.
		if (!photo.onActivityResult(request, result, data)) {
			channel.onActivityResult(request, result, data);
		}
	}

	@Override
	public void onNewIntent(Intent intent)
	{
		Log.d(TAG, "native activity onNewIntent");
		super.onNewIntent(intent);
		channel.onNewIntent(intent);
	}

	@Override
	public void onBackPressed()
	{
		Log.d(TAG, "native activity onBackPressed");
		super.onBackPressed();
		channel.onBackPressed();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults)
	{
		// Only this request code is forwarded, and it is reported under the key "RECORD". An
		// interrupted request has no results and is reported as denied.
		if (requestCode == REQUEST_RECORDING) {
			Log.d(TAG, "native activity onRequestPermissionsResult: Received response for recording permission request.");
			Platform.OnRequestPermissionsResult("RECORD", grantResults.length > 0 ? grantResults[0] : PackageManager.PERMISSION_DENIED);
		}
	}

	/**
	 * Public, takes a View and returns void, so it fits a view's click-handler signature. It
	 * forwards the repair request to the native side.
	 */
	public void onClickPatchRepair(View view)
	{
		Log.d(TAG, "onClickPatchRepair");
		Platform.OnPatcherRepair();
	}

	// just for illuminance
	private static SensorManager sensorManager = null;
	private static Sensor illuminanceSensor;

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy)
	{
	}

	@Override
	public void onSensorChanged(SensorEvent sensorEvent)
	{
		// Only events from the light sensor are forwarded. For that sensor, values[0] is the
		// ambient light level in lux.
		if (sensorEvent.sensor == illuminanceSensor) {
			platform.setIlluminance(sensorEvent.values[0]);
		}
	}
}
