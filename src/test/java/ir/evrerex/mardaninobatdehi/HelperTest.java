/*
 * Covers the Helper utilities and two custom widgets: filling a ListView and an EditText from
 * server calls, the values kept in shared preferences, message dialogs, the image cache, Persian
 * digits and today's date, MyButton colours, and the endless scroll listener's paging. The
 * server-backed test logs in a new user and books two slots directly, so the list has known rows.
 * The others run on a host activity or the application context.
 */
package ir.evrerex.mardaninobatdehi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.RippleDrawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import bookingserver.BookingServer;
import ir.evrerex.mardaninobatdehi.Helpers.EndlessRecyclerOnScrollListener;
import ir.evrerex.mardaninobatdehi.Helpers.Helper;
import ir.evrerex.mardaninobatdehi.Helpers.MyButton;
import ir.evrerex.mardaninobatdehi.Helpers.SendHttpRequest;
import ir.evrerex.mardaninobatdehi.Models.BasketItem;
import ir.evrerex.mardaninobatdehi.Models.CodeName;
import ir.evrerex.mardaninobatdehi.Models.NobatDehi;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

public class HelperTest extends AppTestBase {

    @Test
    public void listAndTextboxAreFilledFromTheServer() throws Exception {
        MainActivity2 main = loginNewUser();
        // Service 2 is booked first and service 1 second, so the first row reads مشاوره and the
        // second ویزیت.
        post("SabtNobat", "{tarikh:'1499/03/01',codemozookhadamat:2,codenobat:1}");
        post("SabtNobat", "{tarikh:'1499/03/02',codemozookhadamat:1,codenobat:3}");
        ListView list = new ListView(main);
        ArrayList<NobatDehi> rows = new ArrayList<>();
        // The blank NobatDehi tells the helper which type to build. rows is filled with the parsed
        // objects, and no progress dialog is passed.
        Helper.FillListViewFromHttpRequest(main, Helper.ApiUrl + "GetUserNobatDehiList", new NobatDehi(), list, rows, R.layout.nobatdehi_item, null);
        await(() -> list.getAdapter() != null);
        assertEquals(2, list.getAdapter().getCount());
        // getViewByPosition gives the card for row 1, whose text views are found by the tag
        // matching each field name.
        View second = Helper.getViewByPosition(1, list);
        TextView time = second.findViewWithTag("saat");
        assertEquals("11:00", time.getText().toString());
        assertEquals("1499/03/02", ((TextView) second.findViewWithTag("tarikh")).getText().toString());
        assertEquals("ویزیت", ((TextView) second.findViewWithTag("namemozookhadamat")).getText().toString());
        assertNotNull(time.getTypeface());
        // Row 1 is odd and gets the second colour, as in the bookings list.
        assertEquals(0xFFFFEBEE, ((ColorDrawable) second.findViewById(R.id.ParentItem).getBackground()).getColor());
        // rows keeps the objects in server order, first booking first.
        assertEquals("مشاوره", rows.get(0).getNamemozookhadamat());
        // One call answers with something other than a list and the other fails. In both cases the
        // helper must still dismiss the progress dialog it was given, which the await checks.
        for (String call : new String[]{"GetUserFullName", "NoSuchCall"}) {
            ProgressDialog progress = new ProgressDialog(main);
            progress.show();
            Helper.FillListViewFromHttpRequest(main, Helper.ApiUrl + call, new NobatDehi(), list, rows, R.layout.nobatdehi_item, progress);
            await(() -> !progress.isShowing());
        }

        EditText address = new EditText(main);
        // Copies the Address field of the profile answer into the box; Tehran is the address
        // register() stores.
        Helper.SetTextboxFromApi("GetUserProfile", "Address", address, main);
        await(() -> "Tehran".equals(address.getText().toString()));
    }

    @Test
    public void preferencesKeepListsInvoiceNumberAndLogin() {
        Context c = RuntimeEnvironment.getApplication();
        // An unsaved key gives an empty list, not null.
        assertEquals(0, Helper.getBasketArrayList("basket", c).size());
        Helper.saveBasketArrayList(new ArrayList<>(Arrays.asList(new BasketItem(), new BasketItem())), "basket", c);
        assertEquals(2, Helper.getBasketArrayList("basket", c).size());
        Helper.saveFavoritesArrayList(new ArrayList<>(Arrays.asList(new CodeName())), "favorites", c);
        assertEquals(1, Helper.getFavoritesArrayList("favorites", c).size());
        // -1 comes back while nothing has been saved through saveShomareFaktor.
        assertEquals(-1, Helper.getShomareFaktor(c));
        Helper.saveShomareFaktor(42, c);
        assertEquals(42, Helper.getShomareFaktor(c));
        // false while no login is saved, and true after saving.
        assertFalse(Helper.getUserAndPassword(c));
        Helper.saveUserAndPassword("0912", "pw", c);
        assertTrue(Helper.getUserAndPassword(c));
        // AppTestBase cleared password before the test, so this shows getUserAndPassword copies
        // the saved value into the static.
        assertEquals("pw", SendHttpRequest.password);
    }

