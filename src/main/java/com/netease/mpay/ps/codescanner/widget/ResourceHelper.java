/*
 * Resolves the code scanner's layout, view id, drawable, dimension, color, string and style
 * resources by name at runtime, and keeps each resulting int in a static field grouped by resource
 * type. init stores the application context and package name once, and getResourceId then asks
 * that context's Resources for each name. Each nested group fills all its fields the first time
 * any one of them is read. So init must run before any group is touched, and each value stays
 * fixed after that first read.
 */
package com.netease.mpay.ps.codescanner.widget;

import android.content.Context;

import com.netease.mpay.ps.codescanner.util.DebugLog;

public class ResourceHelper {

    /**
     * Package whose resources are searched; set together with appContext by the constructor, and
     * left null if init was given a null context.
     */
    private static String packageName;
    /**
     * Holds the application context rather than the one passed in, so this static field never
     * keeps an Activity alive.
     */
    private static Context appContext;
    /**
     * Only marks that init has run; its fields are never read, as all state sits in the statics.
     */
    private static ResourceHelper instance;

    /**
     * Fills the shared statics as a side effect. With a null context they stay null, and every
     * later lookup fails inside the try and yields 0.
     */
    private ResourceHelper(final Context inAppContext) {
        if (inAppContext != null) {
            appContext = inAppContext.getApplicationContext();
            packageName = inAppContext.getPackageName();
        }
    }

    public static void init(final Context appContext) {
        // The class lock makes the first call win when threads race. Later calls, even with a
        // different or non-null context, change nothing because instance is already set.
        synchronized(ResourceHelper.class) {
            if (instance == null) {
                instance = new ResourceHelper(appContext);
            }
        }
    }

    // Looks up a resource id by name at runtime; 0 if the lookup fails
    private final static int getResourceId(final String name, final String type) {
        // getIdentifier itself returns 0 when no resource has that name and type, so a 0 result
        // means either not found or a failed lookup; 0 is never a valid resource id.
        int id = 0;
        try {
            id = appContext.getResources().getIdentifier(name, type, packageName);
        } catch (Exception x) {
            DebugLog.logThrowable(x);
        }
        return id;
    }

    /**
     * These lookups run once, when the JVM initializes this class on the first access to any of
     * its fields; if that happens before init, they all stay 0 for good.
     */
    public static final class LayoutRes {
        public static int loginScancodeLayout = getResourceId("netease_mpay_ps_codescanner__login_scancode_layout", "layout");
        public static int actionbarActivity = getResourceId("netease_mpay_ps_codescanner__actionbar_activity", "layout");
        public static int loginAlertDialog = getResourceId("netease_mpay_ps_codescanner__login_alert_dialog", "layout");
        public static int loginProgressDialog = getResourceId("netease_mpay_ps_codescanner__login_progress_dialog", "layout");
    }

    public static final class IdRes {
        public static int actionbar = getResourceId("netease_mpay_ps_codescanner__actionbar", "id");
        public static int activityContent = getResourceId("netease_mpay_ps_codescanner__activity_content", "id");
        public static int actionMenu = getResourceId("netease_mpay_ps_codescanner__action_menu", "id");
        public static int actionTitle = getResourceId("netease_mpay_ps_codescanner__action_title", "id");
        public static int actionIcon = getResourceId("netease_mpay_ps_codescanner__action_icon", "id");
        public static int actionHome = getResourceId("netease_mpay_ps_codescanner__action_home", "id");
        public static int loginCodescannerRoot = getResourceId("netease_mpay_ps_codescanner__login_codescanner_root", "id");
        public static int loginCodescannerFrame = getResourceId("netease_mpay_ps_codescanner__login_codescanner_frame", "id");
        public static int loginCodescannerPreview = getResourceId("netease_mpay_ps_codescanner__login_codescanner_preview", "id");
        public static int loginCodescanStatusMsg = getResourceId("netease_mpay_ps_codescanner__login_codescan_status_msg", "id");
        /**
         * Same name as LayoutRes.loginAlertDialog but looked up with type id, so it resolves a
         * separate resource from the layout.
         */
        public static int loginAlertDialogId = getResourceId("netease_mpay_ps_codescanner__login_alert_dialog", "id");
        public static int loginText = getResourceId("netease_mpay_ps_codescanner__login_text", "id");
        public static int alertTitle = getResourceId("netease_mpay_ps_codescanner__alert_title", "id");
        public static int alertMessage = getResourceId("netease_mpay_ps_codescanner__alert_message", "id");
        public static int alertPositive = getResourceId("netease_mpay_ps_codescanner__alert_positive", "id");
        public static int alertNegative = getResourceId("netease_mpay_ps_codescanner__alert_negative", "id");
        public static int buttonDividingLine = getResourceId("netease_mpay_ps_codescanner__button_dividing_line", "id");
    }

