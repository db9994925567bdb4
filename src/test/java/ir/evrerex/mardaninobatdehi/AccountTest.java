/*
 * Drives the account screens end to end under Robolectric against the shared BookingServer:
 * registration by SMS code and form, refusals of missing, taken or wrong data, password reset and
 * change, and profile editing from the drawer. Each test uses fresh mobiles so server data never
 * clashes. It reads sent codes from the server's printed output and moves between screens with
 * awaitOpened. Checks made right after a click assert toasts raised on the device; awaitToast is
 * used where the message comes from a server answer.
 */
package ir.evrerex.mardaninobatdehi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.AsyncTask;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.design.widget.NavigationView;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import ir.evrerex.mardaninobatdehi.Helpers.SendHttpRequest;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;


public class AccountTest extends AppTestBase {

    /** From the login screen's register or forgotten-password link to the verify code screen. */
    private StartRegisterActivity startRegister(boolean forgotten) {
        // setup runs the full create, start and resume cycle, so the links' click listeners are
        // attached before the click.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(login, forgotten ? R.id.tvForgetPassword : R.id.tvRegister);
        return awaitOpened(StartRegisterActivity.class);
    }

    private VerifyCodeActivity sendCode(boolean forgotten, String mobile) {
        StartRegisterActivity start = startRegister(forgotten);
        type(start, R.id.etMobile, mobile);
        click(start, R.id.btnGetVerifyCode);
        // The verify screen opens only after the server accepts the mobile, so awaitOpened also
        // waits for that answer.
        return awaitOpened(VerifyCodeActivity.class);
    }

    private static void enterCode(VerifyCodeActivity verify, String code) {
        type(verify, R.id.etRecivedCode, code);
        click(verify, R.id.btnCheckVerifyCode);
    }

    /** Lets every request sent so far land: a Spinner reports one selection twice, so cities load twice. */
    private static void settle() {
        // First runs what the main thread has queued, such as selection callbacks that start new
        // requests.
        shadowOf(Looper.getMainLooper()).idle();
        CountDownLatch sent = new CountDownLatch(1);
        // SERIAL_EXECUTOR runs its tasks one after another in order, so this countdown runs only
        // once every background request queued before it has finished.
        AsyncTask.SERIAL_EXECUTOR.execute(sent::countDown);
        await(() -> sent.getCount() == 0);
        // A last idle delivers the onPostExecute results those requests posted to the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void choose(Spinner spinner, int position) {
        spinner.setSelection(position);
        // Waiting after the selection matters because a province choice loads its city list from
        // the server.
        settle();
    }

    /** What the server holds for the logged-in user. */
    private JSONObject profile() throws Exception {
        // Posts an empty body with the current token, so the answer is the profile of whoever
        // logged in last in this test.
        return new JSONObject(post("GetUserProfile", ""));
    }

    @Test
    public void registerWithVerifyCodeThenFormThenMainScreen() throws Exception {
        String mobile = newMobile();
        VerifyCodeActivity verify = sendCode(false, mobile);
        String code = smsCode(mobile);
        // smsCode gives the last code printed for this mobile, and the server sends five digits.
        assertEquals(5, code.length());
        enterCode(verify, "11111");
        // Two wrong codes leave the screen open; the next test shows that a third wrong code
        // closes it.
        enterCode(verify, "22222");
        assertFalse(verify.isFinishing());
        enterCode(verify, code);
        RegisterActivity form = awaitOpened(RegisterActivity.class);
        assertEquals("ثبت نام", form.getTitle());
        assertEquals(mobile, ((EditText) form.findViewById(R.id.etMobile)).getText().toString());
        Spinner provinces = form.findViewById(R.id.spinnerOstan), cities = form.findViewById(R.id.spinnerShahrestan);
        // The province list arrives from the server asynchronously; a count of three marks it as
        // loaded.
        await(() -> provinces.getAdapter() != null && provinces.getAdapter().getCount() == 3);

        // Each row types one field, clicks register and expects the toast naming the next empty
        // field, so the checks run in this order and stop at the first gap. The first row clicks
        // with the form empty.
        Object[][] steps = {{0, "", "نام وارد نشده"}, {R.id.etFname, "Sara", "نام خانوادگی وارد نشده"},
                {R.id.etLname, "Ahmadi", "کلمه عبور وارد نشده"}, {R.id.etPassword, "pw1", "کلمه عبور با تکرار آن برابر نیست"},
                {R.id.etConfirmPassword, "pw1", "تلفن وارد نشده"}, {R.id.etTell, "031", "آدرس وارد نشده"},
                {R.id.etAddress, "Kashan", "استان انتخاب نشده"}};
        expectToasts(form, R.id.btnRegister, steps);
        choose(provinces, 1);
        assertEquals("کاشان", cities.getAdapter().getItem(1));
        // With a province chosen but no city, the form stops at the city check.
        click(form, R.id.btnRegister);
        assertEquals("شهرستان انتخاب نشده", ShadowToast.getTextOfLatestToast());
        cities.setSelection(1);
        type(form, R.id.etCodeposti, "8731");
        click(form, R.id.btnRegister);
        awaitOpened(MainActivity2.class);
        // Registering also logs in, so a token is held before profile() uses it.
        assertTrue(SendHttpRequest.token.length() > 0);
        JSONObject stored = profile();
        // Position 1 in each spinner is stored as province code 2 and city code 22, so the form
        // sends the list entries' codes rather than positions.
        assertEquals(2, stored.getInt("code_ostan"));
        assertEquals(22, stored.getInt("code_shahr"));
        assertEquals("8731", stored.getString("codeposti"));
    }

