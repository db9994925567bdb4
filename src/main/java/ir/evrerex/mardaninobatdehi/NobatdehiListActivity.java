/*
 * Shows the current user's appointments: LoadNobats requests GetUserNobatDehiList, turns each
 * object of the returned JSON array into a NobatDehi, and hands the list to a NobatAdapter on the
 * ListView. The progress dialog opened before the request is dismissed in every branch of the
 * callback. An empty token only triggers a warning toast; the request is still sent.
 */
package ir.evrerex.mardaninobatdehi;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.Toast;

import ir.evrerex.mardaninobatdehi.Adapters.NobatAdapter;
import ir.evrerex.mardaninobatdehi.Helpers.CallBack;
import ir.evrerex.mardaninobatdehi.Helpers.Helper;
import ir.evrerex.mardaninobatdehi.Helpers.SendHttpRequest;
import ir.evrerex.mardaninobatdehi.Models.NobatDehi;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class NobatdehiListActivity extends AppCompatActivity {

    /**
     * Rows are appended to this list. LoadNobats runs only from onCreate, so the list is filled
     * once per activity instance.
     */
    ArrayList<NobatDehi> nobatlist = new ArrayList<>();
    ListView lst;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nobatdehi_list);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        lst = findViewById(R.id.lstNobatdehiList);

        // This only warns about an empty token; loading continues regardless.
        if (SendHttpRequest.token.equals(""))
        {
            Toast.makeText(this,"توکن خالی است",Toast.LENGTH_SHORT).show();
        }

        LoadNobats();
    }

    private void LoadNobats()
    {

        Helper.ShowProgress(this,"در حال بارگذاری اطلاعات");
        new SendHttpRequest(getApplicationContext(), Helper.ApiUrl + "GetUserNobatDehiList", null, new CallBack() {
            @Override
            public void onResult(String result) {
                if (result != null && !result.equals("Error"))
                {
                    try {
                        // The reply must be a JSON array whose elements carry all five fields. A
                        // missing or mistyped field throws, and the catch below shows an error.
                        // Rows parsed before the failure stay in nobatlist, but nothing is
                        // displayed, because the adapter is set only after the loop.
                        JSONArray jArr = new JSONArray(result);
                        for (int i = 0; i < jArr.length(); i++) {
                            JSONObject jObj = jArr.getJSONObject(i);
                            NobatDehi mNobatDehi = new NobatDehi();
                            // org.json's getBoolean also accepts the strings "true" and "false",
                            // and getLong accepts numeric strings.
                            mNobatDehi.setPardakhtshodeh(jObj.getBoolean("pardakhtshodeh"));
                            mNobatDehi.setSaat(jObj.getString("saat"));
                            mNobatDehi.setTarikh(jObj.getString("tarikh"));
                            mNobatDehi.setSho_nobat(jObj.getLong("sho_nobat"));
                            mNobatDehi.setNamemozookhadamat(jObj.getString("namemozookhadamat"));

                            nobatlist.add(mNobatDehi);
                        }

                        // An empty array produces an empty list with no error toast.
                        NobatAdapter adapter = new NobatAdapter(getApplicationContext(),nobatlist);
                        lst.setAdapter(adapter);
                        if (Helper.progressdialog != null && Helper.progressdialog.isShowing()) {
                            Helper.progressdialog.dismiss();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(getApplicationContext(), "بروز مشکل در ارتباط با سرور", Toast.LENGTH_SHORT).show();
                        if (Helper.progressdialog != null && Helper.progressdialog.isShowing()) {
                            Helper.progressdialog.dismiss();
                        }
                    }
                }
                else
                {
                    Toast.makeText(getApplicationContext(), "بروز مشکل در ارتباط با سرور", Toast.LENGTH_SHORT).show();
                    if (Helper.progressdialog != null && Helper.progressdialog.isShowing()) {
                        Helper.progressdialog.dismiss();
                    }
                }
            }
        }, "GET").execute();
    }



    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every menu item, including the up arrow, acts as back.
        onBackPressed();
        return true;
    }
}
