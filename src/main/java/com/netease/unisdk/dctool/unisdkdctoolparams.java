/*
 * Holds the values of one diagnostic request: region, upload and sa addresses, device, network and
 * user details, the game's server, patch and custom hosts, flags for https and logging, the
 * results of init, sign-in and payment, and a free-form prop map. Every string starts empty rather
 * than null, and every number and flag starts at zero or false. clone copies all fields shallowly
 * and then gives the copy its own prop map. After cloning, adding or changing entries in one
 * object's map does not show in the other.
 */
package com.netease.unisdk.dctool;

import java.util.HashMap;
import java.util.Map;

/**
 * One diagnostic request's values. A clone owns its own prop map, so a queued request keeps the
 * values it had when it was queued.
 */
public class unisdkdctoolparams implements Cloneable {
    /**
     * Addresses stored as given; no format is checked, and an unset one stays empty.
     */
    private String regionurl = "";
    private String uploadurl = "";
    private String saurl = "";
    private int region;
    private String product = "";
    private String os = "";
    private String osversion = "";
    private String mobiletype = "";
    private String networktype = "";
    private String starttype = "";
    private String username = "";
    private String userid = "";
    private String deviceid = "";
    private String channelname = "";
    private boolean usehttps;
    private boolean logopen;
    private int scene;
    /**
     * These three results have setters only, so this class's API offers no way to read them back.
     */
    private boolean initresult;
    private boolean signinresult;
    private boolean payment;
    /**
     * Up to three custom hosts, kept apart and empty when unset.
     */
    private String customize_host1 = "";
    private String customize_host2 = "";
    private String customize_host3 = "";
    private String servername = "";
    private String serverip = "";
    private int serverport;
    private String serverlisturl = "";
    private String patchurl = "";
    private String patchlisturl = "";
    private String groupid = "";
    private int type;
    /**
     * The only mutable object this class holds; each instance, clones included, owns its own map.
     */
    private HashMap<String, String> prop = new HashMap<String, String>();

    public String getRegionurl() { return regionurl; }
    public void setRegionurl(String regionurl) { this.regionurl = regionurl; }
    public String getUploadurl() { return uploadurl; }
    public void setUploadurl(String uploadurl) { this.uploadurl = uploadurl; }
    public String getSaurl() { return saurl; }
    public void setSaurl(String saurl) { this.saurl = saurl; }
    public int getRegion() { return region; }
    public void setRegion(int region) { this.region = region; }
    public String getProduct() { return product; }
    public void setProduct(String product) { this.product = product; }
    public String getOs() { return os; }
    public void setOs(String os) { this.os = os; }
    public String getOsversion() { return osversion; }
    public void setOsversion(String osversion) { this.osversion = osversion; }
    public String getMobiletype() { return mobiletype; }
    public void setMobiletype(String mobiletype) { this.mobiletype = mobiletype; }
    public String getNetworktype() { return networktype; }
    public void setNetworktype(String networktype) { this.networktype = networktype; }
    public String getStarttype() { return starttype; }
    public void setStarttype(String starttype) { this.starttype = starttype; }
    public String getUsername() { return username; }
    public void setUsername(String username) { this.username = username; }
    public String getUserid() { return userid; }
    public void setUserid(String userid) { this.userid = userid; }
    public String getDeviceid() { return deviceid; }
    public void setDeviceid(String deviceid) { this.deviceid = deviceid; }
    public String getChannelname() { return channelname; }
    public void setChannelname(String channelname) { this.channelname = channelname; }
    public boolean isUsehttps() { return usehttps; }
    public void setUsehttps(boolean usehttps) { this.usehttps = usehttps; }
    public boolean isLogopen() { return logopen; }
    public void setLogopen(boolean logopen) { this.logopen = logopen; }
    public int getScene() { return scene; }
    public void setScene(int scene) { this.scene = scene; }
    public void setInitresult(boolean initresult) { this.initresult = initresult; }
    public void setSigninresult(boolean signinresult) { this.signinresult = signinresult; }
    public void setPayment(boolean payment) { this.payment = payment; }
    public String getCustomize_host1() { return customize_host1; }
    public void setCustomize_host1(String customize_host1) { this.customize_host1 = customize_host1; }
    public String getCustomize_host2() { return customize_host2; }
    public void setCustomize_host2(String customize_host2) { this.customize_host2 = customize_host2; }
    public String getCustomize_host3() { return customize_host3; }
    public void setCustomize_host3(String customize_host3) { this.customize_host3 = customize_host3; }
    public String getServername() { return servername; }
    public void setServername(String servername) { this.servername = servername; }
    public String getServerip() { return serverip; }
    public void setServerip(String serverip) { this.serverip = serverip; }
    public int getServerport() { return serverport; }
    public void setServerport(int serverport) { this.serverport = serverport; }
    public String getServerlisturl() { return serverlisturl; }
    public void setServerlisturl(String serverlisturl) { this.serverlisturl = serverlisturl; }
    public String getPatchurl() { return patchurl; }
    public void setPatchurl(String patchurl) { this.patchurl = patchurl; }
    public String getPatchlisturl() { return patchlisturl; }
    public void setPatchlisturl(String patchlisturl) { this.patchlisturl = patchlisturl; }
    public String getGroupid() { return groupid; }
    public void setGroupid(String groupid) { this.groupid = groupid; }
    public int getType() { return type; }
    public void setType(int type) { this.type = type; }

    /**
     * Returns the live map rather than a copy, so callers add request properties straight into it;
     * after clone those writes no longer reach the copy.
     */
    public Map<String, String> getProp() { return prop; }

    @Override
    @SuppressWarnings("unchecked")
    public Object clone() throws CloneNotSupportedException {
        // super.clone copies every string and primitive as is; sharing the strings is harmless
        // because they are immutable.
        unisdkdctoolparams copy = (unisdkdctoolparams) super.clone();
        // HashMap.clone copies the entries but shares the keys and values, which are immutable
        // strings, so the two maps are fully separate.
        copy.prop = (HashMap<String, String>) prop.clone();
        return copy;
    }
}
