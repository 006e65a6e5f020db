/*
 * Shows HTML protocol text in a non-cancelable dialog and pages it by hand with StaticLayout. show
 * resets the paging state, parses the HTML, inflates the view and sizes the window. The content
 * view's first pre-draw measures it and lays out the whole text once to work out the lines per
 * page and the page count, then builds page one. Later pages are built lazily as the user moves
 * forward and are cached in mPageList, so moving back reuses them. Each button reports a result
 * code to the SDK and dismisses the dialog.
 */
package com.netease.ntunisdk.base.protocol.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Paint;
import android.text.Html;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.netease.ntunisdk.base.SdkBase;
import com.netease.ntunisdk.base.SdkMgr;
import com.netease.ntunisdk.base.UniSdkUtils;
import com.netease.ntunisdk.base.protocol.ProtocolManager;
import com.netease.ntunisdk.base.protocol.data.GlobalInfo;
import com.netease.ntunisdk.base.protocol.data.ProtocolProvider;

import java.util.ArrayList;

/**
 * @Description 协议弹窗
 */
public class ProtocolDialog implements View.OnClickListener {
    private final static String TAG = "UniSDK-protocol-dialog";

    private Activity mActivity;
    // ui
    private Dialog mDialog;
    private WindowManager.LayoutParams mDialogLayoutParams;
    private ProtocolContentView mContentTextView;
    private TextView mPageTextView;
    private ImageView mLeftPageBtn, mRightPageBtn;
    /**
     * Measured on the first pre-draw and used as the bounds of every StaticLayout built here.
     */
    private int mTextViewWidth, mTextViewHeight; //TextView的宽高 分页用
    private TextPaint mTextPaint;
    // 分页数据
    private int pageLine = 0;//每页的行数
    private CharSequence mContentText;
    private int mContentTextLength; //mContentText总长度
    private boolean mInitPageFlag = false; //是否已经初始化分页完毕
    private int mTotalPage; //总页数
    private int mCurPage; //当前页数
    /**
     * Character offset where the next page to build begins. It only moves forward as pages are
     * built.
     */
    private int mShowedLastCharPos;//记录加载显示分页进度 或者说加载每页文本的起点
    /**
     * Page layouts indexed by page number minus one. Pages are appended strictly in order, so page
     * n exists only after pages 1 to n-1.
     */
    private ArrayList<StaticLayout> mPageList;
    /**
     * Layout of the whole text, built once per show and used only to map line numbers to character
     * offsets.
     */
    private StaticLayout unShowWholeLayout;
    private GlobalInfo mGlobalInfo; // Global 信息，文字标题和按钮，以及logo图片
    private boolean mHasNextPage; //是否还有next page
    /**
     * In dp, multiplied by the screen density when the paint is set up.
     */
    private static final int TEXT_PAINT_SIZE = 14;
    private String mUid;

    public ProtocolDialog(Activity act) {
        this(act, "");
    }

    public ProtocolDialog(Activity act, String uid) {
        this.mActivity = act;
        this.mUid = uid;
    }

