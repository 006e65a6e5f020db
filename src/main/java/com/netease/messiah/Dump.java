/*
 * Sets up crash reporting and lets native or script code send extra error reports. initialize
 * reads the project id, app key and engine version from native code through the asset manager and
 * puts them on the crash handler. It installs a crash callback that attaches the native script
 * stack, then starts the handler. The public post and set methods wrap their arguments in inner
 * Runnables and queue them on the UI thread. Each post runnable builds a new MyPostEntity from the
 * default one before setting its own params and file. The two setters write shared handler state
 * instead.
 */
package com.netease.messiah;

import android.app.Activity;
import android.content.res.AssetManager;
import android.util.Log;

import com.netease.androidcrashhandler.AndroidCrashHandler;
import com.netease.androidcrashhandler.DeviceInfo;
import com.netease.androidcrashhandler.MyCrashCallBack;
import com.netease.androidcrashhandler.MyNetworkUtils;
import com.netease.androidcrashhandler.MyPostEntity;

import java.util.Map;

public class Dump {

	private final String TAG = "Messiah Dump"; 
	private Activity m_activity;

	/**
	 * Set only by initialize, so getInstance returns null before that runs.
	 */
	public static Dump instance = null;

	public static Dump getInstance() {
		Log.d("Messiah Dump", "getInstance");
		if( instance == null ) {
			Log.d("Messiah Dump", "instance is null");
		}
		return instance;
	}

	public Dump(Activity activity) {
		this.m_activity = activity;
	}

	public void initialize() {
		instance = this;
		AssetManager assetManager = m_activity.getAssets();
		AndroidCrashHandler crashHandler = AndroidCrashHandler.getInstance();
		// Project and appkey are set on this default entity further down, before startCrashHandle
		// runs.
		MyPostEntity entity = crashHandler.getNetworkUtils().getDefaultPostEntity();
		// Runs at crash time and attaches the native script stack as a file named after the crash
		// identity plus ".stack".
		crashHandler.setCallBack(new MyCrashCallBack() {
			@Override
			public void crashCallBack() {
				Log.d("Messiah Dump", "on crash callback");
				String identity = AndroidCrashHandler.getInstance().getCrashIdentity();
				AndroidCrashHandler.getInstance().getNetworkUtils().getDefaultPostEntity().setFile( NativeGetScriptStack(), identity + ".stack", "text/plain");
			}
		});
		String project = NativeGetProjectId(assetManager);
		String appkey = NativeGetAppKey(assetManager);
		String version = NativeGetEngineVersion(assetManager);

		Log.d("Messiah Dump", project);
		Log.d("Messiah Dump", appkey);
		Log.d("Messiah Dump", version);

		entity.setParam( "project", project );
		entity.setParam( "appkey", appkey );
		crashHandler.setEngineVersion(version);

		// A failed start is only logged, and NativeRegisterClass still runs, so the native side
		// registers even without crash handling.
		try {
			crashHandler.startCrashHandle(m_activity);
		} catch ( Exception ex ) {
			Log.d("Messiah Dump", "fail to start crash hunter");
		}

		NativeRegisterClass();
	}

	/**
	 * Sends the traceback as a file named filename plus ".script" through postScriptError.
	 */
	public class PostScriptErrorRunnable implements Runnable {
		String _filename;
		String _traceback;
		public PostScriptErrorRunnable(String filename, String traceback) {
			_filename = filename;
			_traceback = traceback;
		}
		public void run() {
			Log.d("Messiah Dump", "postScriptError");
			MyNetworkUtils networkUtils = AndroidCrashHandler.getInstance().getNetworkUtils();
			MyPostEntity _copy_entity = new MyPostEntity( networkUtils.getDefaultPostEntity() );
			_copy_entity.setFile(_traceback, _filename + ".script", "text/plain");
			networkUtils.postScriptError(_copy_entity);
		}
	}

	/**
	 * Uses the identifier both as the "identify" param and as the ".script" file name.
	 */
	public class PostScriptErrorWithIdentifierRunnable implements Runnable {
		String _identifier;
		String _traceback;
		public PostScriptErrorWithIdentifierRunnable(String identifier, String traceback) {
			_identifier = identifier;
			_traceback = traceback;
		}
		public void run() {
			Log.d("Messiah Dump", "postScriptErrorWithIdentifier");
			MyNetworkUtils networkUtils = AndroidCrashHandler.getInstance().getNetworkUtils();
			MyPostEntity _copy_entity = new MyPostEntity( networkUtils.getDefaultPostEntity() );
			_copy_entity.setParam("identify", _identifier);
			_copy_entity.setFile(_traceback, _identifier + ".script", "text/plain");
			networkUtils.postScriptError(_copy_entity);
		}
	}

