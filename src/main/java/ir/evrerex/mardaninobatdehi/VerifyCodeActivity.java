/*
 * Checks the code the user types against Helper.CurrentVerifyCode, decrypted with RijndaelCrypt.
 * On success it routes to ChangePasswordActivity in password-recovery mode, or to RegisterActivity
 * otherwise, handing on the static mobile number.
 */
package ir.evrerex.mardaninobatdehi;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;

import ir.evrerex.mardaninobatdehi.Helpers.Helper;
import ir.evrerex.mardaninobatdehi.Helpers.RijndaelCrypt;

public class VerifyCodeActivity extends AppCompatActivity {
    private EditText etRecivedCode;
    public static String mobile="";
    /**
     * Counts wrong tries for this instance only. The third miss closes the screen, and a new
     * instance starts again at zero.
     */
    int FailCount=0;
    private boolean ForgetPassword=false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verify_code);
        etRecivedCode=findViewById(R.id.etRecivedCode);
        ForgetPassword=getIntent().getBooleanExtra("ForgetPass",false);

    }

    public void btnCheckVerifyCode_onclick(View view) {
        RijndaelCrypt crypt=new RijndaelCrypt("ENCRYPTION_KEY_PLACEHOLDER");
        // The typed text goes through Helper.ReplacePersianNumber before an exact string
        // comparison with the decrypted code.
        String recivedCode=Helper.ReplacePersianNumber(etRecivedCode.getText().toString());

        if(!crypt.decrypt(Helper.CurrentVerifyCode).equals(recivedCode)){
            FailCount++;
            if(FailCount==3)
                this.finish();
        }
        else{
            Intent in=new Intent(getApplicationContext(),RegisterActivity.class);
            if(ForgetPassword) {
                in = new Intent(getApplicationContext(), ChangePasswordActivity.class);
                in.putExtra("ForgetPass", ForgetPassword);
                in.putExtra("Mobile",mobile);
            }
            else
                RegisterActivity.mobile=mobile;
            startActivity(in);
            finish();
        }
    }
}
