/*
 * Before each test, ensures one BookingServer runs for the whole test JVM and resets the app's
 * static login state. Also offers helpers that drive activities and wait on the main looper. The
 * app's requests run on background threads against the real server, so helpers loop, idling the
 * main looper, until a condition holds. post and register prepare data directly on the server
 * without the UI.
 */
package ir.evrerex.mardaninobatdehi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import bookingserver.BookingServer;
import ir.evrerex.mardaninobatdehi.Helpers.SendHttpRequest;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Starts the booking-server stand-in once and points the app's server setting at it. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    /**
     * Static, so every test class and method shares one server and its data. Tests stay apart by
     * using new mobiles and distinct dates.
     */
    static BookingServer server;
    /** What the server printed, its SMS stand-in's lines among it. */
    static final ByteArrayOutputStream printed = new ByteArrayOutputStream();
    /**
     * Counter behind newMobile. It is never reset, so numbers stay unique across every test of the
     * run.
     */
    static int mobiles;
    /**
     * Base address of the server with a trailing slash, rebuilt in each test.
     */
    String url;

    @Before
    public void pointAppAtServer() throws Exception {
        if (server == null) {
            // Every byte goes both to the real console and to printed. This wrapping happens only
            // once, so later tests do not wrap the stream again.
            PrintStream console = System.out;
            System.setOut(new PrintStream(new OutputStream() {
                public void write(int b) {
                    console.write(b);
                    printed.write(b);
                }
            }, true));
            // The port is read back through port() rather than fixed.
            server = new BookingServer(0);
        }
        url = "http://127.0.0.1:" + server.port() + "/";
        // commit writes synchronously, so the setting is in place before any activity of the test
        // reads it.
        RuntimeEnvironment.getApplication().getSharedPreferences("IP", 0).edit().putString("IpSetting", url).commit();
        // These statics outlive a test in the same JVM; clearing them keeps one test's login from
        // leaking into the next.
        SendHttpRequest.token = "";
        SendHttpRequest.username = "";
        SendHttpRequest.password = "";
        RegisterActivity.mobile = "";
    }

    /** The last verify code that the server's SMS stand-in printed for this mobile. */
    static String smsCode(String mobile) {
        // printed holds all output of the run, so the loop keeps the last match and a resent code
        // replaces the earlier one. The result is null when no code was printed.
        Matcher m = Pattern.compile("SMS to " + mobile + ": (\\d+)").matcher(printed.toString());
        String code = null;
        while (m.find())
            code = m.group(1);
        return code;
    }

    static String newMobile() {
        // Pre-increment gives 1000001 on the first call, so the first mobile is 09121000001,
        // eleven characters long; each later call adds one.
        return "0912" + (1000000 + ++mobiles);
    }

    /** Sends a call straight to the server, as the logged-in user if any: set-up data for a test. */
    String post(String call, String json) throws Exception {
        // Always a POST with output, even when json is empty; no Content-Type is set.
        HttpURLConnection c = (HttpURLConnection) new URL(url + "api/shop/" + call).openConnection();
        c.setDoOutput(true);
        // Uses the token the app itself obtained, so these calls act as the logged-in user.
        if (!SendHttpRequest.token.equals(""))
            c.setRequestProperty("Authorization", "Bearer " + SendHttpRequest.token);
        try (OutputStream out = c.getOutputStream()) {
            out.write(json.getBytes("UTF-8"));
        }
        // A status of 400 or more makes getInputStream throw, which fails the test through the
        // throws clause.
        return new String(c.getInputStream().readAllBytes(), "UTF-8");
    }

    String register(String mobile, String password) throws Exception {
        // The fixed values here, address Tehran and codes 1 and 12, are what the profile and
        // Helper tests expect back.
        return post("RegisterUser", "{fname:'Ali',lname:'Rezaei',mobile:'" + mobile + "',password:'" + password
                + "',codemeli:'1',tel:'021',address:'Tehran',codeposti:'',code_ostan:'1',code_shahr:'12'}");
    }

    /** Runs the main looper until the condition holds, while the server answers in the background. */
    static void await(BooleanSupplier condition) {
        boolean held = false;
        // The condition is tested before each idle, so one that already holds returns without
        // running the looper. There are at most 1000 rounds with a 5 ms sleep each, about five
        // seconds plus idling.
        for (int i = 0; i < 1000 && !(held = condition.getAsBoolean()); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        // Fails the test if the condition never held within those rounds.
        assertTrue(held);
    }

    static void awaitToast(String text) {
        // Only the latest toast is compared, so the expected text must be the most recent message
        // shown.
        await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    static Intent nextStarted() {
        // Takes the next started intent off Robolectric's queue, so each call consumes one; null
        // when nothing was started.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Opens the screen the app asked to start, checking that it is the expected one. */
    static <T extends Activity> T awaitOpened(Class<T> screen) {
        // A one-element array lets the lambda store the intent it consumed.
        Intent[] next = new Intent[1];
        await(() -> (next[0] = nextStarted()) != null);
        // Compares class names, so opening any other screen fails the test here.
        assertEquals(screen.getName(), next[0].getComponent().getClassName());
        // Building with the started intent hands its extras to the new screen; setup brings it to
        // the resumed state.
        return Robolectric.buildActivity(screen, next[0]).setup().get();
    }

    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    MainActivity2 loginNewUser() throws Exception {
        String mobile = newMobile();
        register(mobile, "pw");
        return login(mobile, "pw");
    }

    /** Each step fills a field (none for 0), clicks the button and expects the toast. */
    static void expectToasts(Activity a, int button, Object[][] steps) {
        for (Object[] step : steps) {
            // Zero marks a step that only clicks; the casts unbox the Integer ids held in the
            // array.
            if ((int) step[0] != 0)
                type(a, (int) step[0], (String) step[1]);
            click(a, button);
            // Asserted without waiting, so each message must come synchronously from the click.
            assertEquals(step[2], ShadowToast.getTextOfLatestToast());
        }
    }

    /** Logs in from the launcher screen, as a user would, and returns the main screen. */
    MainActivity2 login(String mobile, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.etMobile, mobile);
        type(login, R.id.etPassword, password);
        click(login, R.id.btnLogin);
        return awaitOpened(MainActivity2.class);
    }
}
