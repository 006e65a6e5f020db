/*
 * Connects an Android activity to a native library named Game: the library is loaded when the
 * class initializes, system events are forwarded to native callbacks, and public methods report
 * device, network, clipboard and settings values. The constructor stores the activity in a static
 * field, registers receivers for connectivity, battery and volume changes, reads the current
 * battery state, builds the text-input dialog and fills the dialing-code table. initialize must
 * run afterwards to publish the instance and call NativeRegisterClass, and onDestroy unregisters
 * the receivers. Receivers and getters share the static battery and keyboard-height fields, so a
 * getter returns whatever the last event stored. Text entry uses an AlertDialog around an
 * EditText, and its text goes back to native code through OnTextChanged and OnInputFinish.
 */
package com.netease.messiah;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.Stack;
import com.netease.tx.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.NetworkInterface;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Pattern;

public class Platform {
	/**
	 * Static, so the receivers and dialog callbacks use the activity from the most recent
	 * constructor call; a second Platform replaces it for all of them.
	 */
	private static Activity m_activity = null;
	/**
	 * Set only by initialize, not by the constructor, so getInstance returns null until initialize
	 * has run.
	 */
	public static Platform instance = null;
	
	/**
	 * Current battery intent returned when the battery receiver is registered; it seeds the
	 * battery fields before any broadcast arrives.
	 */
	private static Intent mBatteryIntent = null;
	/**
	 * Last keyboard height sent through OnHeightChanged. Each layout pass compares against it so
	 * only changes are reported, and every close path resets it to 0.
	 */
	private static float mInputViewHeight = 0.0f;
	/**
	 * Raw battery extras. -1 means unknown, and getBatteryLevel turns an unknown level or scale
	 * into 50 percent.
	 */
	private static int mBatteryLevel = -1;
	private static int mBatteryScale = -1;
	private static int mBatteryStatus = -1;
	
	/**
	 * Sends the active network's ConnectivityManager type to native code, or -1 when there is no
	 * active network or the action is not a connectivity change.
	 */
	private static BroadcastReceiver networkReceiver = new BroadcastReceiver() {
		@Override
        public void onReceive(Context context, Intent intent) {  
            String action = intent.getAction();
            Log.d("networkReceiver", action);
            
            int type = -1;
            if(action.equals(ConnectivityManager.CONNECTIVITY_ACTION))  
            {
                // Reads the service through the static activity rather than the given context, so
                // a constructor must already have run.
                ConnectivityManager cm = (ConnectivityManager) m_activity.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo networkInfo = cm.getActiveNetworkInfo();
            	if (networkInfo != null)
            		type = networkInfo.getType();
            }
            
            Log.d("SetNetworkType", String.format("Network type: %d", type));
            SetNetworkType(type);
		}
	};
	
	private static BroadcastReceiver batteryReceiver = new BroadcastReceiver() {
		@Override
        public void onReceive(Context context, Intent intent) {  
            // Each missing extra reads as -1. The values are stored in the shared fields, so
            // getBatteryLevel and isBatteryCharging later return the same numbers.
            mBatteryLevel = intent.getIntExtra("level", -1);
            mBatteryScale = intent.getIntExtra("scale", -1);
            mBatteryStatus = intent.getIntExtra("status", -1);
            
            // Percentage from the raw extras: level 45 of scale 100 gives 45.0, and level 3 of
            // scale 5 gives 60.0. If either extra is missing, 50.0 is reported. Only the charging
            // status counts, so full or discharging both count as not charging.
            float level =  (mBatteryLevel >= 0 && mBatteryScale > 0) ? (float)mBatteryLevel / mBatteryScale * 100.0f : 50.0f;
            SetBatteryInfo(level, mBatteryStatus == BatteryManager.BATTERY_STATUS_CHARGING);
		}
	};
	
