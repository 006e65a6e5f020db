/*
 * Gathers device diagnostics (network generation, RAM, CPU name and frequency, a device id) and
 * queues diagnostic requests that are replayed into a native library once it counts as loaded. The
 * public ntSet* setters fill one shared parameter object; ntStart, ntManualHead, ntManualPing and
 * ntManualTrace stamp a type on it, put its clone() result at the front of a synchronized list,
 * and try to drain that list. A background thread loads the library, and a timer 8 seconds later
 * raises the ready flag and drains whatever was queued meanwhile. Draining pushes every field of
 * each queued object to the native setters in the order the requests were made, then runs the
 * matching native action. Upload IDs come back through OnToolCallback, which skips a repeat of the
 * last ID and forwards new ones to the listener given to ntInitConfigOfdctool; that call also
 * supplies the Context the device-info helpers need.
 */
package com.netease.unisdk.dctool;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.Stack;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

@SuppressWarnings("deprecation")
public class unisdkdctool {

    /**
     * Set only by ntInitConfigOfdctool; while it is null, getDeviceUDID, getRamMemory and
     * ntGetNetworktype log and return their placeholder values.
     */
    private static Context unisdkdctoolCtx;
    private static unisdkdctoolListener dctoolListener = null;
    /**
     * Last upload ID seen by OnToolCallback, used to drop repeats; ntInitConfigOfdctool sets it
     * back to null.
     */
    private static String uploadID = null;

