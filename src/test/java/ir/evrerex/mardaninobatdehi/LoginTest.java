/*
 * Robolectric tests of the login flow. Each test builds LoginActivity through its full lifecycle
 * and acts on its views with the base class's helpers. It then checks the next started intent, the
 * latest toast or dialog, or the saved preferences. Tests that register or log in talk to the
 * server at the inherited url. Helper.ApiIp and SendHttpRequest.token are static, so they carry
 * over between screens within one test, and the auto-login test relies on that.
 */
package ir.evrerex.mardaninobatdehi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.EditText;

import ir.evrerex.mardaninobatdehi.Helpers.Helper;
import ir.evrerex.mardaninobatdehi.Helpers.SendHttpRequest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class LoginTest extends AppTestBase {

    /** The README's start: opens the launcher screen as a phone would and says which one opened. */
    @Test
    public void launcherOpensLoginScreen() {
        Context app = RuntimeEnvironment.getApplication();
        // When the server system property is given, it is stored under IpSetting in the IP
        // preferences before setup(), so the address is already saved when the screen starts.
        // Without it, whatever is stored or the default stays, and the printed Helper.ApiIp shows
        // which.
        String server = System.getProperty("server");
        if (server != null)
            app.getSharedPreferences("IP", 0).edit().putString("IpSetting", server).commit();
        // The launch intent comes from the package manager rather than from naming the class, so
        // the assertion below tests which activity the manifest marks as the launcher.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        LoginActivity screen = (LoginActivity) Robolectric.buildActivity(LoginActivity.class, launch).setup().get();
        System.out.println("Opened " + screen.getLocalClassName() + ", server " + Helper.ApiIp);
        assertEquals(LoginActivity.class.getName(), launch.getComponent().getClassName());
        assertTrue(screen.findViewById(R.id.btnLogin).isShown());
    }

    @Test
    public void withoutNetworkDisconnectScreenRetriesLogin() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the device look offline. The login screen then finishes at
        // once and DisconnectActivity opens in its place.
        shadowOf(cm).setActiveNetworkInfo(null);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertTrue(login.isFinishing());
        DisconnectActivity disconnect = awaitOpened(DisconnectActivity.class);
        click(disconnect, R.id.btnRetry);
        // Retry must start LoginActivity again.
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void serverSettingIsSavedAndUsedAtNextStart() throws Exception {
        String mobile = newMobile();
        register(mobile, "pw");
        // The IP preferences are cleared so that the settings dialog shows its built-in default
        // rather than an address left by an earlier test.
        RuntimeEnvironment.getApplication().getSharedPreferences("IP", 0).edit().clear().commit();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(login, R.id.btnSetting);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        EditText address = (EditText) shadowOf(dialog).getView();
        assertEquals("http://192.168.1.78:9000/", address.getText().toString());
        address.setText(url);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work that the positive click posted on the main looper, so the setting is saved
        // before it is read back.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(url, Helper.LoadIpSetting(login));
        // Logging in after saving shows that the request address, Helper.ApiIp, follows the new
        // setting.
        login(mobile, "pw");
        assertEquals(url, Helper.ApiIp);
    }

    @Test
    public void loginSavesCredentialsAndLogsInByItselfNextTime() throws Exception {
        String mobile = newMobile();
        register(mobile, "secret");
        login(mobile, "secret");
        assertTrue(SendHttpRequest.token.length() > 0);
        // The token is emptied so that a non-empty token after the next start can only come from
        // the screen logging in by itself with the saved mobile and password.
        SendHttpRequest.token = "";
        // The screen is only built and started, with no typing or clicking, so it must reach
        // MainActivity2 on its own.
        Robolectric.buildActivity(LoginActivity.class).setup();
        awaitOpened(MainActivity2.class);
        assertTrue(SendHttpRequest.token.length() > 0);
    }

    @Test
    public void loginErrorsToast() throws Exception {
        String mobile = newMobile();
        register(mobile, "secret");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The checks run in a fixed order: empty mobile, then empty password, then a wrong
        // password. The first two toasts say the mobile number was not entered and the password
        // was not entered, and they need no server, so they are read at once.
        click(login, R.id.btnLogin);
        assertEquals("شماره تلفن همراه وارد نشده", ShadowToast.getTextOfLatestToast());
        type(login, R.id.etMobile, mobile);
        click(login, R.id.btnLogin);
        assertEquals("کلمه عبور وارد نشده", ShadowToast.getTextOfLatestToast());
        type(login, R.id.etPassword, "wrong");
        click(login, R.id.btnLogin);
        // The wrong password goes to the server, so the toast saying the username or password is
        // wrong is awaited rather than read at once.
        awaitToast("نام کاربری یا کلمه عبور اشتباه است");
        assertNull(nextStarted());
        // A failed login starts no screen and stores no password: the default empty string comes
        // back for pass.
        assertEquals("", PreferenceManager.getDefaultSharedPreferences(login).getString("pass", ""));
    }

    @Test
    public void testScreenOpensItsLayout() {
        testActivity screen = Robolectric.buildActivity(testActivity.class).setup().get();
        // Exactly one child under the content frame shows that the screen set its layout.
        assertEquals(1, ((android.view.ViewGroup) screen.findViewById(android.R.id.content)).getChildCount());
    }
}