	/**
	 * The action is matched by a literal string because it is not a public SDK constant. Only the
	 * music stream is checked, so silent means that stream's volume is 0, whatever other streams
	 * are set to.
	 */
	private static BroadcastReceiver volumeReceiver = new BroadcastReceiver() {
		@Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();  
            if(action.equals("android.media.VOLUME_CHANGED_ACTION"))
            {
                AudioManager audioManager = (AudioManager)m_activity.getSystemService(Context.AUDIO_SERVICE);
                int curVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                Log.d("volumeReceiver", String.format("curVolume: %d", curVolume));

                OnSystemSilentChanged(curVolume == 0);
            }
        }
    };

	static {
		// Runs once when the class initializes, before any native method can be called. If the
		// library cannot be loaded, System.loadLibrary throws UnsatisfiedLinkError here.
		System.loadLibrary("Game");
	}
	
	/**
	 * Each call registers all three receivers on the given activity, and onDestroy must remove
	 * them from that same activity.
	 */
	public Platform(Activity activity)
	{
		m_activity = activity;
		
		IntentFilter intentFilter = new IntentFilter();  
		intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		m_activity.registerReceiver(networkReceiver, intentFilter);
		
		// registerReceiver returns the current battery intent or null, so the fields can hold real
		// values before the first broadcast arrives.
		mBatteryIntent = m_activity.registerReceiver(batteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
		if (mBatteryIntent != null) {
		    mBatteryLevel = mBatteryIntent.getIntExtra("level", -1);
		    mBatteryScale = mBatteryIntent.getIntExtra("scale", -1);
		    mBatteryStatus = mBatteryIntent.getIntExtra("status", -1);
		}
		
		// setClipboardText and getClipboardText both rely on this manager.
		mClipboard = (ClipboardManager)m_activity.getSystemService(Context.CLIPBOARD_SERVICE); 
		
		IntentFilter volumeIntentFilter = new IntentFilter();
		volumeIntentFilter.addAction("android.media.VOLUME_CHANGED_ACTION");
        m_activity.registerReceiver(volumeReceiver, volumeIntentFilter);
		
		// initInputView reads the activity's decor view, so the activity window must already exist
		// when the constructor runs.
		initInputView();
		initCountryCode();
	}

	/**
	 * These are implemented in the Game library loaded above. They are called from receivers,
	 * dialog listeners and the input-view code in this class.
	 */
	public static native void NativeRegisterClass();
	public static native void OnHeightChanged(float f_height);
	public static native void OnInputFinish(String f_text);
	public static native void OnTextChanged(String f_text);
	public static native void SetNetworkType(int f_type);
	public static native void SetBatteryInfo(float f_level, boolean f_charging);
	public static native void OnSystemSilentChanged(boolean silent);
	public static native void Exit();
    public static native void OnRequestPermissionsResult(String permissions, int grantResults);
	public static native void OnVideoPlayEnd(String videoPath);
	public static native void OnPatcherAlert(int error);
	public static native void OnPatcherRepair();
    public static native void OnFileUnzipped(String key, boolean success);
	
	/**
	 * Only logs when the instance is missing; it does not create one.
	 */
	public static Platform getInstance()
	{
		Log.d("Messiah Platform", "getInstance");
		if (null == instance)
		{
			Log.d("Messiah Platform", "instance is null");
		}

		return instance;
	}
	
	/**
	 * The instance is published before NativeRegisterClass, so getInstance already returns this
	 * object if it is called during registration.
	 */
	public void initialize()
	{
		instance = this;
				
		// register Platform class
		NativeRegisterClass();
	}

	public void removeEngineSplash() {
		SplashDialog.removeSpalsh();
	}
	
	public void submitFeedback(final String f_text, final String f_page) {
	}
	  
	private View mView;
	private EditText editText;
	private Button okBtn;
	private Button cancelBtn;
    /**
     * Maps upper-case ISO country letters to dialing-code digits without a plus sign.
     * initCountryCode fills it and getCountryCode reads it.
     */
    Map<String, String> country_code = new HashMap<String, String>();
    /**
     * The InputFilter in showInputView reads this field each time it filters an edit instead of
     * capturing a copy, so the latest showInputView call decides the pattern.
     */
    private String filter_parten = "";

	/**
	 * Input types for showInputView. getMatchPatern maps each one to a regex, and NORMAL and NONE
	 * map to no filter.
	 */
	static final int TYPE_NORMAL = 0;
	static final int TYPE_NUMBER = 1;
	static final int TYPE_ALPHABET = 2;
	static final int TYPE_ALPHANUMERIC = 3;
	static final int TYPE_EMAILADDRESS = 4;
	static final int TYPE_NONE = 5;

    /**
     * Each pattern only tests the first character of an inserted chunk, because .* accepts the
     * rest. Pasting 'a1' passes TYPE_ALPHABET, while typing '1' alone is rejected. Unknown types
     * give an empty string, which showInputView treats as no filter.
     */
    private String getMatchPatern(final int f_input_type)
    {
    	switch(f_input_type) {
		case TYPE_NORMAL:
			return "";
		case TYPE_NUMBER:
			return "[0-9].*";
		case TYPE_ALPHABET:
			return "[a-zA-Z].*";
		case TYPE_ALPHANUMERIC:
			return "[0-9a-zA-Z].*";
		case TYPE_EMAILADDRESS:
			return "[a-zA-Z0-9._\\-@].*";
		case TYPE_NONE:
			return "";
		}
		return "";
    }
    
    /**
     * A put with a key already present replaces the earlier value. Several regions share one code,
     * for example US and CA both map to 1.
     */
    private void initCountryCode()
    {
		country_code.put("AF", "93");
		country_code.put("AL", "355");
		country_code.put("DZ", "213");
		country_code.put("AS", "1");
		country_code.put("AD", "376");
		country_code.put("AO", "244");
		country_code.put("AI", "1264");
		country_code.put("AG", "1268");
		country_code.put("AR", "54");
		country_code.put("AM", "374");
		country_code.put("AW", "297");
		country_code.put("AU", "61");
		country_code.put("AT", "43");
		country_code.put("AZ", "994");
		country_code.put("BS", "1242");
		country_code.put("BH", "973");
		country_code.put("BD", "880");
		country_code.put("BB", "1246");
		country_code.put("BY", "375");
		country_code.put("BE", "32");
		country_code.put("BZ", "501");
		country_code.put("BJ", "229");
		country_code.put("BM", "1441");
		country_code.put("BT", "975");
		country_code.put("BA", "387");
		country_code.put("BW", "267");
		country_code.put("BR", "55");
		country_code.put("IO", "246");
		country_code.put("BG", "359");
		country_code.put("BF", "226");
		country_code.put("BI", "257");
		country_code.put("KH", "855");
		country_code.put("CM", "237");
		country_code.put("CA", "1");
		country_code.put("CV", "238");
		country_code.put("KY", "345");
		country_code.put("CF", "236");
		country_code.put("TD", "235");
		country_code.put("CL", "56");
		country_code.put("CN", "86");
		country_code.put("CX", "61");
		country_code.put("CO", "57");
		country_code.put("KM", "269");
		country_code.put("CG", "242");
		country_code.put("CK", "682");
		country_code.put("CR", "506");
		country_code.put("HR", "385");
		country_code.put("CU", "53");
		country_code.put("CY", "357");
		country_code.put("CZ", "420");
		country_code.put("DK", "45");
		country_code.put("DJ", "253");
		country_code.put("DM", "1");
		country_code.put("DO", "1890");
		country_code.put("EC", "593");
		country_code.put("EG", "20");
		country_code.put("SV", "503");
		country_code.put("GQ", "240");
		country_code.put("ER", "291");
		country_code.put("EE", "372");
		country_code.put("ET", "251");
		country_code.put("FO", "298");
		country_code.put("FJ", "679");
		country_code.put("FI", "358");
		country_code.put("FR", "33");
		country_code.put("GF", "594");
		country_code.put("PF", "689");
		country_code.put("GA", "241");
		country_code.put("GM", "220");
		country_code.put("GE", "995");
		country_code.put("DE", "49");
		country_code.put("GH", "233");
		country_code.put("GI", "350");
		country_code.put("GR", "30");
		country_code.put("GL", "299");
		country_code.put("GD", "1809");
		country_code.put("GP", "590");
		country_code.put("GU", "1671");
		country_code.put("GT", "502");
		country_code.put("GN", "224");
		country_code.put("GW", "245");
		country_code.put("GY", "592");
		country_code.put("HT", "509");
		country_code.put("HN", "504");
		country_code.put("HU", "36"); 
		country_code.put("IS", "354");
		country_code.put("IN", "91");
		country_code.put("ID", "62");
		country_code.put("IQ", "964");
		country_code.put("IE", "353");
		country_code.put("IL", "972");
		country_code.put("IT", "39");
		country_code.put("JM", "1876");
		country_code.put("JP", "81");
		country_code.put("JO", "962");
		country_code.put("KZ", "77");
		country_code.put("KE", "254");
		country_code.put("KI", "686");
		country_code.put("KW", "965");
		country_code.put("KG", "996");
		country_code.put("LV", "371");
		country_code.put("LB", "961");
		country_code.put("LS", "266");
		country_code.put("LR", "231");
		country_code.put("LI", "423");
		country_code.put("LT", "370");
		country_code.put("LU", "352");
		country_code.put("MG", "261");
		country_code.put("MW", "265");
		country_code.put("MY", "60");
		country_code.put("MV", "960");
		country_code.put("ML", "223");
		country_code.put("MT", "356");
		country_code.put("MH", "692");
		country_code.put("MQ", "596");
		country_code.put("MR", "222");
		country_code.put("MU", "230");
		country_code.put("YT", "262");
		country_code.put("MX", "52");
		country_code.put("MC", "377");
		country_code.put("MN", "976");
		country_code.put("ME", "382");
		country_code.put("MS", "1664");
		country_code.put("MA", "212");
		country_code.put("MM", "95");
		country_code.put("NA", "264");
		country_code.put("NR", "674");
		country_code.put("NP", "977");
		country_code.put("NL", "31");
		country_code.put("AN", "599");
		country_code.put("NC", "687");
		country_code.put("NZ", "64");
		country_code.put("NI", "505");
		country_code.put("NE", "227");
		country_code.put("NG", "234");
		country_code.put("NU", "683");
		country_code.put("NF", "672");
		country_code.put("MP", "1");
		country_code.put("NO", "47");
		country_code.put("OM", "968");
		country_code.put("PK", "92");
		country_code.put("PW", "680");
		country_code.put("PA", "507");
		country_code.put("PG", "675");
		country_code.put("PY", "595");
		country_code.put("PE", "51");
		country_code.put("PH", "63");
		country_code.put("PL", "48");
		country_code.put("PT", "351");
		country_code.put("PR", "1787");
		country_code.put("QA", "974");
		country_code.put("RO", "40");
		country_code.put("RW", "250");
		country_code.put("WS", "685");
		country_code.put("SM", "378");
		country_code.put("SA", "966");
		country_code.put("SN", "221");
		country_code.put("RS", "381");
		country_code.put("SC", "248");
		country_code.put("SL", "232");
		country_code.put("SG", "65");
		country_code.put("SK", "421");
		country_code.put("SI", "386");
		country_code.put("SB", "677");
		country_code.put("ZA", "27");
		country_code.put("GS", "500");
		country_code.put("ES", "34");
		country_code.put("LK", "94");
		country_code.put("SD", "249");
		country_code.put("SR", "597");
		country_code.put("SZ", "268");
		country_code.put("SE", "46");
		country_code.put("CH", "41");
		country_code.put("TJ", "992");
		country_code.put("TH", "66");
		country_code.put("TG", "228");
		country_code.put("TK", "690");
		country_code.put("TO", "676");
		country_code.put("TT", "1809");
		country_code.put("TN", "216");
		country_code.put("TR", "90");
		country_code.put("TM", "993");
		country_code.put("TC", "1");
		country_code.put("TV", "688");
		country_code.put("UG", "256");
		country_code.put("UA", "380");
		country_code.put("AE", "971");
		country_code.put("GB", "44");
		country_code.put("US", "1");
		country_code.put("UY", "598");
		country_code.put("UZ", "998");
		country_code.put("VU", "678");
		country_code.put("WF", "681");
		country_code.put("YE", "967");
		country_code.put("ZM", "260");
		country_code.put("ZW", "263");
		country_code.put("BO", "591");
		country_code.put("BN", "673");
		country_code.put("CC", "61");
		country_code.put("CD", "243");
		country_code.put("CI", "225");
		country_code.put("FK", "500");
		country_code.put("GG", "44");
		country_code.put("VA", "379");
		country_code.put("HK", "852");
		country_code.put("IR", "98");
		country_code.put("IM", "44");
		country_code.put("JE", "44");
		country_code.put("KP", "850");
		country_code.put("KR", "82");
		country_code.put("LA", "856");
		country_code.put("LY", "218");
		country_code.put("MO", "853");
		country_code.put("MK", "389");
		country_code.put("FM", "691");
		country_code.put("MD", "373");
		country_code.put("MZ", "258");
		country_code.put("PS", "970");
		country_code.put("PN", "872");
		country_code.put("RE", "262");
		country_code.put("RU", "7");
		country_code.put("BL", "590");
		country_code.put("SH", "290");
		country_code.put("KN", "1");
		country_code.put("LC", "1758");
		country_code.put("MF", "590");
		country_code.put("PM", "508");
		country_code.put("VC", "1784");
		country_code.put("ST", "239");
		country_code.put("SO", "252");
		country_code.put("SJ", "47");
		country_code.put("SY", "963");
		country_code.put("TW", "886");
		country_code.put("TZ", "255");
		country_code.put("TL", "670");
		country_code.put("VE", "58");
		country_code.put("VN", "84");
		country_code.put("VG", "1");
		country_code.put("VI", "1");
		country_code.put("AQ", "672");
		country_code.put("AX", "358");
		country_code.put("BV", "47");
		country_code.put("BQ", "599");
		country_code.put("CW", "599");
		country_code.put("TF", "689");
		country_code.put("SX", "1");
		country_code.put("SS", "211");
		country_code.put("EH", "212");
		country_code.put("IL", "972");
    }
    
    @SuppressLint("InflateParams")
	private void initInputView() {
    	 LayoutInflater inflater = LayoutInflater.from(m_activity);
         DisplayMetrics metrics = new DisplayMetrics();
         m_activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
         
         // The layout is chosen once, from the display size at construction. A wider-than-tall
         // screen gets inputview, any other shape gets inputview2, and a later rotation does not
         // switch layouts.
         if(metrics.widthPixels>metrics.heightPixels) mView = inflater.inflate(R.layout.inputview, null);
         else mView = inflater.inflate(R.layout.inputview2, null);
         
         // The listener on the activity's root view runs on every layout pass, so keyboard height
         // changes are noticed even when this dialog did not open the keyboard.
         final View activityRootView = m_activity.getWindow().peekDecorView().getRootView();
         activityRootView.getViewTreeObserver().addOnGlobalLayoutListener(
            new ViewTreeObserver.OnGlobalLayoutListener() {

               @Override
               public void onGlobalLayout() {
                   Rect r = new Rect();
                   activityRootView.getWindowVisibleDisplayFrame(r);
                   // Only visible frames anchored at the top-left corner are measured; any other
                   // frame is ignored.
                   if(r.left == 0 && r.top == 0)  {
                       // height hidden below the visible frame, i.e. taken by the soft keyboard
                       int heightDiff = activityRootView.getRootView().getHeight() - (r.bottom - r.top);
                       // Example: a root height of 1920 with a visible frame from 0 to 1200 gives
                       // 720, which is sent once, and a later pass with 720 again is skipped. When
                       // the difference drops to 0, the dialog is also cancelled.
                       if (heightDiff != mInputViewHeight && heightDiff >= 0) {
                    	   // The null check covers layout passes that run before the dialog is
                    	   // built at the end of this method.
                    	   if (heightDiff == 0 && mInputViewDialog != null)
                    		   mInputViewDialog.cancel();
                    	   Platform.OnHeightChanged(heightDiff);
                    	   mInputViewHeight = heightDiff;
                       }
                   }
                }
           });
    	
    	editText = (EditText)mView.findViewById(R.id.edit_text);

    	// The IME Done action sends the text but leaves the dialog open. Returning true consumes
    	// the action, and other action ids fall through to default handling.
    	editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
				Log.d("initInputView", String.format("actionId: %d", actionId));    		
				if (actionId == EditorInfo.IME_ACTION_DONE)
				{
					inputFinishWithoutClose();
					return true;
				}
				return false;
			}
		});

    	editText.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Sends the whole current text after every edit, including the setText calls in
				// showInputView, so native code also sees text set by the program.
				OnTextChanged(editText.getText().toString());
			}
		});
    	
    	okBtn = (Button)mView.findViewById(R.id.ok_button);
    	// OK sends the text and closes the dialog through inputFinish.
    	okBtnListener = new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				inputFinish();
			}
		};
		okBtn.setOnClickListener(okBtnListener);
    	
    	cancelBtn = (Button)mView.findViewById(R.id.cancel_button);
    	// Cancel resets the height, and mInputViewDialog.cancel then runs the cancel listener
    	// below, which resets it again and hides the keyboard.
    	cancelBtnListener = new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Platform.OnHeightChanged(0.0f);
				mInputViewHeight = 0.0f;
				
				mInputViewDialog.cancel();
			}
		};
		cancelBtn.setOnClickListener(cancelBtnListener);

		AlertDialog.Builder builder = new AlertDialog.Builder(m_activity);
		// Every close goes through here: the OK and Cancel buttons, closeInputView, the back key,
		// a touch outside, and the layout pass that measures a height of 0.
		builder.setOnCancelListener(new DialogInterface.OnCancelListener () {
			@Override
			public void onCancel(DialogInterface dialog) {
				Platform.OnHeightChanged(0.0f);
				mInputViewHeight = 0.0f;
				
				// Hiding is deferred 10 ms and runs on the Timer's own thread, not the UI thread.
				// Each cancel creates a new Timer, which ends once the task has run.
				final Timer timer = new Timer();
				timer.schedule(new TimerTask() {
					@Override
					public void run() {
						View decorView = m_activity.getWindow().peekDecorView();
						InputMethodManager imm = (InputMethodManager) m_activity.getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(decorView.getWindowToken(), 0);
						timer.cancel();
					}
				}, 10);
			}
		});
		builder.setCancelable(true);
		mInputViewDialog = builder.create();
		// When the dialog appears the keyboard is requested twice: showSoftInput for the EditText,
		// then a forced toggle against the dialog view's window.
		mInputViewDialog.setOnShowListener(new DialogInterface.OnShowListener () {
			@Override
			public void onShow(DialogInterface dialog) {
				InputMethodManager imm = (InputMethodManager)m_activity.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.showSoftInput(editText, 0);
				
			    final View decorView = m_activity.getWindow().peekDecorView();
			    imm.toggleSoftInputFromWindow(mView.getWindowToken(), InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
			}
		});
		// The view is set with zero spacing so the inflated layout fills the dialog. With
		// setCanceledOnTouchOutside, a touch outside cancels the dialog just as the back key does.
		mInputViewDialog.setView(mView, 0,0,0,0); 
		mInputViewDialog.setCanceledOnTouchOutside(true);
	}
    
	private AlertDialog mInputViewDialog = null;
    private View.OnClickListener okBtnListener = null;
    private View.OnClickListener cancelBtnListener = null;
    
    private int m_vk_type = InputType.TYPE_CLASS_TEXT;
    
    /**
     * The text is read before cancel and reported after it. OnHeightChanged(0) is sent before the
     * text.
     */
    private void inputFinish() {

    	Platform.OnHeightChanged(0.0f);
		mInputViewHeight = 0.0f;
		
    	String inputStr = editText.getText().toString();
    	
    	mInputViewDialog.cancel();
    	
    	Platform.OnInputFinish(inputStr);
	}
	
	/**
	 * Used for the IME Done action: it reports the text without resetting the height or closing,
	 * so the dialog and keyboard stay up.
	 */
	private void inputFinishWithoutClose() {
	    	
	    Platform.OnInputFinish(editText.getText().toString());
	}
	
	/**
	 * Does what the Cancel button does and always returns true.
	 */
	public boolean closeInputView() {
		Platform.OnHeightChanged(0.0f);
		mInputViewHeight = 0.0f;

    	mInputViewDialog.cancel();
		return true;
	}
	
	/**
	 * The work is posted to the UI thread, so the method returns true at once, before the dialog
	 * has been shown or filled.
	 */
	public boolean showInputView(final String f_text, final int f_input_type, final boolean f_is_hint, final boolean f_show_edit_text) {
		m_activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				final Window window = mInputViewDialog.getWindow();  
				window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);//显示对话框同时显示键盘
				mInputViewDialog.show();	   
				
				// The window attributes are changed after show and applied with setAttributes
				// further down.
				final WindowManager.LayoutParams params = window.getAttributes();
				params.gravity = Gravity.TOP;
				params.x = 0;
				// With f_show_edit_text false, the window is moved 1000 pixels up and given width
				// 0. Only the keyboard then shows, while the hidden EditText still receives the
				// typed text.
				if (f_show_edit_text)
					params.y = 0;
				else
					params.y = -1000;
				// A dim amount of 0 means FLAG_DIM_BEHIND does not darken what lies behind the
				// dialog.
				params.dimAmount = 0.0f;
				params.width = f_show_edit_text ? WindowManager.LayoutParams.MATCH_PARENT : 0;
				params.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
						| WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS | WindowManager.LayoutParams.FLAG_FULLSCREEN;
				window.setAttributes(params);
				
				// Filters are cleared first so the previous call's filter cannot reject setText.
				// The new filter is attached only after the text is set, so f_text itself is never
				// filtered.
				editText.setFilters(new InputFilter[0]);
				// In hint mode the field is emptied and f_text shows as a hint. Otherwise the
				// caret moves to the end, so 'abc' leaves the selection at 3.
				if(f_is_hint){
					editText.setText("");
					editText.setHint(f_text);
				}else{
					editText.setText(f_text);  
					editText.setSelection(f_text.length());
				}
				// m_vk_type stays InputType.TYPE_CLASS_TEXT. f_input_type never
				// changes the keyboard type, only the character filter below.
				editText.setInputType(m_vk_type);
				editText.requestFocus();
		    	
				filter_parten = getMatchPatern(f_input_type);
				if (filter_parten.length() != 0) {
					editText.setFilters(new  InputFilter[]{new  InputFilter() {
				
					@Override
					public CharSequence filter(CharSequence source, int start,
							int end, Spanned dest, int dstart, int dend) {	
						// source is the inserted chunk. An empty chunk, as in a deletion, inserts
						// nothing whichever branch runs, and a rejected chunk is replaced by empty
						// text, so nothing is inserted.
						if (!source.equals("") && !source.toString().matches(filter_parten))   
							return "";
						return source;
					}}});
				}	
			}
		});
    	return true;
	}
	
	/**
	 * Uses the SIM country first, then the default locale's country, and upper-cases the result,
	 * so a SIM value 'cn' becomes 'CN' and then '86'. Letters missing from the table are returned
	 * as they are, so the result can be letters, digits or empty.
	 */
	public String getCountryCode()	{
		TelephonyManager telephonyManager = (TelephonyManager) m_activity.getSystemService(Context.TELEPHONY_SERVICE);
		
		String countryCode = telephonyManager.getSimCountryIso(); 
		if (countryCode.equals(""))
		{
			Log.d("getCountryCode", "Cannot find TELEPHONY and will use locale.");
			Locale locale = Locale.getDefault();
			countryCode = locale.getCountry(); 
		}
		countryCode = countryCode.toUpperCase(java.util.Locale.US);
		if (country_code.containsKey(countryCode))
			countryCode = country_code.get(countryCode);
		Log.d("getCountryCode", countryCode);
		return countryCode;
	}
	
	public void setClipboardText(String f_text)	{
		// The first argument is only the clip's label; readers of the clip get f_text.
		ClipData clipData = ClipData.newPlainText("com.example.@MESSIAH_ANDROID_CLIENT@", f_text);  
		mClipboard.setPrimaryClip(clipData);  		
	}
	
	/**
	 * Returns the first item as text, with coerceToText turning a URI or intent item into text.
	 * Returns null when there is no primary clip.
	 */
	public String getClipboardText() {
		 ClipData clip = mClipboard.getPrimaryClip();
		 if(clip!= null){
	         ClipData.Item item = clip.getItemAt(0);
	         if(item != null){
	        	 CharSequence text = item.coerceToText(m_activity);
	        	 return text.toString();
	         }
		 }
         return null;
	}
	
	private ClipboardManager mClipboard = null;

	/**
	 * True only on API level 8 or lower.
	 */
	public boolean isUseAudioTrack() {
		return android.os.Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.FROYO;
	}
	
	public String getOsVersion() {
		String release_version = android.os.Build.VERSION.RELEASE;
		Log.d("getOsVersion", release_version);
        return release_version;
    }
	
	/**
	 * Uses the same formula as the battery receiver, applied to the fields that the receiver and
	 * the constructor update.
	 */
	public float getBatteryLevel() {
		return (mBatteryLevel >= 0 && mBatteryScale > 0) ? (float)mBatteryLevel / mBatteryScale * 100.0f : 50.0f;
	}
	
	public boolean isBatteryCharging() {
		return mBatteryStatus == BatteryManager.BATTERY_STATUS_CHARGING;
	}
	
	/**
	 * An IMSI begins with the three-digit mobile country code and then the network code, and the
	 * first five characters are returned, so '12345678901' gives '12345'. A null, empty or shorter
	 * ID gives 'Unknown ISP Info'.
	 */
	public String getIspInfo() {
		TelephonyManager telManager = (TelephonyManager) m_activity.getSystemService(Context.TELEPHONY_SERVICE); 
		String IMSI = telManager.getSubscriberId(); 
		String info = "Unknown ISP Info";
		if (IMSI != null && !IMSI.equals("") && IMSI.length() >= 5)
			info = IMSI.substring(0, 5);
		Log.d("getIspInfo", info);
		return info;
	}
	
	/**
	 * Builds 'ip,netmask,mac'. An exception partway keeps what was already added, so a failure
	 * reading DHCP returns just the IP and a comma.
	 */
	public String getIpInfo() {
		String info = "";
		try {
	    	WifiManager wifiManager = (WifiManager) m_activity.getSystemService(Context.WIFI_SERVICE);
	    	WifiInfo wifiInfo = wifiManager.getConnectionInfo();	    	   
    		int ipAddress = wifiInfo.getIpAddress();
    		
            // WifiInfo stores the IPv4 address with the first octet in the low byte, so 0x0101A8C0
            // formats as 192.168.1.1. The US locale keeps the digits ASCII.
            String ip = String.format(java.util.Locale.US, "%d.%d.%d.%d",
                    (ipAddress & 0xff),
                    (ipAddress >> 8 & 0xff),
                    (ipAddress >> 16 & 0xff),
                    (ipAddress >> 24 & 0xff));
            if (ip != null)
            	info += ip;            
            info += ",";
            
            DhcpInfo dhcpInfo = wifiManager.getDhcpInfo();
            // The netmask uses the same byte order, so 0x00FFFFFF formats as 255.255.255.0.
            String netmask = String.format(java.util.Locale.US, "%d.%d.%d.%d",
                    (dhcpInfo.netmask & 0xff),
                    (dhcpInfo.netmask >> 8 & 0xff),
                    (dhcpInfo.netmask >> 16 & 0xff),
                    (dhcpInfo.netmask >> 24 & 0xff)); 
            if (netmask != null)
            	info += netmask;
            info += ",";
            
            String macAddr = wifiInfo.getMacAddress();
            if (macAddr != null) {
            	// placeholder MAC: read the hardware address of wlan0 instead
            	if(macAddr.equals("02:00:00:00:00:00")) {
            		// Looks for the interface named wlan0. If it is absent or has no hardware
            		// address, the placeholder value is appended unchanged.
            		Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
            		while (interfaces.hasMoreElements()){
            		    NetworkInterface iF = interfaces.nextElement();
            		    if (iF.getName().equals("wlan0")) {
            		    	byte[] addr = iF.getHardwareAddress();
            		    	if (addr == null || addr.length == 0) {
    		    	            continue;
    		    	        }
    		    	        StringBuilder buf = new StringBuilder();
    		    	        for (byte b : addr) {
    		    	            // Each byte becomes two upper-case hex digits and a colon,
    		    	            // treating negative bytes as unsigned, and the last colon is
    		    	            // removed, giving for example AA:0B:CC:DD:EE:FF.
    		    	            buf.append(String.format("%02X:", b));
    		    	        }
    		    	        if (buf.length() > 0) {
    		    	            buf.deleteCharAt(buf.length() - 1);
    		    	        }
    		    	        macAddr = buf.toString();
    		    	        break;
            		    }
            		}
            	}
            	info += macAddr;
            }
        } catch (Exception ex) {
        	ex.printStackTrace();
        }
		Log.d("getIpInfo", info);
		return info;
	}
	
	/**
	 * Joins the manufacturer, the model, the first /proc/cpuinfo value, the count of cpu folders
	 * and the cpu0 maximum frequency in kHz with '#', and ends with '#'. A part that fails leaves
	 * its slot empty, for example 'Maker#Model#ARMv7 rev 1#4#1800000#'.
	 */
	public String getDeviceInfo() {
		String info = "";
		info += android.os.Build.MANUFACTURER + "#";
		info += android.os.Build.MODEL + "#";

	    	try {
	        	FileReader fReader = new FileReader("/proc/cpuinfo");
	            BufferedReader reader = new BufferedReader(fReader);
	            String line = reader.readLine();
	            reader.close();
	            // Only the first line is read, and the text after the first colon and its
	            // following whitespace is kept, so 'Processor\t: ARMv7' yields 'ARMv7'.
	            String[] chars = line.split(":\\s+", 2);
    			if (chars.length >= 2)  
    				info += chars[1];
	    	} catch (FileNotFoundException e) {
	    		e.printStackTrace();
	    	} catch (IOException e) { 
	    		e.printStackTrace();  
	    	}
	    	
	    	info += "#";
	    	
			try {  
				class CpuFilter implements FileFilter {
					@Override
					public boolean accept(File pathname) {
						// The pattern matches exactly one digit, so only cpu0 to cpu9 count, and
						// names such as cpufreq or cpu10 do not.
						if (Pattern.matches("cpu[0-9]", pathname.getName())) {
		                        return true;
	                    }else {  
	                        return false;  
	                    } 
					}
				}
	    	    File dir = new File("/sys/devices/system/cpu/");  
	    	    File[] files = dir.listFiles(new CpuFilter());  
	    	    // listFiles returns null if the folder cannot be listed. The exception that
	    	    // follows is caught, and the count slot stays empty.
	    	    info += String.format("%d",files.length); 
	    	} catch (Exception e) { 
	    		e.printStackTrace();  
	    	}
	    	
	    	info += "#";
	    	
			try {  
			    // The frequency file is read through a cat process, and only its first line is
			    // appended.
			    String[] args = {"/system/bin/cat", "/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq"};  
			    ProcessBuilder pb = new ProcessBuilder(args);  
			    Process process = pb.start();  
			    BufferedReader br = new BufferedReader(new InputStreamReader(process.getInputStream()));  
			    String temp;  
			    temp = br.readLine();
			    br.close();
			    process.destroy();
				info += temp;  
			} catch (IOException e) {  
				e.printStackTrace();  
			}
		
	    info += "#";
	    Log.d("getDeviceInfo", "DeviceInfo: " + info);
	    return info;
	}
	
	public float getBrightness() {
		float ret = -1.0f;
		try {
			float curBrightnessValue = 0;
		    int brightmode =-1;  
		    try {
		        brightmode = android.provider.Settings.System.getInt(m_activity.getContentResolver(), android.provider.Settings.System.SCREEN_BRIGHTNESS_MODE);  
		    	// Only manual mode has a usable value. Raw brightness 0 to 255 is scaled to 0
		    	// to 1, so 128 gives about 0.502. Automatic mode or a read failure gives -1.
		    	if (brightmode == android.provider.Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL) {
		    		curBrightnessValue = android.provider.Settings.System.getInt(m_activity.getContentResolver(), android.provider.Settings.System.SCREEN_BRIGHTNESS); 
		    	}
		    } catch (Exception snfe) {
		        snfe.printStackTrace();
		    }
		    if (brightmode == android.provider.Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL) {
			    ret = (curBrightnessValue / 255);  
		    } else {
			    ret = -1.0f;
		    }  
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		Log.d("getBrightness", String.format("%f", ret));
		return ret;
	}
	
	/**
     * set brightness
     * 
     * @param f_light
     *            window brightness; a value of 0 or less switches back to automatic brightness
     */
    public void setBrightness(final float f_light) {
    	m_activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					Log.d("setBrightness", String.format("%f", f_light));
					// Changing the system brightness mode needs permission to write system
					// settings. It is tried after the window brightness is set, so if putInt
					// throws, only the mode stays unchanged.
					if (f_light > 0) {
						Window x_window = m_activity.getWindow();
						WindowManager.LayoutParams xLayoutParams = x_window.getAttributes();
						// screenBrightness takes values from 0 to 1, and a positive f_light is
						// used exactly as given.
						xLayoutParams.screenBrightness = f_light;
						x_window.setAttributes(xLayoutParams);
						android.provider.Settings.System.putInt(m_activity.getContentResolver(), android.provider.Settings.System.SCREEN_BRIGHTNESS_MODE, android.provider.Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
					} else {
						Window x_window = m_activity.getWindow();
						WindowManager.LayoutParams xLayoutParams = x_window.getAttributes();
						// Lets the window follow the system brightness again.
						xLayoutParams.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;
						x_window.setAttributes(xLayoutParams);
						android.provider.Settings.System.putInt(m_activity.getContentResolver(), android.provider.Settings.System.SCREEN_BRIGHTNESS_MODE, android.provider.Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
    	});
    }
    
	public String getUDID() {
		String udid = Stack.getAndroidId();
		Log.d("getUDID", udid);
		return udid;
	}
	
	public boolean isEmulator() {
		String deviceId = Stack.getDeviceId();
		if (deviceId == null || deviceId.equals("000000000000000")) {
			return true;
		}
		return false;
	}
	
	public void setIlluminance(float f_illuminance) {
		// The value is only stored here for getIlluminance; it is 0 until the first call.
		illuminance = f_illuminance;
	}
	
	private float illuminance = 0;
	public float getIlluminance() {
		Log.d("getIlluminance", String.format("%f", illuminance));
		return illuminance;
	}
	
	/**
	 * Gives the same value the network receiver sends: the active network's type, or -1 when none
	 * is active.
	 */
	public int getNetworkType() {
		ConnectivityManager cm = (ConnectivityManager) m_activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = cm.getActiveNetworkInfo();
		if (networkInfo != null)
			return networkInfo.getType();
		return -1;
	}
	
	public void gotoUrl(String f_url) {
		if (!f_url.startsWith("http://") && !f_url.startsWith("https://"))
			f_url = "http://" + f_url;
		Intent intent = new Intent (Intent.ACTION_VIEW, Uri.parse(f_url));
		m_activity.startActivity(intent);  
	}

	public float getSystemVolume() {
        AudioManager audioManager = (AudioManager)m_activity.getSystemService(Context.AUDIO_SERVICE);
        // This is the raw music-stream index, not a fraction; its upper bound is the stream's
        // maximum volume on the device.
        float volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        return volume;
	}
	
	public boolean isSystemSilent() {
        AudioManager audioManager = (AudioManager)m_activity.getSystemService(Context.AUDIO_SERVICE);
        int curVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        Log.d("volumeReceiver", String.format("curVolume: %d", curVolume));
        return curVolume == 0;
	}


	/**
	 * Must pair with a constructor call on the same activity. Unregistering a receiver that is not
	 * registered throws IllegalArgumentException, so calling this twice fails.
	 */
	public void onDestroy() {
		m_activity.unregisterReceiver(networkReceiver);  
		m_activity.unregisterReceiver(batteryReceiver);  
		m_activity.unregisterReceiver(volumeReceiver);  
	}

	/**
	 * Passes the path and both modes to VideoPlayer as the extras videoPath, videoScaleMode and
	 * videoControlMode, without checking them.
	 */
	public void playFullScreenVideo(final String videoPath, final int scaleMode, final int controlMode)
	{
		Log.d("MediaPlayer", "playFullScreenVideo -----");
		Intent intent = new Intent(m_activity, VideoPlayer.class);
		intent.putExtra("videoPath", videoPath);
		intent.putExtra("videoScaleMode", scaleMode);
		intent.putExtra("videoControlMode", controlMode);
		m_activity.startActivity(intent);
	}
	
	public String getCallingPackageName()
	{
		// getCallingPackage is null unless the activity was started with startActivityForResult.
		String package_name = m_activity.getCallingPackage();
        return package_name;
	}

	/**
	 * Returns the app label for the package. Returns null for a null or empty name, an unknown
	 * package, or any other exception.
	 */
	public String getCallingApplicationName(String f_package_name)
	{
		if (f_package_name == null || f_package_name == "")
			return null;
		
        PackageManager pm = m_activity.getBaseContext().getPackageManager();
        try {
            ApplicationInfo app = pm.getApplicationInfo(f_package_name, 0);
            String app_name = (String)pm.getApplicationLabel(app);
            return app_name;
        } catch (PackageManager.NameNotFoundException e) {
        	System.out.println(e.getMessage());
			return null;
		} catch (Exception e) {
        	System.out.println(e.getMessage());
			return null;
		}
	}
	
	public String getLaunchInfo() {
        String f_package_name = getCallingPackageName();
    	String f_app_name = getCallingApplicationName(f_package_name);
        // A null part prints as 'null', so with no known caller this returns 'null@null'.
        return f_package_name + "@" + f_app_name;
	}
	
	public String getRunningProcess()
	{
		// Joins process names with ';' and removes the final separator, so [a, b] gives 'a;b'. A
		// null list or one with a single process returns an empty string, as does an exception.
		String packages = "";
		try {
			ActivityManager am = (ActivityManager)m_activity.getSystemService(Context.ACTIVITY_SERVICE);
			List<ActivityManager.RunningAppProcessInfo> resultList = am.getRunningAppProcesses();
			if (resultList == null || resultList.size() <= 1)
				return "";
			for (ActivityManager.RunningAppProcessInfo topActivity : resultList)
			{
				packages += String.format("%s;", topActivity.processName);
			}
			if (packages.length() > 0)
				packages = packages.substring(0, packages.length() - 1);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return packages;
	}
}
