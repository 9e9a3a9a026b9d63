/*
 * Robolectric tests that drive DialogFactory dialogs through a DialogAdapter whose four callbacks
 * each append one letter to a shared log, so the order of button and dismiss events can be checked
 * as a single string. One test checks the texts and that every button closes its dialog. The other
 * checks the unreceived-SMS dialog's width and its clickable span, and that clicking the span
 * copies the name to the clipboard and opens a confirmation dialog.
 */
package com.dorronex.xbl.dialog;

import static org.junit.Assert.*;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.ClipboardManager;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import com.dorronex.xbl.R;
import com.dorronex.xbl.util.BaseConst;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class DialogFactoryTest {
    private final Activity act = Robolectric.buildActivity(Activity.class).setup().get();
    private final StringBuilder log = new StringBuilder();

    /**
     * Each call builds a new adapter with the same parameters. prompt, promptTitle and the two
     * button labels are the values the text assertions compare against.
     */
    private DialogAdapter adapter() {
        return new DialogAdapter() {
            public void onLeftClick() { log.append("L"); }
            public void onRightClick() { log.append("R"); }
            public void onCloseClick() { log.append("C"); }
            public void onDismissDialog() { log.append("D"); }
        }.putParameter("prompt", "P").putParameter("promptTitle", "T")
                .putParameter("leftCommand", "no").putParameter("rightCommand", "yes");
    }

    private static String text(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    /**
     * Every click must also close the dialog, which is what adds the D after each button letter.
     */
    private static void click(Dialog d, int id) {
        d.findViewById(id).performClick();
        assertFalse(d.isShowing());
    }

    @Test
    public void dialogsShowTextsAndAnswerButtons() {
        DialogFactory.showVersionUpdateDialog(act, adapter());
        Dialog d = ShadowDialog.getLatestDialog();
        // The version dialog ignores promptTitle and shows the updatetips string as its title.
        assertEquals(act.getString(R.string.updatetips) + "|P|no|yes", text(d, R.id.tv_prompt_title) + "|"
                + text(d, R.id.tv_prompt_info) + "|" + text(d, R.id.tv_left_button) + "|" + text(d, R.id.tv_right_button));
        click(d, R.id.tv_left_button);
        DialogFactory.showVersionUpdateDialog(act, adapter());
        click(ShadowDialog.getLatestDialog(), R.id.tv_right_button);

        DialogFactory.showDownloadfileDialog(act, adapter());
        d = ShadowDialog.getLatestDialog();
        assertEquals("T|P", text(d, R.id.tv_prompt_title) + "|" + text(d, R.id.tv_prompt_info));
        click(d, R.id.tv_left_button);
        DialogFactory.showDownloadfileDialog(act, adapter());
        click(ShadowDialog.getLatestDialog(), R.id.view_above_button);

        // With closeEnabled set to true, view_below_button closes the prompt through onCloseClick.
        DialogFactory.showSimplePromptDialog(act, adapter().putParameter("closeEnabled", true));
        click(ShadowDialog.getLatestDialog(), R.id.view_below_button);
        DialogFactory.dismissSimplePromptDialog();
        // Traced: version left gives CD, version right RD, download left LD, download
        // view_above_button CD, and simple prompt view_below_button CD. dismissSimplePromptDialog
        // adds nothing because that dialog is already closed.
        assertEquals("CDRDLDCDCD", log.toString());
    }

    @Test
    public void unreceivedSmsCopiesAccountName() {
        // Must run first so that SCREEN_WIDTH holds the test screen's width, which the dialog uses
        // for sizing.
        BaseConst.readScreenParams(act);
        DialogFactory.showUnreceiveSmsDialog(act, adapter());
        Dialog sms = ShadowDialog.getLatestDialog();
        // the content box has a size on the screen
        assertEquals((int) (0.8f * BaseConst.SCREEN_WIDTH), sms.findViewById(R.id.rl_dialog_content).getLayoutParams().width);
        // Guards against a zero width, for which the width check above would pass trivially.
        assertTrue(BaseConst.SCREEN_WIDTH > 300);
        TextView info = sms.findViewById(R.id.tv_prompt_info);
        assertEquals("好", text(sms, R.id.tv_left_button));
        Spanned s = (Spanned) info.getText();
        // Takes the first clickable span; the assertion then checks that it covers exactly the
        // account name.
        ClickableSpan span = s.getSpans(0, s.length(), ClickableSpan.class)[0];
        assertEquals("乐乐熊", s.subSequence(s.getSpanStart(span), s.getSpanEnd(span)).toString());
        // The click closes the SMS dialog, copies the spanned text to the clipboard and shows a
        // new prompt; the lines below check these in that order.
        span.onClick(info);
        assertFalse(sms.isShowing());
        assertEquals("乐乐熊", ((ClipboardManager) act.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString());
        Dialog copied = ShadowDialog.getLatestDialog();
        assertTrue(text(copied, R.id.tv_prompt_info).startsWith("已复制"));
        click(copied, R.id.tv_left_button);
    }
}