    @Test
    public void registerRefusesEmptyTakenMobileAndThreeWrongCodes() throws Exception {
        StartRegisterActivity start = startRegister(false);
        // The empty-mobile check runs on the device, so its toast is read at once without
        // awaiting.
        click(start, R.id.btnGetVerifyCode);
        assertEquals("شماره تلفن همراه وارد نشده", ShadowToast.getTextOfLatestToast());
        String taken = newMobile();
        // The mobile is registered straight on the server, so the app's request meets an existing
        // user.
        register(taken, "pw");
        type(start, R.id.etMobile, taken);
        click(start, R.id.btnGetVerifyCode);
        awaitToast("این شماره همراه قبلا ثبت نام شده است");
        // null means the app started no further screen after the refusal.
        assertNull(nextStarted());

        VerifyCodeActivity verify = sendCode(false, newMobile());
        for (int i = 0; i < 3; i++)
            enterCode(verify, "00000");
        // Three wrong codes close the verify screen without opening the form.
        assertTrue(verify.isFinishing());
        assertNull(nextStarted());
    }

    @Test
    public void formRefusesMobileRegisteredMeanwhile() throws Exception {
        String mobile = newMobile();
        VerifyCodeActivity verify = sendCode(false, mobile);
        enterCode(verify, smsCode(mobile));
        RegisterActivity form = awaitOpened(RegisterActivity.class);
        Spinner provinces = form.findViewById(R.id.spinnerOstan), cities = form.findViewById(R.id.spinnerShahrestan);
        await(() -> provinces.getAdapter() != null && provinces.getAdapter().getCount() == 3);
        // Registered directly after the code was accepted, so the form's own register call is the
        // one that meets the duplicate.
        register(mobile, "other");
        // Every text field gets the same x, so the password and its confirmation match and only
        // the server's check can refuse.
        for (int id : new int[]{R.id.etFname, R.id.etLname, R.id.etPassword, R.id.etConfirmPassword, R.id.etTell, R.id.etAddress})
            type(form, id, "x");
        // Position 0 of each list is enough to pass the selection checks.
        choose(provinces, 0);
        cities.setSelection(0);
        click(form, R.id.btnRegister);
        awaitToast("شماره همراه تکراری است");
        assertNull(nextStarted());
    }

    @Test
    public void forgottenPasswordIsResetWithVerifyCode() throws Exception {
        StartRegisterActivity start = startRegister(true);
        type(start, R.id.etMobile, newMobile());
        click(start, R.id.btnGetVerifyCode);
        // In forgotten mode the server refuses an unknown mobile instead of a taken one.
        awaitToast("کاربری با این شماره همراه وجود ندارد");

        String mobile = newMobile();
        register(mobile, "old");
        VerifyCodeActivity verify = sendCode(true, mobile);
        enterCode(verify, smsCode(mobile));
        ChangePasswordActivity change = awaitOpened(ChangePasswordActivity.class);
        // After a verified code, only the new password and its confirmation are asked for; the
        // current-password row is hidden.
        assertEquals(View.GONE, change.findViewById(R.id.CurrentPassLayout).getVisibility());
        type(change, R.id.etNewPassword, "new");
        type(change, R.id.etNewPasswordConfirm, "new");
        click(change, R.id.btnChangePass);
        awaitToast("کلمه عبور شما با موفقیت تغییر کرد");
        // The app returns to the login screen. Logging in with the new password then proves the
        // server stored it, because login waits for the main screen.
        awaitOpened(LoginActivity.class);
        login(mobile, "new");
    }