	/**
	 * Tags the report with error_type OTHER, names the file title plus ".other", and sends it with
	 * post rather than postScriptError.
	 */
	public class PostOtherRunnable implements Runnable {
		String _title;
		String _msg;
		public PostOtherRunnable(String title, String msg) {
			_title = title;
			_msg = msg;
		}
		public void run() {
			Log.d("Messiah Dump", "postOther");
			MyNetworkUtils networkUtils = AndroidCrashHandler.getInstance().getNetworkUtils();
			MyPostEntity _copy_entity = new MyPostEntity( networkUtils.getDefaultPostEntity() );
			_copy_entity.setParam("error_type", "OTHER" );
			_copy_entity.setFile( _msg, _title + ".other", "text/plain");
			networkUtils.post(_copy_entity);
		}
	}

	/**
	 * Combines the identifier tagging of the script variant with the OTHER type and ".other" file.
	 */
	public class PostOtherWithIdentifierRunnable implements Runnable {
		String _identifier;
		String _msg;
		public PostOtherWithIdentifierRunnable(String identifier, String msg) {
			_msg = msg;
			_identifier = identifier;
		}
		public void run() {
			Log.d("Messiah Dump", "postOtherWithIdentifier");
			MyNetworkUtils networkUtils = AndroidCrashHandler.getInstance().getNetworkUtils();
			MyPostEntity _copy_entity = new MyPostEntity( networkUtils.getDefaultPostEntity() );
			_copy_entity.setParam("identify", _identifier);
			_copy_entity.setParam("error_type", "OTHER");
			_copy_entity.setFile( _msg, _identifier + ".other", "text/plain");
			networkUtils.post(_copy_entity);
		}
	}

	/**
	 * Writes to the default entity itself, not to a new one as the post runnables do.
	 */
	public class EntityParamRunnable implements Runnable {
		String _key;
		String _param;
		public EntityParamRunnable(String key, String param) {
			_key = key;
			_param = param;
		}
		public void run() {
			Log.d("Messiah Dump", "setEntityParam");
			AndroidCrashHandler.getInstance().getNetworkUtils().getDefaultPostEntity().setParam(_key, _param);
		}
	}

	public class SetResVersionRunnable implements Runnable {
		String _version;
		public SetResVersionRunnable(String version) {
			_version = version;
		}
		public void run() {
			Log.d("Messiah Dump", "setResVersion");
			AndroidCrashHandler.getInstance().setResVersion(_version);
		}
	}

	/**
	 * Gives "" when the lookup returns null or throws, so callers never get null.
	 */
	public String getDeviceInfo() {
		String retval = "";
		try {
			retval = DeviceInfo.getInstance().getDeviceInfoStr(m_activity);
			if ( retval == null ) {
				retval = "";
			}
		} catch ( Exception ex ) {
		}

		return retval;
	}

	/**
	 * Unlike getDeviceInfo, returns null when the lookup throws.
	 */
	public Map<String,String> getDeviceInfoDict() {
		Map<String,String> retval = null;
		try {
			retval = DeviceInfo.getInstance().getDeviceInfo();
		} catch ( Exception ex ) {
		}

		return retval;
	}

	public void postScriptError(String filename, String traceback) {
		// runOnUiThread runs the task at once on the UI thread and otherwise queues it in call
		// order. A setEntityParam call from a native thread therefore applies before a later post
		// from the same thread.
		m_activity.runOnUiThread( new PostScriptErrorRunnable(filename, traceback) );
	}

	public void postScriptErrorWithIdentifier(String identifier, String traceback) {
		m_activity.runOnUiThread( new PostScriptErrorWithIdentifierRunnable(identifier, traceback) );
	}

	public void setEntityParam(String key, String param) {
		m_activity.runOnUiThread( new EntityParamRunnable(key, param) );
	}

	public void postOther(String title, String msg) {
		// Logs here on the calling thread and again when the runnable runs.
		Log.d("Messiah Dump", "postOther");
		m_activity.runOnUiThread( new PostOtherRunnable(title, msg) );
	}
	public void postOtherWithIdentifier(String identifier, String msg) {
		Log.d("Messiah Dump", "postOtherWithIdentifier");
		m_activity.runOnUiThread( new PostOtherWithIdentifierRunnable(identifier, msg) );
	}

	public void setResVersion(String version) {
		m_activity.runOnUiThread( new SetResVersionRunnable(version) );
	}

	// native interface
	public static native String NativeGetProjectId(AssetManager assetManager);
	public static native String NativeGetAppKey(AssetManager assetManager);
	public static native String NativeGetEngineVersion(AssetManager assetManager);
	public static native void NativeRegisterClass();
	public static native String NativeGetScriptStack();

	// so load
	static {
		System.loadLibrary("Game");
	}
}
