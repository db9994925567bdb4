/*
 * Shown when no network is found. The retry button simply relaunches LoginActivity, which checks
 * connectivity again and comes back here if it is still down.
 */
package ir.evrerex.mardaninobatdehi;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import ir.evrerex.mardaninobatdehi.Helpers.Connectivity;

public class DisconnectActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_disconnect);
    }

    public void Retry_onclick(View v)
    {
        Intent go = new Intent(this,LoginActivity.class);
        startActivity(go);
        finish();
    }

    /**
     * Reports a connection when either the Wi-Fi check or the mobile-data check of Connectivity
     * succeeds.
     */
    public boolean CheckNetwork()
    {
        boolean wifi = Connectivity.isConnectedWifi(this);
        boolean int3G = Connectivity.isConnectedMobile(this);
        return  wifi || int3G;
    }
}