    @Test
    public void changePasswordChecksEachFieldThenSavesTheNewOne() throws Exception {
        String mobile = newMobile();
        register(mobile, "old");
        login(mobile, "old");
        ChangePasswordActivity change = Robolectric.buildActivity(ChangePasswordActivity.class).setup().get();
        // expectToasts asserts each toast right after its click, so all five checks, including the
        // wrong current password, are decided on the device without a server round trip.
        Object[][] steps = {{0, "", "کلمه عبور فعلی وارد نشده"}, {R.id.etPassword, "bad", "کلمه عبور جدید وارد نشده"},
                {R.id.etNewPassword, "new", "تکرار کلمه عبور وارد نشده"},
                {R.id.etNewPasswordConfirm, "nev", "کلمه عبور جدید با تکرار آن یکی نیست"},
                {R.id.etNewPasswordConfirm, "new", "پسورد فعلی درست وارد نشده"}};
        expectToasts(change, R.id.btnChangePass, steps);
        // With the right current password the request goes to the server, and its answer is
        // awaited.
        type(change, R.id.etPassword, "old");
        click(change, R.id.btnChangePass);
        awaitToast("کلمه عبور شما با موفقیت تغییر کرد");
        // The password saved in preferences is updated to the new one.
        assertEquals("new", PreferenceManager.getDefaultSharedPreferences(change).getString("pass", ""));
        // After the change, the login screen opens and logs in again by itself, reaching the main
        // screen without any typing.
        awaitOpened(LoginActivity.class);
        awaitOpened(MainActivity2.class);
    }

    @Test
    public void profileOpensFromDrawerAndIsEdited() throws Exception {
        String mobile = newMobile();
        register(mobile, "pw");
        RegisterActivity.mobile = mobile;
        MainActivity2 main = login(mobile, "pw");
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_profile, 0);
        RegisterActivity form = awaitOpened(RegisterActivity.class);
        assertEquals("اطلاعات کاربری", form.getTitle());
        // In edit mode the five listed rows are hidden, so only the remaining fields can be
        // changed.
        for (int row : new int[]{R.id.fname_row, R.id.lname_row, R.id.mobile_row, R.id.codemeli_row, R.id.password_row})
            assertEquals(View.GONE, form.findViewById(row).getVisibility());
        EditText address = form.findViewById(R.id.etAddress);
        // Tehran comes from register(), so once it appears the form has been filled from the
        // server.
        await(() -> "Tehran".equals(address.getText().toString()));
        // settle lets the province and city requests finish. The one-second idle that follows also
        // runs delayed posts before the spinner positions are read.
        settle();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // Positions 0 and 1 match code_ostan 1 and code_shahr 12, which register() stored.
        assertEquals(0, ((Spinner) form.findViewById(R.id.spinnerOstan)).getSelectedItemPosition());
        assertEquals(1, ((Spinner) form.findViewById(R.id.spinnerShahrestan)).getSelectedItemPosition());

        type(form, R.id.etTell, "02188776655");
        type(form, R.id.etAddress, "Rey");
        type(form, R.id.etCodeposti, "1234");
        click(form, R.id.btnRegister);
        // Saving is asynchronous, so the server is polled until the new address shows.
        // BooleanSupplier cannot throw checked exceptions, hence the wrapping.
        await(() -> {
            try {
                return profile().getString("Address").equals("Rey");
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        JSONObject stored = profile();
        assertEquals("02188776655", stored.getString("tel"));
        // The province and city codes stay as registered, since the spinners were not touched.
        assertEquals(1, stored.getInt("code_ostan"));
        assertEquals(12, stored.getInt("code_shahr"));
        assertEquals("1234", stored.getString("codeposti"));
    }
}
