/*
 * Static helpers for the app's screens, with no instance state. They fetch JSON from the server
 * through SendHttpRequest and put it into spinners, text boxes and list views, keep lists and
 * settings in SharedPreferences, show dialogs and a date picker, and convert dates and digits.
 * Shared static fields hold one progress dialog, the basket and favorites lists, the current user,
 * and a location that other screens read and write. ShowProgress opens that dialog before a
 * request, and every request callback closes it whether it succeeds or fails.
 */
package ir.evrerex.mardaninobatdehi.Helpers;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Toast;

import com.github.ybq.android.spinkit.style.DoubleBounce;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mohamadamin.persianmaterialdatetimepicker.date.DatePickerDialog;
import com.mohamadamin.persianmaterialdatetimepicker.utils.PersianCalendar;

import ir.evrerex.mardaninobatdehi.Adapters.MyGenericAdapter;
import ir.evrerex.mardaninobatdehi.Models.BasketItem;
import ir.evrerex.mardaninobatdehi.Models.CodeName;
import ir.evrerex.mardaninobatdehi.R;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Helper {
    /**
     * Single progress dialog shared by every loader here. ShowProgress opens it, and the first
     * request callback to finish closes it, even if other requests are still running.
     */
    public static ProgressDialog progressdialog;
    public static String ApiIp="https://api.booking-service.example/";
    public static String ApiUrl=ApiIp+"api/shop/";
    public static String UserFullName="";//کاربر لاگین کرده

    /**
     * In-memory basket and favorites lists, kept in step with the copies stored by the save/get
     * methods below.
     */
    public static ArrayList<BasketItem> basketItems;
    public static ArrayList<CodeName> favoritesItems;
    public static String CurrentUserName;
    public static int CurrentCodeUser;
    public static String CurrentVerifyCode = "";
    /**
     * Stays 0.0 until some other code stores a location here.
     */
    public static double lat=0.0;
    public static double lon=0.0;

    /**
     * @param method      :آدرس سرویس -- id-->text
     * @param currentId   نگاشت ایندکس هر آیتم spinner به مقدار (Value) آن -- {@link #FindInMap}
     * @param spinner     spinner برای بارگذاری مقادیر
     * @param TextField   نام فیلدی که قرار است بعنوان متن spinner نمایش داده شوند
     * @param ValueField  نام فیلدی که قرار است بعنوان مقدار  spinner استفاده شوند (Value)
     * @param context     context جاری
     * @param DefaultText مقدار پیش فرض برای نمایش (Optional)
     * @param onloaded    زمانی که عمل بارگذاری تمام شد Callback مربوطه فراخوانده می شود.
     */
    public static void LoadSpinner(String method, final LinkedHashMap<Integer, String> currentId,
                                   final Spinner spinner, final String TextField, final String ValueField,
                                   final Activity context, final String DefaultText, final ISpinnerCallback onloaded) {
        // The progress dialog opens before the request and is dismissed on every path of the
        // callback, including JSON errors.
        Helper.ShowProgress(context, "در حال بارگذاری...");
        SendHttpRequest r = new SendHttpRequest(context.getApplicationContext(), ApiUrl + method, null, new CallBack() {
            @Override
            public void onResult(String data) {
                if (data != null && !data.equals("Error")) {
                    JSONArray jsonResult;
                    String[] items;
                    try {
                        jsonResult = new JSONArray(data);
                        // One extra slot is kept at the end for DefaultText. For example, three
                        // server items give an array of length 4, and the default text goes at
                        // index 3.
                        if(DefaultText!="")
                            items=new String[jsonResult.length()+1];
                        else
                            items = new String[jsonResult.length()];
                        for (int i = 0; i < jsonResult.length(); i++) {
                            JSONObject jsonObject = jsonResult.optJSONObject(i);
                            // Maps spinner position i to the item's ValueField as a string. Keys
                            // therefore run 0..n-1, which FindInMap depends on.
                            currentId.put(i, String.valueOf(jsonObject.getInt(ValueField)));
                            items[i] = jsonObject.getString(TextField).trim();
                        }
                        // ArrayAdapter wraps the array as a list view of it rather than a copy, so
                        // the default text written into items below still appears in the spinner.
                        ArrayAdapter adapter = new ArrayAdapter(context.getBaseContext(), R.layout.spinner_layout, items);
                        adapter.setDropDownViewResource(R.layout.spinner_layout);

                        // The default entry maps to "-1", so callers can tell "nothing chosen"
                        // apart from a real value.
                        if (DefaultText != "") {
                            items[jsonResult.length()] = DefaultText;
                            currentId.put(jsonResult.length(), "-1");
                        }

                        spinner.setAdapter(adapter);

                        // With a default text, the spinner starts on the last entry, the default,
                        // rather than on the first server item.
                        if (DefaultText != "")
                            spinner.setSelection(jsonResult.length());

                        // lastIndex is the number of server items, which is also the position of
                        // the default entry when there is one.
                        if(onloaded!=null)
                            onloaded.onLoaded(jsonResult.length());

                        if (progressdialog!=null&&progressdialog.isShowing())
                            progressdialog.dismiss();
                    } catch (JSONException e) {
                        e.printStackTrace();
                        if (progressdialog!=null&&progressdialog.isShowing())
                            progressdialog.dismiss();
                    }
                } else {
                    Toast.makeText(context.getApplicationContext(), "بروز مشکل در ارتباط با سرور", Toast.LENGTH_SHORT).show();
                    if (progressdialog!=null&&progressdialog.isShowing())
                        progressdialog.dismiss();
                }
            }
        }, "GET");
        r.execute();
    }

    /**
     * بر اساس مقدار آن دنبال ایندکس مربوطه در لیست یا Dictionary می گردد
     * @param CurrentId
     * @param ValueToFind
     * @return Index
     */
    public static int FindInMap(LinkedHashMap<Integer, String> CurrentId, int ValueToFind) {
        // Returns 0, the first item, when no entry matches. A missing value and a match at index 0
        // look the same to the caller.
        int CurrentIndex = 0;
        for (int i = 0; i < CurrentId.size(); i++) {
            // Looks up keys 0..size-1 in order, so the map must have contiguous integer keys, as
            // LoadSpinner fills it.
            if (CurrentId.get(i).equals(String.valueOf(ValueToFind))) {
                CurrentIndex = i;
                break;
            }
        }
        return CurrentIndex;
    }

    /**
     * در یک متن باکس یک مقدار را از api می خواند و قرار می دهد
     * در عمل ارتباط با Api انجام می شود
     * @param method    : نام متد یا مسیر فایل که پس از Url قرار می گیرد -- Using {@link SendHttpRequest}
     * @param FieldName : نام فیلدی که در api به نمایش داده شود
     * @param textBox   : نام EditText که مقدار در آن قرار می گیرد
     * @param context   : context UI جاری
     */
    public static void SetTextboxFromApi(String method, String FieldName, final EditText textBox, final Activity context){
        Helper.ShowProgress(context, "در حال بارگذاری...");
        SendHttpRequest r = new SendHttpRequest(context.getApplicationContext(), ApiUrl + method, null, new CallBack() {
            @Override
            public void onResult(String data) {
                if (data != null && !data.equals("Error")) {
                    try {
                        JSONObject jsonObject = new JSONObject(data);

                        textBox.setText(jsonObject.get(FieldName).toString());

                        if (progressdialog!=null&&progressdialog.isShowing())
                            progressdialog.dismiss();
                    } catch (JSONException e) {
                        if (progressdialog!=null&&progressdialog.isShowing())
                            progressdialog.dismiss();
                        e.printStackTrace();
                    }
                } else {
                    Toast.makeText(context.getApplicationContext(), "بروز مشکل در ارتباط با سرور", Toast.LENGTH_SHORT).show();
                }
                // Runs after every branch, so the dialog also closes when the server reports an
                // error.
                if (progressdialog!=null && progressdialog.isShowing()) {
                    progressdialog.dismiss();
                }
            }
        }, "GET");
        r.execute();
    }
    public static void ShowProgress(Activity context, String message) {
        // While a dialog is already showing, the call does nothing: the new message is not shown,
        // and nested loads share the first dialog.
        if (progressdialog != null && progressdialog.isShowing()) {
            return;
        }
        DoubleBounce doubleBounce = new DoubleBounce();
        progressdialog = new ProgressDialog(context, ProgressDialog.THEME_HOLO_DARK);
        progressdialog.setMessage(message);
        progressdialog.setIndeterminateDrawable(doubleBounce);
        // The user cannot cancel the dialog. Only a dismiss call from the loaders closes it.
        progressdialog.setCancelable(false);
        progressdialog.show();
    }
    public static void ShowDatePicker(final EditText textBox, Activity _activity) {
        final PersianCalendar persianCalendar = new PersianCalendar();
        DatePickerDialog datePickerDialog =
                DatePickerDialog.newInstance(new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
                        // The picker's month is zero-based, hence +1. The picker opens on today's
                        // Persian date and writes yyyy/MM/dd into the box.
                        textBox.setText(String.format("%04d/%02d/%02d", year, monthOfYear + 1, dayOfMonth));
                    }
                }, persianCalendar.getPersianYear(), persianCalendar.getPersianMonth(), persianCalendar.getPersianDay());
        datePickerDialog.show(_activity.getFragmentManager(), "Datepickerdialog");
    }
    /**
     * Computes today's Persian (Shamsi) date from the device's Gregorian date using fixed day
     * offsets per month, rather than an exact calendar conversion.
     */
    public static String Shamsi_Date() {
        int d, m, y, td, tm;

        Calendar cal = Calendar.getInstance();
        d = cal.get(Calendar.DAY_OF_MONTH);
        m = cal.get(Calendar.MONTH)+1;
        y = cal.get(Calendar.YEAR);

        // The Persian year starts around 21 March. Before that day the offset is 622, and from
        // then on it is 621.
        if (m < 3 || (m == 3 && d < 21))
            y -=622;
        else
            y -= 621;

        // Each Gregorian month falls across two Persian months. The day threshold picks which one,
        // and the offset moves the day. For example, m=3 and d=25 is not below 21, so tm=1 and
        // td=25-20=5.
        switch (m) {
            case 1:
                if (d < 21) {
                    tm = 10;
                    td = d + 10;
                } else {
                    tm = 11;
                    td = d - 20;
                }
                break;
            case 2:
                if (d < 20) {
                    tm = 11;
                    td = d + 11;
                } else {
                    tm = 12;
                    td = d - 19;
                }
                break;
            case 3:
                if (d < 21) {
                    tm = 12;
                    td = d + 9;
                } else {
                    tm = 1;
                    td = d - 20;
                }
                break;
            case 4:
                if (d < 21) {
                    tm = 1;
                    td = d + 11;
                } else {
                    tm = 2;
                    td = d - 20;
                }
                break;
            case 5:
            case 6:
                if (d < 22) {
                    tm = m - 3;
                    td = d + 10;
                } else {
                    tm = m - 2;
                    td = d - 21;
                }
                break;
            case 7:
            case 8:
            case 9:
                if (d < 23) {
                    tm = m - 3;
                    td = d + 9;
                } else {
                    tm = m - 2;
                    td = d - 22;
                }
                break;
            case 10:
                if (d < 23) {
                    tm = 7;
                    td = d + 8;
                } else {
                    tm = 8;
                    td = d - 22;
                }
                break;
            case 11:
            case 12:
                if (d < 22) {
                    tm = m - 3;
                    td = d + 9;
                } else {
                    tm = m - 2;
                    td = d - 21;
                }
                break;
            default:
                tm = m;
                td = d;
                break;
        }

        // Zero-padded yyyy/MM/dd, the same layout ShowDatePicker writes.
        return String.format("%04d/%02d/%02d",y,tm,td);
    }
    public static View getViewByPosition(int pos, ListView listView) {
        final int firstListItemPosition = listView.getFirstVisiblePosition();
        final int lastListItemPosition = firstListItemPosition + listView.getChildCount() - 1;

        // A row outside the visible range has no child view, so the adapter builds a new one. That
        // view is not attached to the list, and changes to it do not show on screen.
        if (pos < firstListItemPosition || pos > lastListItemPosition) {
            return listView.getAdapter().getView(pos, null, listView);
        } else {
            final int childIndex = pos - firstListItemPosition;
            return listView.getChildAt(childIndex);
        }
    }

    /**
     * درون listview از طریق api مقداردهی یم کنند
     * @param context  : -- UI context
     * @param api_path
     * @param objectClass
     * @param listView
     * @param array
     * @param _ItemLayout
     * @param progress
     * @param <T>
     */
    public static <T> void FillListViewFromHttpRequest(final Context context, final String api_path, final T objectClass,
                                                       final ListView listView, final ArrayList<T> array, final int _ItemLayout, final ProgressDialog progress) {
        // api_path is used as the full URL and is not prefixed with ApiUrl, unlike LoadSpinner and
        // SetTextboxFromApi.
        SendHttpRequest req = new SendHttpRequest(context, api_path, null, new CallBack() {
            @Override
            public void onResult(String data) {
                if (data != null && !data.equals("Error")) {
                    try {
                        // Replaces the contents of array in place, so the caller's list reference
                        // and the new adapter see the same data.
                        Helper.FillArrayListFromJson(data, objectClass, array);
                        MyGenericAdapter adp = new MyGenericAdapter(context, array, _ItemLayout);
                        listView.setAdapter(adp);
                        if (progress != null && progress.isShowing()) {
                            progress.dismiss();
                        }
                    } catch (JSONException e) {
                        Toast.makeText(context, "بروز مشکل در ارتباط با سرور", Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(context, "بروز مشکل در ارتباط با سرور", Toast.LENGTH_LONG).show();
                }
                if (progress != null && progress.isShowing()) {
                    progress.dismiss();
                }
            }
        }, "GET");
        req.execute();
    }
    /**
     * Turns a JSON array into objects of Model's runtime class through reflection. Field names
     * must match JSON keys exactly. For example, a class with String Name and int Code, given
     * [{"Name":" a ","Code":3}], yields one object with Name "a" and Code 3.
     */
    public static <T> void FillArrayListFromJson(String jsondata, final T Model, ArrayList<T> array) throws JSONException {
        JSONArray jsonresult = new JSONArray(jsondata);
        array.clear();
        T model = Model;
        for (int i = 0; i < jsonresult.length(); i++) {
            JSONObject jsonObject = jsonresult.getJSONObject(i);
            try {
                // Needs an accessible no-argument constructor. Each JSON element gets a fresh
                // instance, so the list never holds the same object twice.
                model = (T) model.getClass().newInstance();
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
            // Only fields declared on that exact class are filled. Inherited fields are never read
            // from the JSON.
            Field[] fields = model.getClass().getDeclaredFields();
            for (int k = 0; k < fields.length; k++) {
                Object value=null;
                // A missing key, or one whose value is null, leaves the field as the constructor
                // set it.
                if (!jsonObject.isNull(fields[k].getName())) {
                    switch (fields[k].getType().getName()) {
                        case "java.lang.String":
                           value=jsonObject.getString(fields[k].getName()).trim();
                            break;
                        case "int":
                            value= jsonObject.getInt(fields[k].getName());
                            break;
                        case "long":
                            value= jsonObject.getLong(fields[k].getName());
                            break;
                        case "boolean":
                            value=jsonObject.getBoolean(fields[k].getName());
                            break;
                        case "double":
                            value= jsonObject.getDouble(fields[k].getName());
                            break;
                        // A field type not listed here receives null.
                        default:
                            break;
                    }
                    fields[k].setAccessible(true);
                    try {
                        fields[k].set(model, value);
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    }
                }
            }
            array.add(model);
        }
    }
    /**
     * Stores the whole list as one Gson JSON string under key in the default preferences. apply()
     * writes to disk in the background.
     */
    public static void saveBasketArrayList(ArrayList<BasketItem> list, String key,Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        Gson gson = new Gson();
        String json = gson.toJson(list);
        editor.putString(key, json);
        editor.apply();
    }
    public static ArrayList<BasketItem> getBasketArrayList(String key,Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        Gson gson = new Gson();
        String json = prefs.getString(key, null);
        Type type = new TypeToken<ArrayList<BasketItem>>() {
        }.getType();
        // Nothing stored under key gives an empty list rather than null.
        if (json == null) {
            return new ArrayList<BasketItem>();
        }
        return gson.fromJson(json, type);
    }
    public static void saveShomareFaktor(long _shomarefaktor,Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong("shomarehfaktor", _shomarefaktor);
        editor.apply();
    }
    public static long getShomareFaktor(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // -1 means no number has been saved yet.
        return prefs.getLong("shomarehfaktor", -1);
    }

    public static void saveFavoritesArrayList(ArrayList<CodeName> list, String key,Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        Gson gson = new Gson();
        String json = gson.toJson(list);
        editor.putString(key, json);
        editor.apply();
    }
    public static ArrayList<CodeName> getFavoritesArrayList(String key,Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        Gson gson = new Gson();
        String json = prefs.getString(key, null);
        Type type = new TypeToken<ArrayList<CodeName>>() {
        }.getType();
        if (json == null) {
            return new ArrayList<CodeName>();
        }
        return gson.fromJson(json, type);
    }
    public static void ShowIpSetting(final Context c){
        AlertDialog.Builder alert = new AlertDialog.Builder(c);
        alert.setTitle("Title");

        final EditText input = new EditText(c);
        input.setInputType(InputType.TYPE_CLASS_TEXT);
        alert.setView(input);
        // Pre-fills the box with the stored server address, or with a built-in default when none
        // is stored.
        if(LoadIpSetting(c).equals("")){
            input.setText("http://192.168.1.78:9000/");
        }else
            input.setText(LoadIpSetting(c));
        alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // Kept in a separate "IP" preferences file, not the default one, and written
                // synchronously with commit().
                SharedPreferences sp = c.getSharedPreferences("IP", Context.MODE_PRIVATE);
                SharedPreferences.Editor Ed = sp.edit();
                Ed.putString("IpSetting", input.getText().toString());
                Ed.commit();
            }
        });
        alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.cancel();
            }
        });
        alert.show();
    }
    /**
     * Returns "" when no address has been saved, which ShowIpSetting checks for.
     */
    public static String LoadIpSetting(Context context){
        SharedPreferences sh = context.getSharedPreferences("IP", Context.MODE_PRIVATE);
        if (sh.contains("IpSetting")) {
            return sh.getString("IpSetting", "");
        } else
            return "";
    }

    /**
     * Clears the "picasso-cache" folder under the app's cache directory. Returns false when the
     * folder does not exist or cannot be fully deleted.
     */
    public static boolean clearImageDiskCache(Context context) {
        final File diskCacheDir = new File(context.getApplicationContext().getCacheDir(), "picasso-cache");
        if (diskCacheDir.exists() && diskCacheDir.isDirectory()) {
            return deleteDir(diskCacheDir);
        }
        return false;
    }

    /**
     * Deletes depth-first: children first, then the folder itself. Stops and returns false at the
     * first file that cannot be deleted.
     */
    private static boolean deleteDir(File dir) {
        if (dir != null && dir.isDirectory()) {
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++) {
                boolean success = deleteDir(new File(dir, children[i]));
                if (!success) {
                    return false;
                }
            }
        }
        return dir.delete();
    }
    public static void ShowMsgDialog(Context context, String title, String msg) {
        AlertDialog.Builder alertDialog;
        // API 21 and later get the Material alert theme. The single button only closes the dialog.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP)
            alertDialog=new AlertDialog.Builder(context, android.R.style.Theme_Material_Dialog_Alert);
        else
            alertDialog=new AlertDialog.Builder(context);
        alertDialog.setTitle(title)
                .setMessage(msg)
                .setPositiveButton("تایید", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .setIcon(android.R.drawable.ic_dialog_alert)
                .show();
    }
    static public void saveUserAndPassword(String _user,String _pass,Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("username",_user);
        editor.putString("pass", _pass);
        editor.apply();
    }
    /**
     * Copies the stored credentials into SendHttpRequest's static fields, even when they are
     * empty. Returns true only when both are non-empty.
     */
    static public boolean getUserAndPassword(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String user=prefs.getString("username", "");
        String pass=prefs.getString("pass", "");
        SendHttpRequest.username=user;
        SendHttpRequest.password=pass;
        return !user.equals("") && !pass.equals("");
    }
    /**
     * Replaces each Persian digit with the matching ASCII digit and leaves every other character
     * unchanged, so the text can be parsed as a number.
     */
    public static String ReplacePersianNumber(String input){
        String res=input.replace("۰","0");
        res=res.replace("۱","1");
        res=res.replace("۲","2");
        res=res.replace("۳","3");
        res=res.replace("۴","4");
        res=res.replace("۵","5");
        res=res.replace("۶","6");
        res=res.replace("۷","7");
        res=res.replace("۸","8");
        res=res.replace("۹","9");
        return res;
    }
    /**
     * Called once the spinner is filled. lastIndex is the number of items the server returned.
     */
    public interface ISpinnerCallback {
        void onLoaded(int lastIndex);
    }
}
