/*
 * Checks the booking screen and the bookings list against the BookingServer. Each test logs in a
 * new user and waits for the booking screen's two services; typing a date into the date field
 * loads that day's slots. Tests that need a busy or full day book slots directly with post under
 * the same token, each on its own date in year 1499, so data left by other tests on the shared
 * server never collides. Outcomes are checked on screen and by reading bookings back from the
 * server.
 */
package ir.evrerex.mardaninobatdehi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.mohamadamin.persianmaterialdatetimepicker.utils.PersianCalendar;

import ir.evrerex.mardaninobatdehi.Helpers.Helper;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class BookingTest extends AppTestBase {

    private NobatDehiActivity openBooking() throws Exception {
        MainActivity2 main = loginNewUser();
        click(main, R.id.btnNobatdehi);
        NobatDehiActivity booking = awaitOpened(NobatDehiActivity.class);
        Spinner services = booking.findViewById(R.id.spMozoo);
        // The services list comes from the server; a count of two marks it as loaded.
        await(() -> services.getAdapter() != null && services.getAdapter().getCount() == 2);
        return booking;
    }

    private static Spinner slotsOn(NobatDehiActivity booking, String date) {
        Spinner slots = booking.findViewById(R.id.spNobat);
        // Typing the date is what starts the slot request for that day.
        type(booking, R.id.txtTar, date);
        // A selected view means the spinner shows its first entry, whether that is a slot or a
        // placeholder.
        await(() -> slots.getAdapter() != null && slots.getSelectedView() != null);
        return slots;
    }

    @Test
    public void bookingTodaysSlotSendsItAndCloses() throws Exception {
        NobatDehiActivity booking = openBooking();
        EditText date = booking.findViewById(R.id.txtTar);
        // The date field starts at today in the format Helper.Shamsi_Date gives, which HelperTest
        // ties to the server's date.
        assertEquals(Helper.Shamsi_Date(), date.getText().toString());
        Spinner slots = booking.findViewById(R.id.spNobat);
        // Today's slots load on their own, without any date being typed.
        await(() -> slots.getAdapter() != null && slots.getAdapter().getCount() > 0);
        // The first slot is selected by default, and its label is kept to find the booking later.
        String time = slots.getSelectedItem().toString();
        type(booking, R.id.txtTozih, "first visit");
        click(booking, R.id.btnSabt);
        awaitToast("ثبت نوبت با موفقیت انجام شد");
        // A successful booking closes the screen.
        assertTrue(booking.isFinishing());
        String list = post("GetUserNobatDehiList", "");
        // Matches tarikh and saat as adjacent keys in the server's JSON text, so the check depends
        // on key order and on there being no spaces. The whole list serves as the failure message.
        assertTrue(list, list.contains("\"tarikh\":\"" + Helper.Shamsi_Date() + "\",\"saat\":\"" + time + "\""));
    }

    @Test
    public void pickerPastDateAndMissingSlotAreRefused() throws Exception {
        NobatDehiActivity booking = openBooking();
        // Clicking the date field opens the picker dialog fragment under this tag.
        click(booking, R.id.txtTar);
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment picker = (DialogFragment) booking.getFragmentManager().findFragmentByTag("Datepickerdialog");
        ((AlertDialog) picker.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        PersianCalendar today = new PersianCalendar();
        // The month is getPersianMonth plus one and every part is zero-padded, so a date reads
        // like 1499/01/02.
        assertEquals(String.format("%04d/%02d/%02d", today.getPersianYear(), today.getPersianMonth() + 1, today.getPersianDay()),
                ((EditText) booking.findViewById(R.id.txtTar)).getText().toString());

        Spinner slots = booking.findViewById(R.id.spNobat);
        // Persian digits are accepted as input, and this date lies in the past.
        type(booking, R.id.txtTar, "۱۴۰۰/۰۱/۰۱");
        awaitToast("تاریخ معتبر نیست. تاریخ نباید از تاریخ فعلی کوچکتر باشد");
        // A refused date leaves the slot list empty, so there is nothing to submit.
        assertEquals(0, slots.getAdapter().getCount());
        click(booking, R.id.btnSabt);
        // With no slot, the screen refuses on the device and stays open.
        assertEquals("نوبت انتخاب نشده", ShadowToast.getTextOfLatestToast());
        assertFalse(booking.isFinishing());
    }

    @Test
    public void fullDayShowsPlaceholderAndCannotBeSent() throws Exception {
        NobatDehiActivity booking = openBooking();
        // Booking codes 1 to 3 for service 1 fills the day, since an open day shows three slots,
        // as the next test sees.
        for (int code = 1; code <= 3; code++)
            post("SabtNobat", "{tarikh:'1499/01/02',codemozookhadamat:1,codenobat:" + code + "}");
        Spinner slots = slotsOn(booking, "1499/01/02");
        // A full day shows a text placeholder as the only item instead of slots.
        await(() -> "نوبتی ثبت نشده".equals(slots.getSelectedItem()));
        click(booking, R.id.btnSabt);
        // The placeholder is not a slot, so submitting is refused at once.
        assertEquals("نوبت انتخاب نشده", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void slotTakenMeanwhileShowsServersError() throws Exception {
        NobatDehiActivity booking = openBooking();
        Spinner slots = slotsOn(booking, "1499/01/03");
        // Three open slots, with the first selected by default.
        await(() -> slots.getAdapter().getCount() == 3);
        // Taking slot code 1 directly makes the screen's default choice stale, so only the server
        // can reject it.
        post("SabtNobat", "{tarikh:'1499/01/03',codemozookhadamat:1,codenobat:1}");
        click(booking, R.id.btnSabt);
        awaitToast("این نوبت قبلا گرفته شده است");
        // A refused booking keeps the screen open.
        assertFalse(booking.isFinishing());
    }

    @Test
    public void myBookingsShowOneAlternatingCardEach() throws Exception {
        MainActivity2 main = loginNewUser();
        // Slot codes 2 and 3 show as 10:00 and 11:00, and services 1 and 2 as ویزیت and مشاوره.
        post("SabtNobat", "{tarikh:'1499/02/01',codemozookhadamat:1,codenobat:2}");
        post("SabtNobat", "{tarikh:'1499/02/02',codemozookhadamat:2,codenobat:3}");
        click(main, R.id.btnNobathayeman);
        ListView list = awaitOpened(NobatdehiListActivity.class).findViewById(R.id.lstNobatdehiList);
        await(() -> list.getAdapter() != null);
        assertEquals(2, list.getAdapter().getCount());
        // Card backgrounds alternate by position: even rows get the first colour and odd rows the
        // second.
        int[] colours = {0xFFE1F5FE, 0xFFFFEBEE};
        String[][] texts = {{"1499/02/01", "10:00", "ویزیت"}, {"1499/02/02", "11:00", "مشاوره"}};
        for (int i = 0; i < 2; i++) {
            // A null convertView makes the adapter build each card fresh, so its background and
            // texts come from binding that position alone.
            android.view.View card = list.getAdapter().getView(i, null, list);
            assertEquals(colours[i], ((ColorDrawable) card.findViewById(R.id.ParentItem).getBackground()).getColor());
            assertEquals(texts[i][0], ((TextView) card.findViewById(R.id.lbltarikh)).getText().toString());
            assertEquals(texts[i][1], ((TextView) card.findViewById(R.id.lblsaat)).getText().toString());
            assertEquals(texts[i][2], ((TextView) card.findViewById(R.id.lblMozoo)).getText().toString());
            // The unpaid flag is shown as the word false.
            assertEquals("false", ((TextView) card.findViewById(R.id.lblpardakhtshodeh)).getText().toString());
        }
    }
}