    /**
     * Forwards an upload ID only when it differs from the last one received, so IDs "a", "a", "b",
     * "a" reach the listener as "a", "b", "a". Any exception is printed and swallowed.
     */
    public static void OnToolCallback(String strUploadID) {
        try{
            Log.i("DCTOOL", "OnToolCallback : " + strUploadID);
            Log.i("DCTOOL", "OnToolCallback, current thread=" + Thread.currentThread().getId());

        // Here, we resolve the multi Callback problems.
        if (uploadID == null || !uploadID.equals(strUploadID)) {
            // Stored before the listener is called, so the same ID arriving again is skipped even
            // if the listener was null or threw.
            uploadID = strUploadID;
            finishUploadID(strUploadID);
        }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * With no listener registered, the ID is only logged and not kept for later delivery.
     */
    private static void finishUploadID(String strUploadID) {
	    if (dctoolListener == null) {
            Log.i("DCTOOL", "检查下初始化时传入的dctoolListener回调是否为null，一般是在调用时间过早导致dctoolListener为null导致的。这种情况可以忽略；或者调整下初始化的调用时机；");
	    }else{
            Log.i("DCTOOL", "onUploadID, current thread=" + Thread.currentThread().getId());
            dctoolListener.onUploadID(strUploadID);
	    }
    }

    /**
     *  获取cpu空闲频率
     */
    public static int getCpuIdle() {
        // Returns 0 when the file cannot be opened or read, since both IOException branches leave
        // the initial value untouched.
        int cpuIdle = 0;
        FileReader reader = null;
        BufferedReader brStat = null;
        String str = null;
        try {
            reader = new FileReader("/sys/devices/system/cpu/cpu0/cpuidle/state0/");
            brStat = new BufferedReader(reader);
            // Takes only the first line, trimmed, and parses it as a decimal int.
            str = brStat.readLine().trim();
            cpuIdle = Integer.parseInt(str);

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException ioe) {
            ioe.printStackTrace();
        } finally {
            // Closes both reader objects separately, so a failure closing one still lets the other
            // be closed.
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (brStat != null) {
                try {
                    brStat.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return cpuIdle;
    }
    
    /**
     * Index 0 holds the CPU name and index 1 the current frequency text; ntGetDeviceInfo reads the
     * array in this order.
     */
    public static String [] getCpuInfo(){
    	return (new String[] {getCpuName(),getCurCpuFreq()+""});
    }
    /**
     * 获得设备的cpu及其他设备的信息.
     */
    public static void getCpuMemory() {
         // Writes every line of /proc/cpuinfo to the log with a "---" prefix, using an 8192-char
         // buffer; it returns nothing and drops IOException without a trace.
         try {
             FileReader fr = new FileReader("/proc/cpuinfo");
             BufferedReader br = new BufferedReader(fr, 8192);
             String this_line = null;
             while ((this_line = br.readLine()) != null) {
            	 Log.i("DCTOOL", "---"+this_line);
             }
             br.close();
         } catch (IOException e) {
         }
    }

    /**
     *  获取CPU名称, 取自/proc/cpuinfo第一行冒号后的内容.
     */
    public static String getCpuName() {
        FileReader reader = null;
        BufferedReader brStat = null;
        String cpuName = null;
        try {
            reader = new FileReader("/proc/cpuinfo");
            brStat = new BufferedReader(reader);
            // Splits the first line at the first colon followed by whitespace, with limit 2 so
            // later colons stay in the value; "Processor\t: ARMv7 rev 1" yields "ARMv7 rev 1".
            cpuName = brStat.readLine().split(":\\s+", 2)[1];

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException ioe) {
            ioe.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (brStat != null) {
                try {
                    brStat.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // A failed read leaves cpuName null, which is reported as "unknown".
        return cpuName != null ? cpuName : "unknown";
    }

    /**
     *  获取CPU当前频率
     */
    public static String getCurCpuFreq() {
        FileReader reader = null;
        BufferedReader brStat = null;
        // Stays "0" if the file cannot be read; otherwise the trimmed first line is returned as
        // text, unparsed, in the kHz units the kernel reports.
        String str = "0";
        try {
            reader = new FileReader("/sys/devices/system/cpu/cpu0/cpufreq/scaling_cur_freq");
            brStat = new BufferedReader(reader);
            str = brStat.readLine().trim();

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException ioe) {
            ioe.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (brStat != null) {
                try {
                    brStat.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return str;
    }

    /**
     * 获取设备UDID deviceId
     */
    public static String getDeviceUDID() {
        // Returned unchanged when no context is set or when the lookup below throws.
        String strDeviceId = "unknown_activity_Notcreate_or_Notset";
        if (unisdkdctoolCtx == null) {
            Log.i("DCTOOL", "检查下初始化时传入的AppContext是否为null，一般是在调用时间过早导致AppContext为null导致的。这种情况可以忽略；或者调整下初始化的调用时机；或者增加判断，在AppContext为null的时候，不要调用诊断。");
        }else {
            try {
                // An Activity context takes the id from Stack.getAndroidId, any other context from
                // Stack.getDeviceId.
                if (unisdkdctoolCtx instanceof Activity) {
                    strDeviceId = Stack.getAndroidId();
                } else {
                    strDeviceId = Stack.getDeviceId();
                }
            } catch (Exception e) {
            }
        }
        return strDeviceId;
    }

    /**
     *  获取内存总量及可用内存, 单位为MB
     */
    @SuppressLint("NewApi")
    public static String[] getRamMemory() {
        // Both entries stay "0.0" when the context is null or the lookup throws.
        String[] meminfo = {"0.0","0.0"};
        try {
            if (unisdkdctoolCtx == null) {
                Log.i("DCTOOL", "检查下初始化时传入的AppContext是否为null，一般是在调用时间过早导致AppContext为null导致的。这种情况可以忽略；或者调整下初始化的调用时机；或者增加判断，在AppContext为null的时候，不要调用诊断。");
            }else{
                ActivityManager activityManager = (ActivityManager) unisdkdctoolCtx.getSystemService(Context.ACTIVITY_SERVICE);
                ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
                activityManager.getMemoryInfo(memoryInfo);
                // Converts bytes to megabytes with one decimal; a totalMem of 4294967296 bytes
                // becomes "4096.0".
                float fMB = 1024.0f * 1024.0f;
                meminfo[0] = String.format("%.1f",memoryInfo.totalMem / fMB);
                meminfo[1] = String.format("%.1f",memoryInfo.availMem / fMB);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return meminfo;
    }

    /**
     *  获取设备信息并拼接为字符串返回:
     *  （network type, mem_total, mem idle, CPU name, CPU Clock Speed, device ID）
     */
    public static String ntGetDeviceInfo() {
    	// Stays "unknown" if any helper or the format call throws.
    	String strDeivceInfo = "unknown";
    	try {
    		String strNetwork = ntGetNetworktype();
            String memInfo[] = getRamMemory();
            String strCupInfo[] = getCpuInfo();
            String strDeviceId = getDeviceUDID();

            // Produces the members of a JSON object with no surrounding braces; each value is
            // inserted as a quoted string exactly as the helpers return it.
            strDeivceInfo =String.format(
                    "\"network_type\":\"%s\",\"mem_total\":\"%s\",\"mem_idle\":\"%s\",\"cpu_model\":\"%s\",\"cpu_clockspeed\":\"%s\",\"device_id\":\"%s\""
                    ,strNetwork,memInfo[0],memInfo[1],strCupInfo[0],strCupInfo[1],strDeviceId);
            Log.i("DCTOOL", "Getting DeviceInfo in java : " + strDeivceInfo);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return strDeivceInfo;
    }

    /**
     *  获取网络类型
     */
    public static String ntGetNetworktype() {
        // Returned as "unknown" when there is no context, no connected active network, or a type
        // name that is neither WIFI nor MOBILE.
        String netWorkType = "unknown";
        try {
            if (unisdkdctoolCtx == null) {
                Log.i("DCTOOL", "检查下初始化时传入的AppContext是否为null，一般是在调用时间过早导致AppContext为null导致的。这种情况可以忽略；或者调整下初始化的调用时机；或者增加判断，在AppContext为null的时候，不要调用诊断。");
                return netWorkType;
            }else{
                ConnectivityManager connectivityManager = (ConnectivityManager) unisdkdctoolCtx.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();

                if (networkInfo != null && networkInfo.isConnected()) {
                    String type = networkInfo.getTypeName();

                    // Type names are compared ignoring case.
                    if (type.equalsIgnoreCase("WIFI")) {
                        netWorkType = "wifi";

                    } else if (type.equalsIgnoreCase("MOBILE")) {
                        int nRetCode = networkInfo.getSubtype();
                        String stRetName = networkInfo.getSubtypeName();

                        // Maps known telephony subtypes to "2G", "3G" or "4G"; for example
                        // NETWORK_TYPE_HSPAP gives "3G" and NETWORK_TYPE_LTE gives "4G".
                        switch (nRetCode) {
                            case TelephonyManager.NETWORK_TYPE_1xRTT:
                                netWorkType = "2G";
                                break;
                            case TelephonyManager.NETWORK_TYPE_CDMA:
                                netWorkType = "2G";
                                break;
                            case TelephonyManager.NETWORK_TYPE_EDGE:
                                netWorkType = "2G";
                                break;
                            case TelephonyManager.NETWORK_TYPE_EHRPD:
                                netWorkType = "3G";
                                break;
                            case TelephonyManager.NETWORK_TYPE_EVDO_0:
                                netWorkType = "3G";
                                break;
                            case TelephonyManager.NETWORK_TYPE_EVDO_A:
                                netWorkType = "3G";
                                break;
                            case TelephonyManager.NETWORK_TYPE_GPRS:
                                netWorkType = "2G";
                                break;
                            case TelephonyManager.NETWORK_TYPE_HSDPA:
                                netWorkType = "3G";
                                break;
                            case TelephonyManager.NETWORK_TYPE_HSPA:
                                netWorkType = "3G";
                                break;
                            case TelephonyManager.NETWORK_TYPE_HSUPA:
                                netWorkType = "3G";
                                break;
                            case TelephonyManager.NETWORK_TYPE_UMTS:
                                netWorkType = "3G";
                                break;
                            case TelephonyManager.NETWORK_TYPE_HSPAP:
                                netWorkType = "3G";
                                break;
                            case TelephonyManager.NETWORK_TYPE_EVDO_B:
                                netWorkType = "3G";
                                break;
                            case TelephonyManager.NETWORK_TYPE_IDEN:
                                netWorkType = "2G";
                                break;
                            case TelephonyManager.NETWORK_TYPE_LTE:
                                netWorkType = "4G";
                                break;

                            default:
                                // Subtypes not listed above fall back to their subtype name:
                                // "WCDMA", "TD-SCDMA" or "CDMA2000" count as "3G", and any other
                                // name is returned as it is.
                                if(stRetName.equalsIgnoreCase("TD-SCDMA") ||
                                        stRetName.equalsIgnoreCase("WCDMA") ||
                                        stRetName.equalsIgnoreCase("CDMA2000")){
                                    netWorkType = "3G";
                                }else{
                                    netWorkType = stRetName;
                                }
                                break;
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        Log.i("DCTOOL", "Getting NETWORK_TYPE in java : " + netWorkType);
        return netWorkType;
    }

    /**
     * Either an Application or an Activity context may be passed; the choice changes which id
     * getDeviceUDID reports.
     */
    public static void ntInitConfigOfdctool(Context ctx, unisdkdctoolListener listener) {
		// 可传入Application或Activity的Context。
		unisdkdctoolCtx = ctx;
		dctoolListener = listener;
        // Clearing the last ID lets the first callback after a new init reach the listener even if
        // it equals the previous one.
        uploadID = null;
        if (unisdkdctoolCtx == null) {
            Log.i("DCTOOL", "检查下初始化时传入的AppContext是否为null，一般是在调用时间过早导致AppContext为null导致的。这种情况可以忽略；或者调整下初始化的调用时机；或者增加判断，在AppContext为null的时候，不要调用诊断。");
        }
        Log.i("DCTOOL", "ntInitConfigOfdctool AppContext :" + unisdkdctoolCtx + ".");
        Log.i("DCTOOL", "ntInitConfigOfdctool listener :" + dctoolListener + ".");
    }

   /**
    * Written by the timer thread and read by callers' threads, hence volatile. It turns true only
    * when the timer fires, 8 seconds after loadLibrary returns; if loadLibrary throws inside the
    * loading thread the timer is never scheduled, the flag stays false, and queued requests are
    * never replayed.
    */
   private static volatile boolean SDKloadedSuccessed = false;
   /**
    * The one mutable object every public ntSet* setter writes into; start calls queue its clone()
    * result instead of the object itself, so later setter calls are meant to leave queued requests
    * alone.
    */
   static private unisdkdctoolparams dctoolparams = new unisdkdctoolparams();
   /**
    * Pending requests, newest at index 0. The app's thread adds while the timer thread drains, so
    * each add and each whole drain holds the list's lock.
    */
   static private List<unisdkdctoolparams> dctoolparamsList = Collections.synchronizedList(new ArrayList<unisdkdctoolparams>());


    //Loads and initializes JNI code from the unisdkdctool. 
    static {
        // The library loads on a new thread, so loading the class does not wait for it.
        Log.i("DCTOOL", "System loadLibrary with Thread, current thread=" + Thread.currentThread().getId());
        try {
            // Runs on the Timer's own thread: it raises the ready flag first, so the drain that
            // follows actually runs and replays every request queued before this point.
            final TimerTask task = new TimerTask(){

                @Override
                public void run() {
                    SDKloadedSuccessed = true;
                    Log.i("DCTOOL", "System loadLibrary, after "  +  "Xs"  + ", Consider Successed, current thread="+ Thread.currentThread().getId());
                    ntStartDetect();
                }

            };

            new Thread(new Runnable() {
                @Override
                public void run() {
                    System.loadLibrary("unisdkdctool");

                    Log.i("DCTOOL", "System loadLibrary, have DONE, current thread="+ Thread.currentThread().getId());

                    Log.i("DCTOOL", "System loadLibrary, TimerTask call, current thread="+ Thread.currentThread().getId());
                    // The 8000 ms delay starts only after loadLibrary has returned; until it
                    // elapses, requests are only queued.
                    new Timer().schedule(task, 8000);
                }
            }).start();
        }catch (Exception e){
            Log.i("DCTOOL", "System loadLibrary, Exception="+ e.getLocalizedMessage());
            SDKloadedSuccessed = false;
            e.printStackTrace();
        }
        
    }

    public native static void ntResetDocumentwithNative();
    /**
     * Props are always cleared on the shared object, but the native reset is skipped until the
     * library counts as loaded.
     */
    public static void ntResetDocument(){
    	dctoolparams.getProp().clear();
    	if (SDKloadedSuccessed)
    		ntResetDocumentwithNative();
    }

    public native static void ntSetPropwithNative(String name, String prop);
    /**
     * Only stores the pair, replacing any earlier value for the same name; native code receives it
     * during the next drain through ntSetServerParams.
     */
    public static void ntSetProp(String name, String prop){
    	dctoolparams.getProp().put(name, prop);
    }

    public native static void ntSetRegionURLwithNative(String RegionURL);
    /**
     * Like every public ntSet* setter, this only updates the shared object; nothing reaches native
     * code until a start call queues a snapshot and a drain runs.
     */
    public static void ntSetRegionURL(String RegionURL){
    	dctoolparams.setRegionurl(RegionURL);
    }
    
    public native static void ntSetUploadURLwithNative(String UploadURL);
    public static void ntSetUploadURL(String UploadURL){
    	dctoolparams.setUploadurl(UploadURL);
    }
    
    public native static void ntSetSaURLwithNative(String SaURL);
    public static void ntSetSaURL(String SaURL){
    	dctoolparams.setSaurl(SaURL);
    }
    
    public native static void ntSetRegionwithNative(int Region);
    /**
     * The region is kept as an int and later passed to the native setter as given.
     */
    public static void ntSetRegion(int Region){
    	dctoolparams.setRegion(Region);
    }

    
    public native static void ntSetProductwithNative(String Product);
    public static void ntSetProduct(String Product){		
    	dctoolparams.setProduct(Product);
    }
    
    public native static void ntSetOswithNative(String Os);
    public static void ntSetOs(String Os){
    	dctoolparams.setOs(Os);
    }

    public native static void ntSetOsVersionwithNative(String OsVersion);
    public static void ntSetOsVersion(String OsVersion){
    	dctoolparams.setOsversion(OsVersion);
    }

    public native static void ntSetMobileTypewithNative(String MobileType);
    public static void ntSetMobileType(String MobileType){
    	dctoolparams.setMobiletype(MobileType);
    }
    
    
    public native static void ntSetNetworkTypewithNative(String NetworkType);
    public static void ntSetNetworkType(String NetworkType){
    	dctoolparams.setNetworktype(NetworkType);
    }
    
    public native static void ntSetStartTypewithNative(String StartType);
    public static void ntSetStartType(String StartType){
    	 dctoolparams.setStarttype(StartType);
    }

    public native static void ntSetUserNamewithNative(String UserName);
    public static void ntSetUserName(String UserName){
    	dctoolparams.setUsername(UserName);
    }
    
    public native static void ntSetUserIdwithNative(String UserId);
    public static void ntSetUserId(String UserId){
    	dctoolparams.setUserid(UserId);
   }
    
    public native static void ntSetDeviceIdwithNative(String DeviceId);
    public static void ntSetDeviceId(String DeviceId){
    	dctoolparams.setDeviceid(DeviceId);
    }
    
   public native static void ntSetChannelNamewithNative(String ChannelName);
    public static void ntSetChannelName(String ChannelName){
    	dctoolparams.setChannelname(ChannelName);
    }
    
    public native static void ntSetUseHttpswithNative(boolean usehttps);
    public static void ntSetUseHttps(boolean usehttps){
    	dctoolparams.setUsehttps(usehttps);
    }

   public native static void ntSetLogOpenwithNative(boolean value);
    public static void ntSetLogOpen(boolean value){
    	dctoolparams.setLogopen(value);
    }

    public native static void ntSetScenewithNative(int value);
    public static void ntSetScene(int value){
    	dctoolparams.setScene(value);
    }
    

    public native static void ntSetChannelSDKInitialwithNative(boolean value);
    public static void ntSetChannelSDKInitial(boolean value){
    	// Stored as the init result field, which is not forwarded by any of the ntSet*Params
    	// helpers during a drain.
    	dctoolparams.setInitresult(value);
    }

    public native static void ntSetChannelSDKSignInwithNative(boolean value);
    public static void ntSetChannelSDKSignIn(boolean value){
    	dctoolparams.setSigninresult(value);
    }

    public native static void ntSetChannelSDKPaymentwithNative(boolean value);
    public static void ntSetChannelSDKPayment(boolean value){
    	dctoolparams.setPayment(value);
    }

    public native static void ntSetManualURL1withNative(String value);
    public static void ntSetManualURL1(String value){
    	// The three manual URLs map to customize_host1 through customize_host3 and go to native
    	// code with the common params.
    	dctoolparams.setCustomize_host1(value);
    }

    public native static void ntSetManualURL2withNative(String value);
    public static void ntSetManualURL2(String value){
    	dctoolparams.setCustomize_host2(value);
    }

    public native static void ntSetManualURL3withNative(String value);
    public static void ntSetManualURL3(String value){
    	dctoolparams.setCustomize_host3(value);
    }

    public native static void ntSetServerNamewithNative(String ServerName);
    public static void ntSetServerName(String ServerName){
    	dctoolparams.setServername(ServerName);
    }
    
    public native static void ntSetServerIPwithNative(String ServerIP);
    public static void ntSetServerIP(String ServerIP){
    	dctoolparams.setServerip(ServerIP);
    }
    
    public native static void ntSetServerPortwithNative(int ServerPort);
    public static void ntSetServerPort(int ServerPort){
    	dctoolparams.setServerport(ServerPort);
    }
    
    public native static void ntSetServerListURLwithNative(String ServerListURL);
    public static void ntSetServerListURL(String ServerListURL){
        dctoolparams.setServerlisturl(ServerListURL);
    }
    
    public native static void ntSetPatchURLwithNative(String PatchURL);
    public static void ntSetPatchURL(String PatchURL){
    	dctoolparams.setPatchurl(PatchURL);
    }
    
    public native static void ntSetPatchListURLwithNative(String PatchlistURL);
    public static void ntSetPatchListURL(String PatchlistURL){
    	dctoolparams.setPatchlisturl(PatchlistURL);
    }

    public native static void ntSetGroupIdwithNative(String ServerName);
    public static void ntSetGroupId(String ServerName){
    	// Stores its argument as the group id despite the parameter name.
    	dctoolparams.setGroupid(ServerName);
    }



    public native  static void ntStartwithNative();
    /**
     * Marks the shared object as type 0 and queues its clone() result at index 0, newest first. If
     * clone throws, nothing is queued and the error is ignored, but a drain is still attempted.
     */
    public static void ntStart(){
        try {
            dctoolparams.setType(0);
            dctoolparamsList.add(0, (unisdkdctoolparams) dctoolparams.clone());
        }catch (Exception e){
        }

        ntStartDetect();
    }

    @SuppressLint("DefaultLocale")
	private static void ntStartDetect() {
        try {
            Log.i("DCTOOL", "ntStart() queue size ("+dctoolparamsList.size()+
                    "), current thread=" + Thread.currentThread().getId());
            if (SDKloadedSuccessed) {
                Log.i("DCTOOL", "ntStart() after so loaded, current thread="+ Thread.currentThread().getId());
                synchronized (dctoolparamsList) {
                    // Removing entry i on each step leaves indices below i unchanged, so counting
                    // down visits every entry exactly once.
                    for (int i = dctoolparamsList.size()-1; i >= 0; i--) {
                        ntStartQueue(i);
                    }
                }
            }
        }catch (Exception e){
        }
    }

    /**
     * Replays one snapshot: every field is pushed to native code in a fixed order, then the native
     * action for its type runs, and only afterwards the entry is removed. A type outside 0 to 3 is
     * removed without any action. An exception from native code skips the removal and ends the
     * drain, leaving that entry for the next one.
     */
    private static void ntStartQueue(int i) {
        if (SDKloadedSuccessed && i < dctoolparamsList.size()) {
            // This local hides the static shared object; every call below reads from the queued
            // snapshot.
            unisdkdctoolparams dctoolparams = dctoolparamsList.get(i);
            ntSetCommonParams(dctoolparams);
            ntSetProductParams(dctoolparams);
            ntSetUserParams(dctoolparams);
            ntSetSceneParams(dctoolparams);
            ntSetServerParams(dctoolparams);
            if (dctoolparams.getType() == 0) {
                ntStartwithNative();
            }

            if (1 == dctoolparams.getType()) {
                ntManualHeadwithNative();
            }
            if (2 == dctoolparams.getType()) {
                ntManualPingwithNative();
            }
            if (3 == dctoolparams.getType()) {
                ntManualTracewithNative();
            }

            dctoolparamsList.remove(i);
        }
    }

    /**
     * Sends log, https, SA URL and the three manual URLs before the product, user, scene and
     * server groups.
     */
    private static void ntSetCommonParams(unisdkdctoolparams dctoolparams) {
        ntSetLogOpenwithNative(dctoolparams.isLogopen());
        ntSetUseHttpswithNative(dctoolparams.isUsehttps());
        ntSetSaURLwithNative(dctoolparams.getSaurl());
        ntSetManualURL1withNative(dctoolparams.getCustomize_host1());
        ntSetManualURL2withNative(dctoolparams.getCustomize_host2());
        ntSetManualURL3withNative(dctoolparams.getCustomize_host3());
    }

    private static void ntSetProductParams(unisdkdctoolparams dctoolparams) {
        ntSetGroupIdwithNative(dctoolparams.getGroupid());
        ntSetRegionURLwithNative(dctoolparams.getRegionurl());
        ntSetUploadURLwithNative(dctoolparams.getUploadurl());
        ntSetRegionwithNative(dctoolparams.getRegion());
        ntSetProductwithNative(dctoolparams.getProduct());
        ntSetOswithNative(dctoolparams.getOs());
        ntSetOsVersionwithNative(dctoolparams.getOsversion());
        ntSetMobileTypewithNative(dctoolparams.getMobiletype());
        ntSetNetworkTypewithNative(dctoolparams.getNetworktype());
        ntSetStartTypewithNative(dctoolparams.getStarttype());

    }

    private static void ntSetUserParams(unisdkdctoolparams dctoolparams) {
        ntSetUserNamewithNative(dctoolparams.getUsername());
        ntSetUserIdwithNative(dctoolparams.getUserid());
        ntSetDeviceIdwithNative(dctoolparams.getDeviceid());
        ntSetChannelNamewithNative(dctoolparams.getChannelname());
    }

    private static void ntSetSceneParams(unisdkdctoolparams dctoolparams) {
        ntSetScenewithNative(dctoolparams.getScene());
    }

    private static void ntSetServerParams(unisdkdctoolparams dctoolparams) {
        ntSetServerNamewithNative(dctoolparams.getServername());
        ntSetServerIPwithNative(dctoolparams.getServerip());
        ntSetServerPortwithNative(dctoolparams.getServerport());
        ntSetServerListURLwithNative(dctoolparams.getServerlisturl());
        ntSetPatchURLwithNative(dctoolparams.getPatchurl());
        ntSetPatchListURLwithNative(dctoolparams.getPatchlisturl());

        // A null or empty prop map sends no props; otherwise each entry goes through
        // ntSetPropwithNative, with keys and values cast to String.
        if(dctoolparams.getProp() != null && dctoolparams.getProp().size() >0) {
            Iterator iterator = dctoolparams.getProp().entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry entry = (Map.Entry) iterator.next();
                ntSetPropwithNative((String) entry.getKey(), (String) entry.getValue());
            }
        }
    }



    public native static void ntManualHeadwithNative();
    /**
     * Same queuing as ntStart, with type 1 so the drain runs ntManualHeadwithNative.
     */
    public static void ntManualHead(){
        try {
            dctoolparams.setType(1);
            dctoolparamsList.add(0, (unisdkdctoolparams) dctoolparams.clone());
        }catch (Exception e){
        }

        ntStartDetect();
    }

    public native static void ntManualPingwithNative();
    /**
     * Type 2 makes the drain run ntManualPingwithNative.
     */
    public static void ntManualPing(){
        try {
            dctoolparams.setType(2);
            dctoolparamsList.add(0, (unisdkdctoolparams) dctoolparams.clone());
        }catch (Exception e){
        }

        ntStartDetect();
    }

    public native static void ntManualTracewithNative();
    /**
     * Type 3 makes the drain run ntManualTracewithNative.
     */
    public static void ntManualTrace(){
        try {
            dctoolparams.setType(3);
            dctoolparamsList.add(0, (unisdkdctoolparams) dctoolparams.clone());
        }catch (Exception e){
        }

        ntStartDetect();
    }


    public native static String ntGetPropwithNative(String name);
    /**
     * Returns "" until the library counts as loaded; props set with ntSetProp are not read here,
     * only the native value.
     */
    public static String ntGetProp(String name){
    	String value = "";
    	if (SDKloadedSuccessed)
    		value = ntGetPropwithNative(name);
    	return value;
    }
    
    public native static String ntGetSDKLogwithNative();
    /**
     * Returns "" until the library counts as loaded; after that the native log text is returned as
     * given.
     */
    public static String ntGetSDKLog(){
    	String value = "";
    	if (SDKloadedSuccessed)
    		value = ntGetSDKLogwithNative();
    	return value;
    }
}
