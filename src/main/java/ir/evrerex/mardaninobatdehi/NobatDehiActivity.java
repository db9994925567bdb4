/*
 * Books an appointment: the user picks a service subject and a date, and the date field drives the
 * rest of the screen. Each edit of txtTar asks the server whether the date is acceptable. If it
 * is, spNobat is reloaded with that date's slots through Helper.LoadSpinner. The two LinkedHashMap
 * fields hold the codes behind the spinner rows and are read by the selected position.
 * btnSabtNobat posts the date, note, subject code and slot code to SabtNobat, and closes the
 * screen once the answer carries a numeric sho_nobat.
 */
package ir.evrerex.mardaninobatdehi;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.toptoche.searchablespinnerlibrary.SearchableSpinner;

import ir.evrerex.mardaninobatdehi.Helpers.CallBack;
import ir.evrerex.mardaninobatdehi.Helpers.Helper;
import ir.evrerex.mardaninobatdehi.Helpers.SendHttpRequest;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class NobatDehiActivity extends AppCompatActivity {

    /**
     * Holds the appointment date; its text is what the watcher validates and what btnSabtNobat
     * submits.
     */
    private EditText txtTar;
    private SearchableSpinner spMozoo;
    private SearchableSpinner spNobat;
    private EditText txtTozih;
    private TextView lblUserFullName;
    public static LinearLayout parent;



    /**
     * Codes behind spMozoo, read by spinner position; the value at the selected position is sent
     * as codemozookhadamat.
     */
    LinkedHashMap<Integer, String> MozooKhadamatValueText = new LinkedHashMap<>();
    /**
     * Codes behind spNobat, read by spinner position and sent as codenobat. It is replaced by an
     * empty map whenever no slots can be chosen, so a lookup then returns null and btnSabtNobat
     * refuses to submit.
     */
    LinkedHashMap<Integer, String> NobatValueText = new LinkedHashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nobat_dehi);
        // The up arrow shown here is handled by onOptionsItemSelected.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        InitializeView();
    }

    private void InitializeView(){


        txtTar = findViewById(R.id.txtTar);
        spMozoo = findViewById(R.id.spMozoo);
        spNobat = findViewById(R.id.spNobat);
        txtTozih = findViewById(R.id.txtTozih);

        // Subjects do not depend on the date, so they are loaded once, with no callback.
        Helper.LoadSpinner("GetMozooKhadamatList",MozooKhadamatValueText,spMozoo,"namemozookhadamat","codemozookhadamat",this, "", null);
        spMozoo.setPositiveButton("خروج");
        spMozoo.setTitle("انتخاب");

        // Every date change is validated on the server, then the free slots for that date are reloaded
        txtTar.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The date is normalized once and captured in tar, so the request, the staleness
                // check and the slot query all use the same string.
                final String tar = Helper.ReplacePersianNumber(txtTar.getText().toString());
                new SendHttpRequest(NobatDehiActivity.this, Helper.ApiUrl + "IsDateOk?Date=" + tar, null, new CallBack() {
                    @Override
                    public void onResult(String result) {
                        // Null or "Error" means the request failed, and an answer for a date that
                        // has since been changed is dropped; the slot spinner is then left as it was.
                        if (result != null && !result.equals("Error") && tar.equals(Helper.ReplacePersianNumber(txtTar.getText().toString())))
                        {
                            try {
                                JSONObject jObj = new JSONObject(result);
                                // A missing IsOk throws JSONException, which is only printed, so
                                // the slot spinner keeps its previous rows.
                                if (jObj.getBoolean("IsOk"))
                                {                               
                                    // The slots are loaded for the date that was validated.
                                    Helper.LoadSpinner("GetNobatList?tar=" + tar, NobatValueText, spNobat, "Name", "Code", NobatDehiActivity.this, "",
                                            new Helper.ISpinnerCallback() {
                                                @Override
                                                public void onLoaded(int count) {
                                                    // With no slots, the spinner shows one placeholder
                                                    // row at position 0. Because the map is then
                                                    // emptied, get(0) is null, and pressing submit gives
                                                    // the "no slot selected" toast instead of sending
                                                    // the placeholder.
                                                    if (count < 1)
                                                    {
                                                        ArrayList<String> list = new ArrayList<String>();
                                                        list.add("نوبتی ثبت نشده");

                                                        ArrayAdapter<String> adapter = new ArrayAdapter<String>(NobatDehiActivity.this, R.layout.spinner_layout, list);
                                                        adapter.setDropDownViewResource(R.layout.spinner_layout);
                                                        spNobat.setAdapter(adapter);
                                                        NobatValueText = new LinkedHashMap<>();
                                                    }
                                                }
                                            });
                                    // The dialog button and title are set right after the load is
                                    // started, on every accepted date.
                                    spNobat.setPositiveButton("خروج");
                                    spNobat.setTitle("انتخاب");
                                }
                                else
                                {
                                    // A rejected date leaves the spinner with an empty adapter and
                                    // an empty map, so no earlier slot can be submitted for it.
                                    Toast.makeText(NobatDehiActivity.this,"تاریخ معتبر نیست. تاریخ نباید از تاریخ فعلی کوچکتر باشد",Toast.LENGTH_SHORT).show();
                                    ArrayList<String> list = new ArrayList<String>();
                                    ArrayAdapter<String> adapter = new ArrayAdapter<String>(NobatDehiActivity.this, R.layout.spinner_layout, list);
                                    adapter.setDropDownViewResource(R.layout.spinner_layout);
                                    spNobat.setAdapter(adapter);
                                    NobatValueText = new LinkedHashMap<>();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }, "GET").execute();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // The initial date is written only after the watcher is registered, so this call triggers
        // the first validation and slot load.
        txtTar.setText(Helper.Shamsi_Date());

        lblUserFullName = findViewById(R.id.lblUserFullName);
        // Helper.UserFullName is read once, when the screen is built.
        lblUserFullName.setText(Helper.UserFullName);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every menu item, including the up arrow, acts as back, and the event is always reported
        // as handled.
        onBackPressed();
        return true;
    }

    public void txtTar_OnClick(View v) {
        // Helper.ShowDatePicker is given txtTar; any change to its text then goes through the
        // watcher above.
        Helper.ShowDatePicker(txtTar, this);
    }


    public void btnSabtNobat(View v) {
        JSONObject jObj = new JSONObject();
        // The slot code is looked up by position; for example, selected position 2 with map
        // {0:"5",1:"6"} gives null and stops here.
        if (NobatValueText.get(spNobat.getSelectedItemPosition())== null)
        {
            Toast.makeText(this,"نوبت انتخاب نشده",Toast.LENGTH_SHORT).show();
            return;
        }
        try {
            // The date is normalized again here, as in the watcher, so it matches the form that
            // was validated.
            jObj.put("tarikh", Helper.ReplacePersianNumber(txtTar.getText().toString()));
            jObj.put("tozih", txtTozih.getText().toString());
            jObj.put("codemozookhadamat", MozooKhadamatValueText.get(spMozoo.getSelectedItemPosition()));
            jObj.put("codenobat", NobatValueText.get(spNobat.getSelectedItemPosition()));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The progress dialog is dismissed first thing in the callback, whatever the outcome.
        Helper.ShowProgress(this,"در حال ثبت اطلاعات");
        new SendHttpRequest(this, Helper.ApiUrl + "SabtNobat", jObj, new CallBack() {
            @Override
            public void onResult(String result) {
                if (Helper.progressdialog != null && Helper.progressdialog.isShowing()) {
                    Helper.progressdialog.dismiss();
                }

                if (result != null && !result.equals("Error"))
                {
                    try {
                        JSONObject jObj = new JSONObject(result);
                        // A non-empty MyError is the server's own message; it is shown as is and
                        // the screen stays open.
                        String MyError = jObj.optString("MyError", "");
                        if (!MyError.equals(""))
                        {
                            Toast.makeText(NobatDehiActivity.this,MyError,Toast.LENGTH_LONG).show();
                            return;
                        }
                        // This only checks that sho_nobat parses as a number. A JSONException is
                        // shown as a failure and the screen stays open.
                        jObj.getLong("sho_nobat");
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Toast.makeText(getApplicationContext(), "بروز مشکل در ثبت اطلاعات", Toast.LENGTH_LONG).show();
                        return;
                    }

                    Toast.makeText(NobatDehiActivity.this,"ثبت نوبت با موفقیت انجام شد",Toast.LENGTH_SHORT).show();
                    // The screen closes only on this path, after a successful registration.
                    NobatDehiActivity.this.finish();
                }
                else
                {
                    Toast.makeText(getApplicationContext(), "بروز مشکل در ثبت اطلاعات", Toast.LENGTH_LONG).show();
                }
            }
        }, "POST").execute();
    }



}