    /**
     * 生成下一页文本，整体排版与总页数只在首次计算
     */
    private StaticLayout crateTextPage() {
        // A total of 0 means "not yet computed". show resets it, so the whole-text layout is
        // rebuilt only on the first page of each show.
        if (mTotalPage == 0) {
            unShowWholeLayout = new StaticLayout(mContentText, mTextPaint,
                    mTextViewWidth, Layout.Alignment.ALIGN_NORMAL, 1.0F, 0.0F, true);

            pageLine = unShowWholeLayout.getLineForVertical(mTextViewHeight);
            //每页少算一行，留出余量
            if (pageLine > 1) {
                --pageLine;
            }
            // Ceiling division: 45 lines at 19 per page gives 2, and the remainder of 7 bumps it
            // to 3.
            mTotalPage = unShowWholeLayout.getLineCount() / pageLine; //总页数计算
            
            if (unShowWholeLayout.getLineCount() % pageLine != 0) {
                ++mTotalPage;
            }
            
            //防止空行导致多余一页
            int sub = unShowWholeLayout.getLineEnd((mTotalPage - 1) * pageLine);// 最后一页起点
            if (sub >= mContentTextLength) {
                --mTotalPage;
            } else {
                String lastPageStr = mContentText.subSequence(sub, mContentTextLength).toString()
                        .replace("\n", "").trim();
                if (TextUtils.isEmpty(lastPageStr)) {
                    --mTotalPage;
                }
            }
        }

        int nextPoint = -1;
        try {
            // A page's text ends at the end of line mCurPage*pageLine of the whole layout. If
            // getLineEnd throws, -1 is kept.
            nextPoint = unShowWholeLayout.getLineEnd(mCurPage * pageLine);
        } catch (Exception e) {}
        // The -1 case, an overshoot, and the page equal to the computed total all run to the text
        // end, so the last page never cuts off text.
        if (nextPoint == -1 || nextPoint > mContentTextLength || mCurPage == mTotalPage) {
            nextPoint = mContentTextLength;
        }

        CharSequence text = mContentText.subSequence(mShowedLastCharPos, nextPoint);

        StaticLayout textLayout = new StaticLayout(text, mTextPaint, mTextViewWidth, Layout.Alignment.ALIGN_NORMAL, 1.0F, 0.0F, true);
        mPageList.add(textLayout);

        // Advancing the cursor here is what hasNextPage checks against.
        mShowedLastCharPos = nextPoint;

        return textLayout;
    }

    private int getResId(String name, String defType) {
        return mActivity.getResources().getIdentifier(name, defType, mActivity.getPackageName());
    }


    /**
     * 判断是否还有next page
     */
    private boolean hasNextPage() {

        boolean hasNextPage = true;
        // Once the cursor reaches the end, the total is set to the current page. The counter and
        // nextPage then treat this page as the last one.
        if (mShowedLastCharPos >= mContentTextLength) {
            UniSdkUtils.i(TAG, "mShowedLastCharPos =" + mShowedLastCharPos);
            hasNextPage = false;
            mTotalPage = mCurPage;
        } else {
            // 防止mContentText最后一页出现空行或空格等无效字符而导致分页问题
            CharSequence unShowWholeText = mContentText.subSequence(mShowedLastCharPos, mContentTextLength).toString().trim();
            if (TextUtils.isEmpty(unShowWholeText)) {
                UniSdkUtils.i(TAG, "unShowWholeText is empty");
                hasNextPage = false;
                mTotalPage = mCurPage;
            }
        }
        return hasNextPage;
    }

