/*
 * Tests password recovery against the test API server. ForgotPasswordActivity asks the server for
 * a reset link. That link, opened as a VIEW intent in ChangePasswordActivity, sets a new password
 * that then works on the login screen. A link with a token the server never issued shows an error.
 * setUp registers a fresh account with the password secret1 and logs out, so every test starts
 * with an existing, signed-out account at mEmail. Host.apiServer.resetLink returns the link the
 * server produced for an address, and is null until one exists.
 */
package gr.evbetro.greeksdoeatbetter.account;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import gr.evbetro.greeksdoeatbetter.AppData;
import gr.evbetro.greeksdoeatbetter.Host;
import gr.evbetro.greeksdoeatbetter.R;
import gr.evbetro.greeksdoeatbetter.UserProfile;
import gr.evbetro.greeksdoeatbetter.activities.ChangePasswordActivity;
import gr.evbetro.greeksdoeatbetter.activities.ForgotPasswordActivity;
import gr.evbetro.greeksdoeatbetter.activities.LoginActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class PasswordTest {

    /**
     * Address of the account created in setUp; the nanoTime suffix makes it unique for each test.
     */
    private String mEmail;

    @Before
    public void setUp() throws Exception {
        Host.startServers();
        mEmail = "password-" + System.nanoTime() + "@example.com";
        Host.registerAndSignIn(mEmail, "secret1");
        UserProfile.getInstance().logout();
    }

    @Test
    public void forgotPasswordSendsTheResetMail() {
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        Screens.click(login, R.id.btn_login_forgot_password);
        // The forgot-password button starts its screen with a plain start, so Host.launchStarted
        // is used rather than a result-returning launch.
        Activity forgot = Host.launchStarted(login);
        assertTrue(forgot instanceof ForgotPasswordActivity);

        Screens.type(forgot, R.id.et_forgot_password_email, "not-an-email");
        // A malformed address keeps the send button disabled.
        assertFalse(forgot.findViewById(R.id.btn_forgot_password).isEnabled());

        Screens.type(forgot, R.id.et_forgot_password_email, mEmail);
        Screens.click(forgot, R.id.btn_forgot_password);
        // The success dialog text is read from the app's own resources, so the check follows the
        // string resource.
        AppData.awaitDialog(forgot.getString(R.string.dlg_message_reset_password_instructions));
        // The server has recorded a reset link for this address.
        assertNotNull(Host.apiServer.resetLink(mEmail));
    }

    @Test
    public void theMailedLinkSetsANewPasswordThatLogsIn() {
        Activity forgot = Robolectric.buildActivity(ForgotPasswordActivity.class).setup().get();
        Screens.type(forgot, R.id.et_forgot_password_email, mEmail);
        Screens.click(forgot, R.id.btn_forgot_password);
        // This test waits for the link itself, up to 20 seconds, rather than for the dialog,
        // because the next step needs the link.
        assertTrue(Host.runUntil(() -> Host.apiServer.resetLink(mEmail) != null, 20000));

        // The link is opened the way a mail client would open it: an ACTION_VIEW intent whose data
        // is the URL, with the token and e-mail carried as the query parameters confToken and
        // email.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse(Host.apiServer.resetLink(mEmail)));
        Activity change = Robolectric.buildActivity(ChangePasswordActivity.class, link).setup().get();
        Screens.type(change, R.id.et_change_password, "newsecret");
        Screens.type(change, R.id.et_change_reenter_password, "newsecret");
        // On the change-password screen, the confirm button uses the id btn_login.
        Screens.click(change, R.id.btn_login);
        AppData.awaitDialog(change.getString(R.string.dlg_change_password_success));

        // A fresh login screen with no caller; success is judged by the screen finishing and by
        // the profile state.
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        Screens.type(login, R.id.et_login_username, mEmail);
        Screens.type(login, R.id.et_login_password, "newsecret");
        Screens.click(login, R.id.btn_login);
        assertTrue(Host.runUntil(login::isFinishing, 20000));
        assertTrue(UserProfile.getInstance().isLoggedIn());
        assertEquals(mEmail, UserProfile.getInstance().getEmail());
    }

    @Test
    public void aLinkWithAStaleTokenShowsTheErrorWithoutTheProgress() {
        // The token "old" was never issued by the server, so the change request must be refused.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse(Host.apiServer.baseUrl() + "change_password?confToken=old&email=" + mEmail));
        Activity change = Robolectric.buildActivity(ChangePasswordActivity.class, link).setup().get();
        Screens.type(change, R.id.et_change_password, "newsecret");
        Screens.type(change, R.id.et_change_reenter_password, "newsecret");
        Screens.click(change, R.id.btn_login);
        // Waits only until some dialog message shows, up to AppData.WAIT.
        assertTrue(Host.runUntil(() -> AppData.dialogMessage() != null, AppData.WAIT));
        // After the failure, the progress layout is hidden again and the screen stays open for
        // another try.
        assertEquals(View.GONE, change.findViewById(R.id.lt_progress_login).getVisibility());
        assertFalse(change.isFinishing());
    }
}
