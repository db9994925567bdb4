/*
 * Runs one form in two modes, chosen by whether SendHttpRequest.token is empty. With no token it
 * signs up a new user. With a token it hides the identity rows, fills the form from the server and
 * saves edits. Picking an Ostan item reloads the Shahrestan spinner, and the position-keyed maps
 * behind both spinners turn selections back into codes. Saving runs validate, then a mobile-number
 * existence check, then the RegisterUser or EditUser POST. Only after a sign-up does it run login,
 * which stores the access token and opens MainActivity2.
 */
package ir.evrerex.mardaninobatdehi;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.toptoche.searchablespinnerlibrary.SearchableSpinner;

import ir.evrerex.mardaninobatdehi.Helpers.CallBack;
import ir.evrerex.mardaninobatdehi.Helpers.FontChangeCrawler;
import ir.evrerex.mardaninobatdehi.Helpers.Helper;
import ir.evrerex.mardaninobatdehi.Helpers.SendHttpRequest;

import java.util.LinkedHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends AppCompatActivity {
    EditText etFname, etLname, etMobile, etPassword, etCodePosti, etTell, etCodeMeli,etAddress,etConfirmPassword;
    Button btnRegister;
    /**
     * Both maps are filled by Helper.LoadSpinner and map a spinner position to the code sent to
     * the server. A code of "-1" is treated by validate and the Ostan listener as nothing chosen,
     * so the map keys must stay in step with the spinner adapter positions.
     */
    LinkedHashMap<Integer, String> OstanValueText = new LinkedHashMap<Integer, String>();
    LinkedHashMap<Integer, String> ShahrestanValueText = new LinkedHashMap<Integer, String>();
    /**
     * Set by VerifyCodeActivity before it starts this screen, and copied into the mobile field on
     * create so a sign-up uses the number that was just verified.
     */
    public static String mobile = "";
    SearchableSpinner spinnerOstan,spinnerShahrestan;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        InitializeViews();
        FontChangeCrawler fontChanger = new FontChangeCrawler(getAssets(), "fonts/BYEKAN.TTF");
        fontChanger.replaceFonts(this.findViewById(android.R.id.content));

    }

    private void InitializeViews() {
        spinnerOstan = findViewById(R.id.spinnerOstan);
        spinnerShahrestan = findViewById(R.id.spinnerShahrestan);
        btnRegister = findViewById(R.id.btnRegister);
        spinnerOstan.setPositiveButton("خروج");
        spinnerOstan.setTitle("انتخاب");
        spinnerShahrestan.setPositiveButton("خروج");
        spinnerShahrestan.setTitle("انتخاب");
        // Fills the Ostan spinner and OstanValueText from GetOstanList, passing name_ostan and
        // code_ostan as the JSON keys to read.
        Helper.LoadSpinner("GetOstanList",OstanValueText,spinnerOstan,"name_ostan","code_ostan",this,"انتخاب",null);
        spinnerOstan.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The selected position is looked up in OstanValueText rather than using id. A
                // "-1" code skips the reload and leaves the previous Shahrestan list as it was.
                String valueSelected = OstanValueText.get(spinnerOstan.getSelectedItemPosition());
                // This listener also fires when LoadUserProfile sets the Ostan selection, and that
                // is what brings in the Shahrestan list the delayed lookup there depends on.
                if(!valueSelected.equals("-1"))
                    Helper.LoadSpinner("GetShahrestanList?codeostan="+valueSelected,ShahrestanValueText,spinnerShahrestan,"name_shahr","code_shahr",RegisterActivity.this,"انتخاب",null);

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        etFname = findViewById(R.id.etFname);
        etLname = findViewById(R.id.etLname);
        etMobile = findViewById(R.id.etMobile);
        etPassword = findViewById(R.id.etPassword);
        etCodePosti = findViewById(R.id.etCodeposti);
        etTell = findViewById(R.id.etTell);
        etCodeMeli = findViewById(R.id.etCodeMeli);
        etAddress = findViewById(R.id.etAddress);
        etConfirmPassword = findViewById(R.id.etConfirmPassword);

        // Runs in both modes; in edit mode the filled field sits inside the hidden mobile row.
        etMobile.setText(mobile);
        // A non-empty token means a signed-in user. The identity rows are hidden because
        // registerUser does not send those fields in edit mode and validate skips them. The
        // current profile is then fetched.
        if (!SendHttpRequest.token.equals("")) {
            LinearLayout mobile = findViewById(R.id.mobile_row);
            LinearLayout codemeli = findViewById(R.id.codemeli_row);
            LinearLayout password = findViewById(R.id.password_row);
            LinearLayout fname = findViewById(R.id.fname_row);
            LinearLayout lname = findViewById(R.id.lname_row);

            fname.setVisibility(View.GONE);
            lname.setVisibility(View.GONE);
            mobile.setVisibility(View.GONE);
            codemeli.setVisibility(View.GONE);
            password.setVisibility(View.GONE);
            LoadUserProfile();
            setTitle("اطلاعات کاربری");
        }
        else
            setTitle("ثبت نام");

    }

    private void LoadUserProfile() {

        // GETs GetUserProfile with no body. A null or "Error" result leaves the form blank and
        // shows no message.
        SendHttpRequest request = new SendHttpRequest(this.getApplicationContext(), Helper.ApiUrl + "GetUserProfile", null, new CallBack() {
            @Override
            public void onResult(String resultStr) {
                if (resultStr != null && !resultStr.equals("Error")) {
                    try {
                        JSONObject result = new JSONObject(resultStr);
                        etFname.setText(result.getString("fname"));
                        etLname.setText(result.getString("lname"));
                        etAddress.setText(result.getString("Address"));
                        etCodePosti.setText(result.getString("codeposti"));
                        etTell.setText(result.getString("tel"));
                        // Needs OstanValueText to be loaded already. Selecting the position
                        // FindInMap returns for code_ostan in turn triggers the Shahrestan reload.
                        spinnerOstan.setSelection(Helper.FindInMap(OstanValueText,result.getInt("code_ostan")));
                        final int codeshahr = result.getInt("code_shahr");
                        // wait for the city list of the selected province to load
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // Runs a fixed 1000 ms later against whatever ShahrestanValueText
                                // holds at that point. code_shahr was captured as final so this
                                // Runnable can read it.
                                int pos=Helper.FindInMap(ShahrestanValueText,codeshahr);
                                spinnerShahrestan.setSelection(pos);
                            }
                        },1000);
                    } catch (Exception ex) {
                        // Any missing key or wrong type in the profile JSON lands here and shows a
                        // connection-problem toast; fields already set stay filled.
                        ex.printStackTrace();
                        Toast.makeText(RegisterActivity.this, "بروز مشکل در ارتباط با سرور", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }, "GET");
        request.execute();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every menu item, including the up arrow enabled in onCreate, acts as a back press.
        onBackPressed();
        return true;
    }

    /**
     * Bound from the layout. validate runs first, then IsUserNameExist is asked about the mobile
     * text. registerUser runs only when the reply's exist flag is false; a taken number stops here
     * with a toast.
     */
    public void btnRegister_Click(View view) {
        if (!validate())
            return;
        // Uri.encode keeps characters in the typed number from breaking the query string.
        SendHttpRequest req = new SendHttpRequest(this, Helper.ApiUrl + "IsUserNameExist?username=" + Uri.encode(etMobile.getText().toString()), null, new CallBack() {
            @Override
            public void onResult(String resultStr) {
                // A null or "Error" reply ends the flow with no message.
                if (resultStr != null && !resultStr.equals("Error")) {
                    try {
                        JSONObject result = new JSONObject(resultStr);
                        if (!result.getBoolean("exist")) {
                            registerUser();
                        } else
                            Toast.makeText(RegisterActivity.this, "شماره همراه تکراری است", Toast.LENGTH_LONG).show();
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Toast.makeText(RegisterActivity.this, "بروز مشکل در ارتباط با سرور", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }, "GET");
        req.execute();
    }

    private void registerUser() {
        String action = "RegisterUser";
        JSONObject body = new JSONObject();
        try {
            // The token decides the endpoint. EditUser sends only the shared fields below, while
            // RegisterUser also sends name, mobile, password and codemeli.
            if (!SendHttpRequest.token.equals("")) {
                action = "EditUser";
            } else {
                body.put("fname", etFname.getText().toString());
                body.put("lname", etLname.getText().toString());
                body.put("mobile", etMobile.getText().toString());
                body.put("password", etPassword.getText().toString());
                body.put("codemeli", etCodeMeli.getText().toString());
            }
            body.put("tel", etTell.getText().toString());
            body.put("address", etAddress.getText().toString());
            body.put("codeposti", etCodePosti.getText().toString());
            // Codes, not spinner text, are sent, read from the maps at the current positions;
            // validate has already rejected "-1" for both.
            body.put("code_ostan", OstanValueText.get(spinnerOstan.getSelectedItemPosition()));
            body.put("code_shahr", ShahrestanValueText.get(spinnerShahrestan.getSelectedItemPosition()));

            SendHttpRequest request = new SendHttpRequest(this, Helper.ApiUrl + action, body, new CallBack() {
                @Override
                public void onResult(String resultStr) {
                    if (resultStr != null && !resultStr.equals("Error")) {
                        // Only a sign-up continues to login. A successful edit ends here with no
                        // message, and the screen stays open.
                        if (SendHttpRequest.token.equals(""))
                            login();
                    } else {
                        Toast.makeText(getApplicationContext(), "بروز مشکل در ثبت نام کاربر", Toast.LENGTH_LONG).show();
                        // The shared Helper.progressdialog is closed only on this failure path.
                        if (Helper.progressdialog != null && Helper.progressdialog.isShowing())
                            Helper.progressdialog.dismiss();
                    }
                }
            }, "POST");
            request.execute();
        } catch (JSONException e) {
            // A JSON error while building the body skips the request entirely and shows no
            // message.
            e.printStackTrace();
        }
    }

    private void login() {
        // login hands the credentials to SendHttpRequest through its static fields and the
        // require_login flag rather than a body. The token URL is built from ApiIp, not ApiUrl.
        SendHttpRequest.require_login = true;
        SendHttpRequest.username = etMobile.getText().toString();
        SendHttpRequest.password = etPassword.getText().toString();
        SendHttpRequest httpRequest = new SendHttpRequest(RegisterActivity.this, Helper.ApiIp + "token", null, new CallBack() {
            @Override
            public void onResult(String resultStr) {
                if (resultStr != null && !resultStr.equals("Error")) {
                    try {
                        JSONObject jobj = new JSONObject(resultStr);
                        // Storing the token switches later requests and screens to signed-in. This
                        // screen is then finished so that back does not return to the form.
                        SendHttpRequest.token = jobj.getString("access_token");
                        Intent in = new Intent(RegisterActivity.this, MainActivity2.class);
                        startActivity(in);
                        finish();
                    } catch (JSONException e) {
                        // A reply without access_token only logs, and the user stays on the form.
                        e.printStackTrace();
                    }
                } else {
                    Toast.makeText(RegisterActivity.this, "بروز مشکل در ورود به حساب کاربری", Toast.LENGTH_SHORT).show();
                }
            }
        }, "POST");
        httpRequest.execute();

    }

    /**
     * Checks fields in order and stops at the first gap with a toast. Name, mobile, password and
     * its confirmation are checked only in sign-up mode, since their rows are hidden otherwise.
     * Postal code and codemeli are never checked.
     */
    private boolean validate() {
        if (SendHttpRequest.token.equals("")) {
            if (etFname.getText().toString().equals("")) {
                Toast.makeText(this, "نام وارد نشده", Toast.LENGTH_SHORT).show();
                return false;
            }
            if (etLname.getText().toString().equals("")) {
                Toast.makeText(this, "نام خانوادگی وارد نشده", Toast.LENGTH_SHORT).show();
                return false;
            }
            if (etMobile.getText().toString().equals("")) {
                Toast.makeText(this, "تلفن همراه وارد نشده", Toast.LENGTH_SHORT).show();
                return false;
            }
            if (etPassword.getText().toString().equals("")) {
                Toast.makeText(this, "کلمه عبور وارد نشده", Toast.LENGTH_SHORT).show();
                return false;
            }
            if (!etPassword.getText().toString().equals(etConfirmPassword.getText().toString())) {
                Toast.makeText(this, "کلمه عبور با تکرار آن برابر نیست", Toast.LENGTH_SHORT).show();
                return false;
            }
        }
        if (etTell.getText().toString().equals("")) {
            Toast.makeText(this, "تلفن وارد نشده", Toast.LENGTH_SHORT).show();
            return false;
        }
        if (etAddress.getText().toString().equals("")) {
            Toast.makeText(this, "آدرس وارد نشده", Toast.LENGTH_SHORT).show();
            return false;
        }
        // A "-1" code marks the placeholder entry, so leaving either spinner on it fails here.
        if(OstanValueText.get(spinnerOstan.getSelectedItemPosition()).equals("-1")) {
            Toast.makeText(this, "استان انتخاب نشده", Toast.LENGTH_SHORT).show();
            return false;
        }
        if(ShahrestanValueText.get(spinnerShahrestan.getSelectedItemPosition()).equals("-1")) {
            Toast.makeText(this, "شهرستان انتخاب نشده", Toast.LENGTH_SHORT).show();
            return false;
        }

        return true;
    }
}
