/*
 * Robolectric tests of MainActivity2 for a freshly registered and logged-in user. Each button or
 * drawer item is triggered, then the next started intent is read and checked, so the checks must
 * follow the order of the clicks. Screens are matched by component class name, and outside links
 * by the data of a view intent.
 */
package ir.evrerex.mardaninobatdehi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.design.widget.NavigationView;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class MainScreenTest extends AppTestBase {

    @Test
    public void mainScreenShowsNameAndOpensEachButtonsScreen() throws Exception {
        MainActivity2 main = loginNewUser();
        TextView name = main.findViewById(R.id.tvUserName);
        // The name appears only after it loads, so the test waits until the text matches instead
        // of asserting right after login.
        await(() -> "Ali Rezaei".equals(name.getText().toString()));
        click(main, R.id.btnNobatdehi);
        assertEquals(NobatDehiActivity.class.getName(), nextStarted().getComponent().getClassName());
        click(main, R.id.btnNobathayeman);
        assertEquals(NobatdehiListActivity.class.getName(), nextStarted().getComponent().getClassName());
        click(main, R.id.btnRahnama);
        // btnRahnama starts no activity.
        assertNull(nextStarted());
        click(main, R.id.btnGallary);
        assertEquals("http://clinic.example/fa/Gallery.aspx", viewed());
        click(main, R.id.btnKetab);
        assertEquals("http://clinic.example/fa/Student/26/Articles", viewed());
        click(main, R.id.btnInsta);
        assertEquals("http://instagram.com/_u/sample_profile", viewed());
    }

    /**
     * Fails unless the next started intent is a view action, then returns its data URI so that
     * each button's link can be compared.
     */
    private static String viewed() {
        Intent intent = nextStarted();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        return intent.getDataString();
    }

    @Test
    public void drawerChangesPasswordAndLogsOutAfterAsking() throws Exception {
        MainActivity2 main = loginNewUser();
        NavigationView drawer = main.findViewById(R.id.nav_view);
        // performIdentifierAction runs the item's handler without opening the drawer.
        drawer.getMenu().performIdentifierAction(R.id.nav_changepass, 0);
        assertEquals(ChangePasswordActivity.class.getName(), nextStarted().getComponent().getClassName());

        drawer.getMenu().performIdentifierAction(R.id.nav_logout, 0);
        // Logout only asks first. Nothing starts until the confirm dialog's positive button is
        // pressed and the main looper has run the posted work.
        assertNull(nextStarted());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
        // The default here is x, so an empty result shows the username was overwritten with an
        // empty string, not removed.
        assertEquals("", PreferenceManager.getDefaultSharedPreferences(main).getString("username", "x"));
    }
}