    @Test
    public void dialogCacheNumbersAndDate() throws Exception {
        Activity a = Robolectric.buildActivity(testActivity.class).setup().get();
        Helper.ShowMsgDialog(a, "عنوان", "پیام");
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        // The message is read through the dialog's shadow, since AlertDialog offers no getter for
        // it.
        assertEquals("پیام", org.robolectric.Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

        // With no picasso-cache directory yet, the helper answers false.
        assertFalse(Helper.clearImageDiskCache(a));
        File nested = new File(a.getCacheDir(), "picasso-cache/a");
        assertTrue(nested.mkdirs() && new File(nested, "img").createNewFile());
        // The nested directory and file are removed along with picasso-cache itself, and the
        // helper answers true.
        assertTrue(Helper.clearImageDiskCache(a));
        assertFalse(nested.getParentFile().exists());

        // Only Persian digits change; the slashes, space and Latin letters pass through as they
        // are.
        assertEquals("1405/09/24 ok", Helper.ReplacePersianNumber("۱۴۰۵/۰۹/۲۴ ok"));
        // The app's date and the server's persianToday must agree, so both count the same day as
        // today.
        assertEquals(BookingServer.persianToday(), Helper.Shamsi_Date());
    }

    @Test
    public void myButtonTakesItsColoursAndGreysWhenDisabled() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The login button is a MyButton styled in the layout, and its fields expose the parsed
        // colours and corner radius.
        MyButton button = login.findViewById(R.id.btnLogin);
        assertEquals(Color.parseColor("#1976D2"), button.bgColor);
        assertEquals(Color.parseColor("#0D47A1"), button.onPressedBgColor);
        assertEquals(20f, button.radius, 0);
        button.setEnabled(false);
        // Disabling swaps the shown fill to grey, and enabling again restores bgColor.
        assertEquals(Color.parseColor("#9E9E9E"), shown(button));
        button.setEnabled(true);
        assertEquals(Color.parseColor("#1976D2"), shown(button));
        // enabled set to false in the attributes must grey the button from construction, without a
        // later setEnabled call.
        MyButton declaredDisabled = new MyButton(login, Robolectric.buildAttributeSet().setStyleAttribute("@style/Button")
                .addAttribute(android.R.attr.enabled, "false").build());
        assertEquals(Color.parseColor("#9E9E9E"), shown(declaredDisabled));
    }

    private static int shown(MyButton button) {
        // The background is a RippleDrawable whose first layer is the ColorDrawable holding the
        // current fill.
        return ((ColorDrawable) ((RippleDrawable) button.getBackground()).getDrawable(0)).getColor();
    }

    @Test
    public void endlessScrollAsksForEachNextPageOnce() {
        Activity a = Robolectric.buildActivity(testActivity.class).setup().get();
        RecyclerView recycler = new RecyclerView(a);
        LinearLayoutManager layout = new LinearLayoutManager(a);
        recycler.setLayoutManager(layout);
        List<Integer> pages = new ArrayList<>();
        EndlessRecyclerOnScrollListener listener = new EndlessRecyclerOnScrollListener(layout) {
            @Override
            public void onLoadMore(int page) {
                // Records each page number the listener asks for, in order.
                pages.add(page);
            }
        };
        recycler.addOnScrollListener(listener);
        // Twenty rows of 100 px in a 500 px view give 2000 px of content, so at most 1500 px of
        // scroll.
        recycler.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
                TextView view = new TextView(a);
                view.setHeight(100);
                return new RecyclerView.ViewHolder(view) { };
            }

            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            }

            public int getItemCount() {
                return 20;
            }
        });
        ((ViewGroup) a.findViewById(android.R.id.content)).addView(recycler, new ViewGroup.LayoutParams(480, 500));
        // Measured and laid out by hand, so items exist and scrollBy can move before any frame is
        // drawn.
        recycler.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.EXACTLY));
        recycler.layout(0, 0, 480, 500);
        // A short scroll near the top asks for nothing.
        recycler.scrollBy(0, 100);
        assertTrue(pages.isEmpty());
        // Scrolling to offsets 1350 and then 1400 near the end asks for page 2 only once, since
        // the listener stays loading after its request.
        recycler.scrollBy(0, 1250);
        recycler.scrollBy(0, 50);
        assertEquals(Arrays.asList(2), pages);
        // Clearing the loading flag is left to the caller once the page has arrived; only then can
        // the next page be asked for.
        listener.setLoading(false);
        // Scrolling up does not ask for a page, even with loading cleared.
        recycler.scrollBy(0, -50);
        assertEquals(Arrays.asList(2), pages);
        // Scrolling down again after the reset asks for page 3.
        recycler.scrollBy(0, 10);
        assertEquals(Arrays.asList(2, 3), pages);
    }
}
