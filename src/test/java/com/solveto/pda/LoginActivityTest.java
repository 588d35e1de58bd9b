/*
 * Drives the login screen against the test server. The button is enabled only once both account
 * and password are filled, and a login is sent only with the agreement box ticked. A successful
 * login stores the user in the "user" preferences, opens MainActivity and finishes the screen.
 * Other tests cover the server's refusal, an unreachable server, the agreement link, and the
 * double back press that closes the screen.
 */
package com.solveto.pda;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LoginActivityTest extends AppTestBase {

    /**
     * Builds the screen and sets both fields and the agreement box, without pressing login.
     */
    private LoginActivity fillIn(String account, String password, boolean agreed) {
        LoginActivity activity = start(LoginActivity.class);
        type(activity, R.id.et_user, account);
        type(activity, R.id.et_password, password);
        ((CheckBox) activity.findViewById(R.id.cb)).setChecked(agreed);
        return activity;
    }

    @Test
    public void logsInAndOpensTheMenuWithTheUserStored() throws Exception {
        final LoginActivity activity = start(LoginActivity.class);
        Button login = activity.findViewById(R.id.btn_login);
        type(activity, R.id.et_user, "admin");
        // The button stays disabled while only the account is filled.
        assertFalse(login.isEnabled());
        type(activity, R.id.et_password, "123456");
        assertTrue(login.isEnabled());
        ((CheckBox) activity.findViewById(R.id.cb)).setChecked(true);
        login.performClick();

        final SharedPreferences user = activity.getSharedPreferences("user", Context.MODE_PRIVATE);
        // The stored user id shows that the server's answer has been handled, so it is polled
        // while the main looper idles.
        waitFor(() -> user.getInt("user_id", 0) == 1);
        assertEquals("[2,3,4,5,6,7]", user.getString("usertype", null));
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aRefusedOrUnsentLoginSaysWhyAndStays() throws Exception {
        LoginActivity activity = fillIn("admin", "wrong", true);
        click(activity, R.id.btn_login);
        // The refusal text comes from the server. The second attempt, made after the server is
        // stopped, shows the network error string instead.
        waitForToast("账号或密码错误");
        server.stop();
        click(activity, R.id.btn_login);
        waitForToast(activity.getString(R.string.network_error));
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void nothingIsSentUntilTheAgreementIsTicked() throws Exception {
        LoginActivity activity = fillIn("admin", "123456", false);
        click(activity, R.id.btn_login);
        assertEquals("请同意注册协议", ShadowToast.getTextOfLatestToast());
        // The toast appears at once with nothing sent. The short sleep gives any stray request
        // time to be answered before checking that no screen was started.
        Thread.sleep(300);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void theAgreementLinkOpensTheAgreement() {
        LoginActivity activity = start(LoginActivity.class);
        TextView line = activity.findViewById(R.id.tv);
        ClickableSpan[] links = ((Spanned) line.getText()).getSpans(0, line.length(), ClickableSpan.class);
        // The first clickable span covers exactly the bracketed agreement title.
        assertEquals("《软件许可及服务协议》", line.getText().subSequence(
                ((Spanned) line.getText()).getSpanStart(links[0]), ((Spanned) line.getText()).getSpanEnd(links[0])).toString());
        links[0].onClick(line);

        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(PrivacyActivity.class.getName(), intent.getComponent().getClassName());
        // The privacy screen is built from the started intent, to check that it shows the title
        // and that its back control finishes it.
        PrivacyActivity privacy = org.robolectric.Robolectric.buildActivity(PrivacyActivity.class, intent).setup().get();
        assertTrue(shown(privacy).contains(activity.getString(R.string.privacy_title)));
        click(privacy, R.id.privacy_back);
        assertTrue(privacy.isFinishing());
    }

    @Test
    public void backTwiceWithinThreeSecondsCloses() {
        LoginActivity activity = start(LoginActivity.class);
        // Between the presses the screen shows the press-again toast and stays open; the second
        // press finishes it.
        backTwice(activity, () -> {
            assertEquals("再按一次返回键退出", ShadowToast.getTextOfLatestToast());
            assertFalse(activity.isFinishing());
        });
        assertTrue(activity.isFinishing());
    }
}