    public static final class DrawableRes {
        public static int surfaceViewLine = getResourceId("netease_mpay_ps_codescanner__surface_view_line", "drawable");
        public static int alertDialogSingleButton = getResourceId("netease_mpay_ps_codescanner__alert_dialog_single_button", "drawable");
    }

    public static final class DimenRes {
        public static int loginScancodeErrDialogWidth = getResourceId("netease_mpay_ps_codescanner__login_scancode_err_dialog_width", "dimen");
    }

    public static final class ColorRes {
        public static int colorTransparent = getResourceId("netease_mpay_ps_codescanner__color_transparent", "color");
        public static int surfaceViewMask = getResourceId("netease_mpay_ps_codescanner__surface_view_mask", "color");
        public static int surfaceViewResult = getResourceId("netease_mpay_ps_codescanner__surface_view_result", "color");
    }

    /**
     * A 0 entry here means the string was not found, or that the group was first read before init.
     */
    public static final class StringRes {
        public static int scanErrQrcode = getResourceId("netease_mpay_ps_codescanner__scan_err_qrcode", "string");
        public static int scanErrPaymentUid = getResourceId("netease_mpay_ps_codescanner__scan_err_payment_uid", "string");
        public static int scanErrOpenCamera = getResourceId("netease_mpay_ps_codescanner__scan_err_open_camera", "string");
        public static int scanErrTimeout = getResourceId("netease_mpay_ps_codescanner__scan_err_timeout", "string");
        public static int actionbarTitle = getResourceId("netease_mpay_ps_codescanner__actionbar_title", "string");
        public static int attention = getResourceId("netease_mpay_ps_codescanner__attention", "string");
        public static int loginConfirms = getResourceId("netease_mpay_ps_codescanner__login_confirms", "string");
        public static int confirmed = getResourceId("netease_mpay_ps_codescanner__confirmed", "string");
        public static int cancel = getResourceId("netease_mpay_ps_codescanner__cancel", "string");
        public static int scanAgain = getResourceId("netease_mpay_ps_codescanner__scan_again", "string");
        public static int networkErrIllegalParam = getResourceId("netease_mpay_ps_codescanner__network_err_illegal_param", "string");
        public static int networkErrParamEncoding = getResourceId("netease_mpay_ps_codescanner__network_err_param_encoding", "string");
        public static int networkErrClientProtocol = getResourceId("netease_mpay_ps_codescanner__network_err_client_protocol", "string");
        public static int networkErrInvalidUrlAddress = getResourceId("netease_mpay_ps_codescanner__network_err_invalid_url_address", "string");
        public static int networkErrNoPerrCertificate = getResourceId("netease_mpay_ps_codescanner__network_err_no_perr_certificate", "string");
        public static int networkErrNoPerrCertificateDateError = getResourceId("netease_mpay_ps_codescanner__network_err_no_perr_certificate_date_error", "string");
        public static int networkErrServerRead = getResourceId("netease_mpay_ps_codescanner__network_err_server_read", "string");
        public static int networkErrDataParsing = getResourceId("netease_mpay_ps_codescanner__network_err_data_parsing", "string");
        public static int networkErrCmwapBadNetwork = getResourceId("netease_mpay_ps_codescanner__network_err_cmwap_bad_network", "string");
        public static int networkErrServerStatus = getResourceId("netease_mpay_ps_codescanner__network_err_server_status", "string");
        public static int networkErrRequestMethod = getResourceId("netease_mpay_ps_codescanner__network_err_request_method", "string");
        public static int networkErrFetchurlOthers = getResourceId("netease_mpay_ps_codescanner__network_err_fetchurl_others", "string");
        public static int inProgress = getResourceId("netease_mpay_ps_codescanner__in_progress", "string");
        public static int inLoginProgress = getResourceId("netease_mpay_ps_codescanner__in_login_progress", "string");
    }

    /**
     * Each group is its own class, so reading StyleRes.alertDialogStyle runs only the two lookups
     * here and none of the many in StringRes.
     */
    public static final class StyleRes {
        public static int alertDialogStyle = getResourceId("NeteaseMpayCodeScanner.AlertDialog", "style");
        public static int progressDialogStyle = getResourceId("NeteaseMpayCodeScanner.Login.ProgressDialog", "style");
    }
}
