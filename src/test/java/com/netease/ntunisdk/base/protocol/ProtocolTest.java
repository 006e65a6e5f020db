/*
 * Tests the user-agreement dialog that ProtocolManager and ProtocolDialog show over the launched
 * game activity. start clears the static language and the record of killed processes before
 * launching, and it collects codes from the SDK's protocol-finish listener into finished. The
 * tests expect 1 for accept, 2 for reject and 0 for confirm. reset clears the static language
 * again so that it cannot carry over into the next test.
 */
package com.netease.ntunisdk.base.protocol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.os.Process;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.game.Game;
import com.netease.ntunisdk.base.SdkMgr;
import com.netease.ntunisdk.base.protocol.data.ProtocolGlobalManager;
import com.netease.ntunisdk.base.protocol.view.ProtocolDialog;
import com.netease.tx.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowProcess;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ProtocolTest {
    private Activity activity;
    private final List<Integer> finished = new ArrayList<Integer>();

    @Before
    public void start() {
        ProtocolGlobalManager.sLanguage = null;
        ShadowProcess.clearKilledProcesses();
        activity = Game.launch().get();
        SdkMgr.getInst().setProtocolFinishListener(code -> finished.add(code));
    }

    @After
    public void reset() {
        ProtocolGlobalManager.sLanguage = null;
    }

    /**
     * Idles the main looper so any pending show runs, then requires the latest dialog to be
     * showing.
     */
    private static Dialog shown() {
        ShadowLooper.idleMainLooper();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    private static View view(Dialog dialog, int id) {
        return dialog.findViewById(id);
    }

    @Test
    public void acceptIsKeptForTheUid() {
        // showProtocol returns true when it shows the dialog; USER_COMPACT_OPEN is "1" while the
        // dialog is open and "0" after it closes.
        assertTrue(ProtocolManager.showProtocol(activity, "u1"));
        Dialog dialog = shown();
        assertEquals("1", SdkMgr.getInst().getPropStr("USER_COMPACT_OPEN"));
        assertEquals("用户协议", ((TextView) view(dialog, R.id.unisdk_protocol_title_tv)).getText().toString());
        // The two-button layout hides the confirm row and shows the reject row.
        assertEquals(View.GONE, view(dialog, R.id.unisdk_protocol_confirm_ll).getVisibility());
        assertEquals(View.VISIBLE, view(dialog, R.id.unisdk_protocol_reject_ll).getVisibility());
        view(dialog, R.id.unisdk_protocol_accept_btn).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(dialog.isShowing());
        assertEquals("0", SdkMgr.getInst().getPropStr("USER_COMPACT_OPEN"));
        assertEquals("[1]", finished.toString());
        // Acceptance is remembered per uid: u1 gets no second dialog, u2 does.
        assertFalse(ProtocolManager.showProtocol(activity, "u1"));
        assertTrue(ProtocolManager.showProtocol(activity, "u2"));
    }

    @Test
    public void rejectEndsTheProcess() {
        ProtocolManager.showProtocol(activity, "u3");
        // Reject reports 2, kills the own process and finishes the activity; nothing is
        // remembered, so u3 is asked again.
        view(shown(), R.id.unisdk_protocol_reject_btn).performClick();
        assertEquals("[2]", finished.toString());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        assertTrue(activity.isFinishing());
        assertTrue(ProtocolManager.showProtocol(activity, "u3"));
    }

    @Test
    public void confirmWithOneButtonAndTheAgreeLine() {
        SdkMgr.getInst().setPropStr("COMPACT_SHOW_AGREE_LINE", "1");
        SdkMgr.getInst().setPropStr("COMPACT_AGREE_LINE_TEXT", "I have read it");
        Dialog before = ShadowDialog.getLatestDialog();
        // Empty text shows no dialog, so the latest dialog is unchanged.
        new ProtocolDialog(activity).show("", true);
        ShadowLooper.idleMainLooper();
        assertTrue(before == ShadowDialog.getLatestDialog());

        // One-button mode shows the confirm row instead of the accept row, with the agree line
        // taken from the props.
        new ProtocolDialog(activity).show("<p>Short text</p>", true);
        Dialog dialog = shown();
        assertEquals(View.VISIBLE, view(dialog, R.id.unisdk_protocol_confirm_ll).getVisibility());
        assertEquals(View.GONE, view(dialog, R.id.unisdk_protocol_accept_ll).getVisibility());
        TextView agree = (TextView) view(dialog, R.id.protocol_agree_tv);
        assertEquals(View.VISIBLE, agree.getVisibility());
        assertEquals("I have read it", agree.getText().toString());
        // Short text fits one page, so the counter reads 1/1 and the right arrow is invisible but
        // still takes up space.
        assertEquals("1/1", ((TextView) view(dialog, R.id.unisdk_protocol_page_tv)).getText().toString());
        assertEquals(View.INVISIBLE, view(dialog, R.id.unisdk_protocol_right_btn).getVisibility());
        view(dialog, R.id.unisdk_protocol_confirm_btn).performClick();
        assertEquals("[0]", finished.toString());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void longTextIsPaged() {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < 120; ++i) {
            text.append("<p>Clause ").append(i).append(": the player keeps to the rules of the game.</p>");
        }
        text.append("<p> </p><br/><br/>");
        ProtocolDialog protocol = new ProtocolDialog(activity, "u4");
        protocol.show(text.toString(), false);
        Dialog dialog = shown();
        TextView page = (TextView) view(dialog, R.id.unisdk_protocol_page_tv);
        String[] counter = page.getText().toString().split("/");
        assertEquals("1", counter[0]);
        int total = Integer.parseInt(counter[1]);
        // 120 clauses need more than two pages; the counter is parsed as "page/total".
        assertTrue(total > 2);
        assertEquals(View.INVISIBLE, view(dialog, R.id.unisdk_protocol_left_btn).getVisibility());

        view(dialog, R.id.unisdk_protocol_right_btn).performClick();
        assertEquals("2/" + total, page.getText().toString());
        assertEquals(View.VISIBLE, view(dialog, R.id.unisdk_protocol_left_btn).getVisibility());
        view(dialog, R.id.unisdk_protocol_left_btn).performClick();
        assertEquals("1/" + total, page.getText().toString());
        assertEquals(View.INVISIBLE, view(dialog, R.id.unisdk_protocol_left_btn).getVisibility());
        // Calling nextPage past the end leaves the counter at the last page.
        for (int i = 1; i < total + 3; ++i) {
            protocol.nextPage();
        }
        assertEquals(total + "/" + total, page.getText().toString());
        assertEquals(View.INVISIBLE, view(dialog, R.id.unisdk_protocol_right_btn).getVisibility());
        protocol.prePage();
        // Stepping back from the last page shows the right arrow again.
        assertEquals(View.VISIBLE, view(dialog, R.id.unisdk_protocol_right_btn).getVisibility());
    }

    @Test
    public void languageGivesTitleButtonsLogoAndText() {
        // The language "en" selects English title and buttons, and a logo drawable named with the
        // _en suffix, checked by resource id.
        ProtocolGlobalManager.sLanguage = "en";
        ProtocolManager.showProtocol(activity, "u5");
        Dialog dialog = shown();
        assertEquals("User Agreement", ((TextView) view(dialog, R.id.unisdk_protocol_title_tv)).getText().toString());
        assertEquals("Accept", ((Button) view(dialog, R.id.unisdk_protocol_accept_btn)).getText().toString());
        assertEquals("Decline", ((Button) view(dialog, R.id.unisdk_protocol_reject_btn)).getText().toString());
        int logo = activity.getResources().getIdentifier("unisdk_protocol_logo_en", "drawable", activity.getPackageName());
        assertEquals(logo, org.robolectric.Shadows.shadowOf(((ImageView) view(dialog, R.id.unisdk_protocol_logo_iv)).getDrawable()).getCreatedFromResId());
    }
}
