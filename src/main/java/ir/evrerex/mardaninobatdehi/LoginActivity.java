/*
 * Entry screen that signs the user in through the server's token endpoint. onCreate first checks
 * connectivity and hands over to DisconnectActivity when offline. Otherwise it wires the views,
 * applies the bundled font, loads a saved server address into Helper.ApiIp and Helper.ApiUrl, and
 * logs in automatically when Helper.getUserAndPassword reports saved credentials. Login reads the
 * shared SendHttpRequest.username and password, stores the returned access_token in
 * SendHttpRequest.token, saves the credentials and opens MainActivity2.
 */
package ir.evrerex.mardaninobatdehi;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import ir.evrerex.mardaninobatdehi.Helpers.CallBack;
import ir.evrerex.mardaninobatdehi.Helpers.Connectivity;
import ir.evrerex.mardaninobatdehi.Helpers.FontChangeCrawler;
import ir.evrerex.mardaninobatdehi.Helpers.Helper;
import ir.evrerex.mardaninobatdehi.Helpers.SendHttpRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends AppCompatActivity {
    TextView tvForgetPassword;
    TextView tvRegister;
    EditText etMobile;
    EditText etPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        boolean connected = CheckNetwork();
        // When offline, none of the views are looked up. This screen finishes at once instead of
        // showing a form whose fields are still null.
        if(!connected)
        {
            Intent go = new Intent(this,DisconnectActivity.class);
            startActivity(go);
            finish();
        }
        else
        {
            etMobile = findViewById(R.id.etMobile);
            etPassword = findViewById(R.id.etPassword);

            tvRegister = findViewById(R.id.tvRegister);
            tvRegister.setPaintFlags(tvRegister.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

            tvForgetPassword = findViewById(R.id.tvForgetPassword);
            tvForgetPassword.setPaintFlags(tvForgetPassword.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
            ViewGroup rootView = findViewById(android.R.id.content);
            FontChangeCrawler fontChanger = new FontChangeCrawler(getAssets(), "fonts/BYEKAN.TTF");
            fontChanger.replaceFonts(rootView);

            // An empty saved setting keeps the default Helper.ApiIp and ApiUrl. Otherwise ApiUrl
            // is rebuilt as the saved address with api/shop/ appended directly, so the address
            // needs its own trailing slash.
            if(!Helper.LoadIpSetting(getApplicationContext()).equals(""))
            {
                Helper.ApiIp = Helper.LoadIpSetting(getApplicationContext());
                Helper.ApiUrl = Helper.ApiIp + "api/shop/";
            }


            // Connectivity is checked a second time here, so the else branch only runs if the
            // network drops between the two calls.
            if (CheckNetwork()){
                boolean logined = Helper.getUserAndPassword(getApplicationContext());
                // Login reads SendHttpRequest.username and password, so auto-login relies on the
                // earlier load having filled them.
                if(logined)
                {
                    Login();
                }
            }
            else
            {
                Toast.makeText(this,"ارتباط اینترنت قطع میباشد",Toast.LENGTH_LONG).show();
            }

        }

    }

    public void btnLogin_Click(View v)
    {
        if(etMobile.getText().toString().equals("")) {
            Toast.makeText(this, "شماره تلفن همراه وارد نشده", Toast.LENGTH_LONG).show();
        }
        else if(etPassword.getText().toString().equals("")){
            Toast.makeText(this, "کلمه عبور وارد نشده", Toast.LENGTH_LONG).show();
        }
        else {
            // Credentials are kept in SendHttpRequest's static fields instead of being passed to
            // Login, so the button and auto-login share one path.
            SendHttpRequest.username = etMobile.getText().toString();
            SendHttpRequest.password = etPassword.getText().toString();
            Login();
        }
    }

    private void Login()
    {
        // Login sets require_login and clears any old token before requesting a new one. The body
        // passed below is null, so what gets posted is left to SendHttpRequest.
        SendHttpRequest.require_login =true;
        SendHttpRequest.token = "";
        Helper.ShowProgress(this,"در حال ورود...");

        // The token endpoint is built from ApiIp, not ApiUrl, so it sits outside the api/shop/
        // routes.
        SendHttpRequest httpRequest = new SendHttpRequest(this, Helper.ApiIp +"token", null, new CallBack() {
            @Override
            public void onResult(String result) {
                try {
                    if (result != null && !result.equals("Error")) {
                        JSONObject json = new JSONObject(result);
                        // A reply without access_token throws JSONException and lands in the
                        // catch, which shows a general login error instead of the
                        // wrong-credentials message.
                        SendHttpRequest.token = json.getString("access_token");

                        Helper.saveUserAndPassword(SendHttpRequest.username, SendHttpRequest.password, getApplicationContext());
                        Intent go = new Intent(LoginActivity.this, MainActivity2.class);
                        startActivity(go);
                        finish();
                    } else {
                        Toast.makeText(LoginActivity.this, "نام کاربری یا کلمه عبور اشتباه است", Toast.LENGTH_SHORT).show();
                    }
                }catch (JSONException ex)
                {
                    Toast.makeText(LoginActivity.this, "بروز مشکل در ورود به نرم افزار", Toast.LENGTH_SHORT).show();
                } finally {
                    // Dismissing the dialog in finally closes it on success, on rejected
                    // credentials and on parse errors alike.
                    if(Helper.progressdialog!=null && Helper.progressdialog.isShowing())
                        Helper.progressdialog.dismiss();
                }
            }
        }, "POST");

        httpRequest.execute();
    }

    public void TvRegister_Click(View v){
        Intent go = new Intent(this,StartRegisterActivity.class);
        startActivity(go);
    }

    public void TvForgetPassword_Click(View v)
    {
        Intent go = new Intent(this,StartRegisterActivity.class);
        // Opens the same registration screen, flagged for the forgotten-password path.
        // ChangePasswordActivity reads the same ForgetPass key.
        go.putExtra("ForgetPass",true);
        startActivity(go);
    }

    public void Setting_onclick(View v)
    {
        Helper.ShowIpSetting(this);
    }
    public boolean CheckNetwork()
    {
        boolean wifi = Connectivity.isConnectedWifi(this);
        boolean int3G = Connectivity.isConnectedMobile(this);
        return  wifi || int3G;
    }
}
