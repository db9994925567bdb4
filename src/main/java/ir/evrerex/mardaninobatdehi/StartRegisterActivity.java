/*
 * Starts phone verification, for sign-up or, when the ForgetPass extra is true, for password
 * recovery. A five-digit code is generated, encrypted with RijndaelCrypt into
 * Helper.CurrentVerifyCode and POSTed with the mobile number. An empty reply then opens
 * VerifyCodeActivity, which decrypts the same shared value to check what the user types.
 */
package ir.evrerex.mardaninobatdehi;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import ir.evrerex.mardaninobatdehi.Helpers.CallBack;
import ir.evrerex.mardaninobatdehi.Helpers.FontChangeCrawler;
import ir.evrerex.mardaninobatdehi.Helpers.Helper;
import ir.evrerex.mardaninobatdehi.Helpers.RijndaelCrypt;
import ir.evrerex.mardaninobatdehi.Helpers.SendHttpRequest;

import java.security.SecureRandom;

import org.json.JSONException;
import org.json.JSONObject;

public class StartRegisterActivity extends AppCompatActivity {
    /**
     * Read from the ForgetPass extra in onCreate; it picks the endpoint and is passed on to
     * VerifyCodeActivity.
     */
    private boolean ForgetPassword = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start_register);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        FontChangeCrawler fontChanger = new FontChangeCrawler(getAssets(), "fonts/BYEKAN.TTF");
        fontChanger.replaceFonts(this.findViewById(android.R.id.content));
        ForgetPassword=getIntent().getBooleanExtra("ForgetPass",false);
    }

    public void btnGetVerifyCode_onclick(View view) {
        EditText mobile=findViewById(R.id.etMobile);
        if(mobile.getText().toString().equals("")){
            Toast.makeText(this,"شماره تلفن همراه وارد نشده",Toast.LENGTH_LONG).show();
            return;
        }
        SecureRandom rand = new SecureRandom();
        // five-digit verification code
        int myCode=rand.nextInt(90000) + 10000;
        RijndaelCrypt crypt=new RijndaelCrypt("ENCRYPTION_KEY_PLACEHOLDER");
        String code=String.valueOf(myCode);
        // The encrypted code is kept in the static Helper.CurrentVerifyCode so VerifyCodeActivity
        // can decrypt it, which needs a RijndaelCrypt built there from the same key string.
        Helper.CurrentVerifyCode=crypt.encrypt(code.getBytes());
        final String mobi=mobile.getText().toString();
        JSONObject body=new JSONObject();
        try {
            body.put("mobile",mobi);
            body.put("verify_code", Helper.CurrentVerifyCode);
        } catch (JSONException e) {
            // A JSON error here only logs; the request still goes out with whatever body was built
            // so far.
            e.printStackTrace();
        }
        String action="SendVerifyCode";
        if(ForgetPassword)
            action="SendVerifyCodeForPassword";

        // An empty encrypted value stops the send, and no message is shown.
        if (!Helper.CurrentVerifyCode.equals("")){
            Helper.ShowProgress(this, "لطفا صبر کنید");
            SendHttpRequest request =new SendHttpRequest(this, Helper.ApiUrl+action, body, new CallBack() {
                @Override
                public void onResult(String resultStr) {
                    if(resultStr!=null && !resultStr.equals("Error")) {
                        // A non-empty reply is treated as a server message and shown, keeping the
                        // user on this screen; only an empty reply counts as success.
                        if(!resultStr.equals("")){
                            Toast.makeText(StartRegisterActivity.this,resultStr,Toast.LENGTH_SHORT).show();
                        }
                        else {
                            Intent in = new Intent(getApplicationContext(), VerifyCodeActivity.class);
                            in.putExtra("ForgetPass", ForgetPassword);
                            // The number is handed over through VerifyCodeActivity's static field,
                            // and ForgetPass through the intent.
                            VerifyCodeActivity.mobile = mobi;
                            startActivity(in);
                            finish();
                        }
                    }else{
                        Toast.makeText(StartRegisterActivity.this,"بروز مشکل در ارتباط با سرور",Toast.LENGTH_SHORT).show();

                    }
                    // Runs on every outcome, closing the dialog opened before the request.
                    if(Helper.progressdialog.isShowing())
                        Helper.progressdialog.dismiss();
                }
            },"POST");
            request.execute();
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        onBackPressed();
        return true;
    }
}
