/*
 * Lets the user set a new password, either while logged in or after a forgotten-password
 * verification, and posts it to the server. onCreate reads the ForgetPass flag and Mobile from the
 * launching intent, and in forgot mode it hides the current-password row. The button handler runs
 * Validate, builds a JSON body holding the new password and Helper.CurrentVerifyCode, and picks
 * the ChangePassword or ChangeForgetPassword endpoint. On success the new password replaces
 * SendHttpRequest.password, is saved through Helper.saveUserAndPassword, and the user is sent back
 * to LoginActivity.
 */
package ir.evrerex.mardaninobatdehi;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import ir.evrerex.mardaninobatdehi.Helpers.CallBack;
import ir.evrerex.mardaninobatdehi.Helpers.Helper;
import ir.evrerex.mardaninobatdehi.Helpers.SendHttpRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangePasswordActivity extends AppCompatActivity {
    EditText etPassword;
    EditText etNewPasword;
    EditText etNewPasswordConfirm;
    /**
     * True when launched from the forgotten-password flow. It switches the endpoint, adds mobile
     * to the body and skips both current-password checks in Validate.
     */
    private boolean ForgetPassword=false;
    /**
     * Holds the Mobile intent extra, which getStringExtra returns as null when it is absent. It is
     * only put in the body in forgot mode.
     */
    private String Mobile="";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);

        etPassword = findViewById(R.id.etPassword);
        etNewPasword = findViewById(R.id.etNewPassword);
        etNewPasswordConfirm = findViewById(R.id.etNewPasswordConfirm);

        ForgetPassword = getIntent().getBooleanExtra("ForgetPass",false);
        Mobile = getIntent().getStringExtra("Mobile");

        if(ForgetPassword){
            LinearLayout CurrentPassLayout = findViewById(R.id.CurrentPassLayout);
            // Hiding this row matches Validate, which never reads etPassword when ForgetPassword
            // is true.
            CurrentPassLayout.setVisibility(View.GONE);
        }
    }

    public void btnChangePass_Click(View v)
    {
        if(Validate())
        {
            JSONObject object = new JSONObject();
            try {

                object.put("password",etNewPasword.getText().toString());
                // The verify code is sent in both modes and is whatever value
                // Helper.CurrentVerifyCode holds at this point.
                object.put("verify_code",Helper.CurrentVerifyCode);
                if(ForgetPassword)
                    object.put("mobile",Mobile);
            } catch (JSONException e) {
                // A JSONException here is only printed, so the request still goes out with the
                // keys that were already put.
                e.printStackTrace();
            }

            String req = "ChangePassword";
            if(ForgetPassword)
                req="ChangeForgetPassword";

            // The request runs asynchronously once execute is called. The callback treats null or
            // the literal "Error" as failure and anything else as success, without parsing the
            // body.
            SendHttpRequest httpRequest = new SendHttpRequest(this, Helper.ApiUrl +req, object, new CallBack() {
                @Override
                public void onResult(String result) {
                    if(result!=null && !result.equals("Error"))
                    {
                        // Updating the shared password keeps the current-password check in
                        // Validate and the stored credentials matching the new value.
                        SendHttpRequest.password = etNewPasword.getText().toString();
                        Helper.saveUserAndPassword(SendHttpRequest.username,SendHttpRequest.password,getApplicationContext());
                        Toast.makeText(ChangePasswordActivity.this,"کلمه عبور شما با موفقیت تغییر کرد",Toast.LENGTH_SHORT).show();
                        Intent go = new Intent(ChangePasswordActivity.this,LoginActivity.class);
                        startActivity(go);
                        // finish removes this screen from the back stack, so pressing back on the
                        // login screen does not return here.
                        finish();
                    }
                    else
                    {
                        Toast.makeText(ChangePasswordActivity.this,"بروز مشکل در تغییر کلمه عبور",Toast.LENGTH_SHORT).show();
                    }
                }
            },"POST");

            httpRequest.execute();
        }
    }

    /**
     * Checks run in order and stop at the first failure, each showing one toast: current password
     * filled (normal mode only), new password filled, confirmation filled, confirmation equal to
     * new password, and current password equal to SendHttpRequest.password (normal mode only). For
     * example, a new password "abc" confirmed as "abd" fails at the fourth check, even if the
     * current password is also wrong.
     */
    public boolean Validate()
    {
        if(etPassword.getText().toString().equals("") && !ForgetPassword)
        {
            Toast.makeText(this,"کلمه عبور فعلی وارد نشده",Toast.LENGTH_SHORT).show();
            return false;
        }
        else if (etNewPasword.getText().toString().equals(""))
        {
            Toast.makeText(this,"کلمه عبور جدید وارد نشده",Toast.LENGTH_SHORT).show();
            return false;
        }
        else if (etNewPasswordConfirm.getText().toString().equals(""))
        {
            Toast.makeText(this,"تکرار کلمه عبور وارد نشده",Toast.LENGTH_SHORT).show();
            return false;
        }
        else if (!etNewPasswordConfirm.getText().toString().equals(etNewPasword.getText().toString()))
        {
            Toast.makeText(this,"کلمه عبور جدید با تکرار آن یکی نیست",Toast.LENGTH_SHORT).show();
            return false;
        }
        else if(!etPassword.getText().toString().equals(SendHttpRequest.password) && !ForgetPassword)
        {
            Toast.makeText(this,"پسورد فعلی درست وارد نشده",Toast.LENGTH_SHORT).show();
            return false;
        }
        return  true;
    }
}
