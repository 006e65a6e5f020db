// Plain stand-in for the share SDK (com.netease.ntsharesdk), whose share targets (Yixin, Weibo,
// Weixin apps) are not here: a share with something to send succeeds (0), an empty one fails (1)
// with a message, an unknown platform fails (2); the listener hears it for that platform.
package com.netease.ntsharesdk;

public class ShareMgr {
    public static final int SHARE_SUCCESS = 0;
    public static final int SHARE_FAILED = 1;
    public static final int SHARE_NOT_SUPPORTED = 2;
    private static final ShareMgr instance = new ShareMgr();
    private OnShareEndListener listener;

    public static ShareMgr getInst() {
        return instance;
    }

    public void setShareEndListener(OnShareEndListener listener) {
        this.listener = listener;
    }

    public void share(ShareArgs args, String platform) {
        int code = SHARE_SUCCESS;
        if (!"Yixin".equals(platform) && !"Weibo".equals(platform) && !"Weixin".equals(platform)) {
            code = SHARE_NOT_SUPPORTED;
            args.setFailMsg("unknown platform " + platform);
        } else if (args.getValue("text") == null && args.getValue("img_data") == null
                && args.getValue("img_url") == null && args.getValue("url") == null) {
            code = SHARE_FAILED;
            args.setFailMsg("nothing to share");
        }
        if (listener != null) {
            listener.onShareEnd(platform, code, args);
        }
    }
}