    /**
     * 初始化dialog view
     */
    @SuppressLint("InflateParams")
    private void initDialogView(boolean singleButton) {
        RelativeLayout rootLl = (RelativeLayout) LayoutInflater.from(mActivity).inflate(getResId("unisdk_protocol_view", "layout"), null);
        // Without global info, the layout's own logo, title and button texts stay.
        if (mGlobalInfo != null) {
            initGlobalView(rootLl);
        }
        // 新增一行提醒文字
        if ("1".equals(SdkMgr.getInst().getPropStr("COMPACT_SHOW_AGREE_LINE"))) {
            String tip = SdkMgr.getInst().getPropStr("COMPACT_AGREE_LINE_TEXT");
            if (!TextUtils.isEmpty(tip)) {
                TextView agreeTv = rootLl.findViewById(getResId("protocol_agree_tv", "id"));
                if (agreeTv != null) {
                    agreeTv.setVisibility(View.VISIBLE);
                    agreeTv.setText(tip);
                }
            }
        }

        // init text
        mContentTextView = rootLl.findViewById(getResId("unisdk_protocol_tv", "id"));
        mContentTextView.setDialog(this);
        // Measured sizes exist only once layout has happened, so paging waits for the first
        // pre-draw. The listener stays registered and returns true so drawing goes on, while
        // mInitPageFlag limits the setup to once per show.
        mContentTextView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

            @Override
            public boolean onPreDraw() {
                initTextPage();
                return true;
            }
        });

        // 页面切换
        mPageTextView = rootLl.findViewById(getResId("unisdk_protocol_page_tv", "id"));

        // pre-page
        mLeftPageBtn = rootLl.findViewById(getResId("unisdk_protocol_left_btn", "id"));
        mLeftPageBtn.setOnClickListener(this);

        // next-page
        mRightPageBtn = rootLl.findViewById(getResId("unisdk_protocol_right_btn", "id"));
        mRightPageBtn.setOnClickListener(this);

        // confirm
        if (singleButton) {
            // One button, confirm, or the accept and reject pair. These map to result codes 0, 1
            // and 2 in onClick.
            rootLl.findViewById(getResId("unisdk_protocol_confirm_ll", "id")).setVisibility(View.VISIBLE);
            rootLl.findViewById(getResId("unisdk_protocol_accept_ll", "id")).setVisibility(View.GONE);
            rootLl.findViewById(getResId("unisdk_protocol_reject_ll", "id")).setVisibility(View.GONE);

            Button mConfirmBtn = rootLl.findViewById(getResId("unisdk_protocol_confirm_btn", "id"));
            mConfirmBtn.setVisibility(View.VISIBLE);
            mConfirmBtn.setOnClickListener(this);
        }
        // accept reject
        else {
            rootLl.findViewById(getResId("unisdk_protocol_confirm_ll", "id")).setVisibility(View.GONE);
            rootLl.findViewById(getResId("unisdk_protocol_accept_ll", "id")).setVisibility(View.VISIBLE);
            rootLl.findViewById(getResId("unisdk_protocol_reject_ll", "id")).setVisibility(View.VISIBLE);

            Button accept = rootLl.findViewById(getResId("unisdk_protocol_accept_btn", "id"));
            Button reject = rootLl.findViewById(getResId("unisdk_protocol_reject_btn", "id"));
            accept.setVisibility(View.VISIBLE);
            accept.setOnClickListener(this);
            reject.setVisibility(View.VISIBLE);
            reject.setOnClickListener(this);
        }

        mDialog = new Dialog(mActivity, getResId("unisdk_protocol_dialog", "style"));
        mDialog.setContentView(rootLl);
        // Back and outside touches do not close it, so only a button click ends the dialog.
        mDialog.setCancelable(false);
    }

    private void initGlobalView(RelativeLayout rootLl) {

        if (mGlobalInfo.mLogoResId != 0) {
            ((ImageView) rootLl.findViewById(getResId("unisdk_protocol_logo_iv", "id"))).setImageResource(mGlobalInfo.mLogoResId);
        }

        if (!TextUtils.isEmpty(mGlobalInfo.title)) {
            ((TextView) rootLl.findViewById(getResId("unisdk_protocol_title_tv", "id"))).setText(mGlobalInfo.title);
        }

        if (!TextUtils.isEmpty(mGlobalInfo.confirm)) {
            ((Button) rootLl.findViewById(getResId("unisdk_protocol_confirm_btn", "id"))).setText(mGlobalInfo.confirm);
        }

        if (!TextUtils.isEmpty(mGlobalInfo.accept)) {
            ((Button) rootLl.findViewById(getResId("unisdk_protocol_accept_btn", "id"))).setText(mGlobalInfo.accept);
        }

        if (!TextUtils.isEmpty(mGlobalInfo.reject)) {
            ((Button) rootLl.findViewById(getResId("unisdk_protocol_reject_btn", "id"))).setText(mGlobalInfo.reject);
        }
    }

    private void initTextPage() {
        if (!mInitPageFlag) {
            mInitPageFlag = true;
            // The pages use this anti-aliased 14dp paint, not the TextView's own paint, so the
            // measured lines match what setLayout draws.
            mTextPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
            mTextPaint.density = mActivity.getResources().getDisplayMetrics().density;
            mTextPaint.setTextSize(TEXT_PAINT_SIZE * mTextPaint.density);
            mTextViewWidth = mContentTextView.getMeasuredWidth();
            mTextViewHeight = mContentTextView.getMeasuredHeight();

            UniSdkUtils.i(TAG, String.format("mTextViewWidth = %d,mTextViewHeight = %d", mTextViewWidth, mTextViewHeight));

            mPageList = new ArrayList<>();

            // Page one must be built before hasNextPage runs, because that check relies on the
            // advanced cursor.
            mContentTextView.setLayout(crateTextPage());//初始化第一页文本内容

            mLeftPageBtn.setVisibility(View.INVISIBLE); //第一页隐藏pre-btn
            mHasNextPage = hasNextPage(); //是否有next page
            updatePageText();

            // hide right
            if (!mHasNextPage) {
                mRightPageBtn.setVisibility(View.INVISIBLE);
            }
        }
    }

    private void setDialogWindowAttributes() {
        Window window = mDialog.getWindow();
        mDialogLayoutParams = window.getAttributes();

        Display display = mActivity.getWindowManager().getDefaultDisplay();
        int screenWidth = display.getWidth();
        int screenHeight = display.getHeight();

        UniSdkUtils.i(TAG, String.format("screenWidth = %d,screenHeight = %d", screenWidth, screenHeight));

        // 横屏
        if (screenWidth >= screenHeight) {
            //根据不同分辨率界面的展示适配缩放
            mDialogLayoutParams.width = (int) (screenWidth * 0.6);
            mDialogLayoutParams.height = (int) (screenHeight * 0.85);
        } else {
            mDialogLayoutParams.width = (int) (screenWidth * 0.85);
            mDialogLayoutParams.height = (int) (screenHeight * 0.6);
        }

        // The params are kept so resume can reapply the same size.
        window.setAttributes(mDialogLayoutParams);
    }

    private void updatePageText() {
        // For example "1/3". The total can shrink later when hasNextPage finds the text has run
        // out.
        mPageTextView.setText(mCurPage + "/" + mTotalPage);
    }

    public boolean isShowing() {
        return ((this.mDialog != null) && (this.mDialog.isShowing()));
    }

    public void nextPage() {
        // The arrow's visibility acts as the guard, so a call while it is hidden does nothing.
        if (this.mRightPageBtn.getVisibility() == View.VISIBLE) {
            mCurPage++;

            updatePageText();

            // 读取layout
            StaticLayout layout = null;
            try {
                // A page already visited comes from the cache. The first visit past the cache
                // throws, and crateTextPage builds the page. Because pages are built in order, it
                // lands at index mCurPage-1.
                layout = (StaticLayout) this.mPageList.get(mCurPage - 1);
            } catch (IndexOutOfBoundsException e) {
                layout = crateTextPage();
            } catch (Exception ignored) {
            }

            if (layout != null) {
                this.mContentTextView.setLayout(layout);
            }
            //控制隐藏next-page
            if (mTotalPage > 0) {
                if (mCurPage == mTotalPage) {
                    this.mRightPageBtn.setVisibility(View.INVISIBLE);
                }
            } else {
                //判断是否确实还有next page
                mHasNextPage = hasNextPage();
                if (!mHasNextPage) {
                    this.mRightPageBtn.setVisibility(View.INVISIBLE);
                }
            }

            //显示pre-page
            if (mCurPage == 2) {
                this.mLeftPageBtn.setVisibility(View.VISIBLE);
            }

        }
    }

    @Override
    public void onClick(View v) {
        // Ids are resolved by name on each click, matching the names used when the listeners were
        // attached.
        int clickId = v.getId();
        if (getResId("unisdk_protocol_left_btn", "id") == clickId) {
            prePage();
        } else if (getResId("unisdk_protocol_right_btn", "id") == clickId) {
            nextPage();
        } else if (getResId("unisdk_protocol_confirm_btn", "id") == clickId) {
            ((SdkBase) SdkMgr.getInst()).protocolFinish(0);
            // Confirm reports 0 before closing. Dismissing also runs the listener set in show.
            mDialog.dismiss();
        } else if (getResId("unisdk_protocol_reject_btn", "id") == clickId) {
            ((SdkBase) SdkMgr.getInst()).protocolFinish(2);
            mDialog.dismiss();
            // Reject reports 2, and the dialog is dismissed before the process call.
            ProtocolManager.killProcess(mActivity); // 点了拒绝，杀进程
        } else if (getResId("unisdk_protocol_accept_btn", "id") == clickId) {
            ((SdkBase) SdkMgr.getInst()).protocolFinish(1);
            mDialog.dismiss();
            // Accept reports 1 and stores the confirmation under mUid, which is an empty string
            // when the one-argument constructor was used.
            ProtocolProvider.saveConfirmByUid(mActivity, mUid); // 点了同意，保存Uid-Confirm值
        }
    }

    public void prePage() {
        if (this.mLeftPageBtn.getVisibility() == View.VISIBLE) {
            mCurPage--;

            updatePageText();

            StaticLayout layout = null;
            try {
                // Earlier pages are always cached, since they were built going forward. The catch
                // also covers a list that was released on dismiss.
                layout = mPageList.get(mCurPage - 1);
            } catch (Exception ignored) {
            }

            // 读取layout
            if (layout != null) {
                this.mContentTextView.setLayout(layout);
            }

            // 显示隐藏pre-btn
            if (mCurPage == 1) {
                this.mLeftPageBtn.setVisibility(View.INVISIBLE);
            }
            // Stepping back from the last known page shows the next arrow again.
            if (mTotalPage > 0 && mCurPage == mTotalPage - 1) {
                this.mRightPageBtn.setVisibility(View.VISIBLE);
            }

        }
    }

    public void resume() {
        if (this.mDialog != null)
            this.mDialog.getWindow().setAttributes(this.mDialogLayoutParams);
    }

    public void seProtocolGlobalInfo(GlobalInfo globalInfo) {
        this.mGlobalInfo = globalInfo;
    }

    public void setUid(String uid) {
        mUid = uid;
    }

    /**
     * @param displayText HTML文本
     * @param singleButton true-只显示一个按钮，否则显示两个按钮
     */
    public void show(String displayText, boolean singleButton) {

        // For null or empty text, nothing is shown and no state changes.
        if (!TextUtils.isEmpty(displayText)) {

            // All paging state is reset, so one instance can be shown again with new text.
            mInitPageFlag = false; //是否已经初始化分页完毕
            pageLine = 0;//每页的行数
            mTotalPage = 0;//总页数，0表示尚未计算
            mCurPage = 1;//初始页为1
            mShowedLastCharPos = 0;
            mHasNextPage = true;

            // Offsets and lengths from here on count characters of the styled text, not of the
            // HTML source.
            mContentText = Html.fromHtml(displayText.trim());
            mContentTextLength = mContentText.length();

            initDialogView(singleButton);

            setDialogWindowAttributes();

            // dismiss listener
            mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                @Override
                public void onDismiss(DialogInterface dialog) {
                    // collapse
                    SdkMgr.getInst().setPropInt("USER_COMPACT_OPEN", 0);

                    // The cache and the whole-text layout are released here. The next show
                    // rebuilds them.
                    if (mPageList != null && !mPageList.isEmpty()) {
                        mPageList.clear();
                        mPageList = null;
                    }
                    if (unShowWholeLayout != null) {
                        unShowWholeLayout = null;
                    }
                }
            });

            // expand
            SdkMgr.getInst().setPropInt("USER_COMPACT_OPEN", 1);

            mDialog.show();
        }
    }
}
