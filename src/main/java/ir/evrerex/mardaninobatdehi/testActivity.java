/*
 * Shows the activity_test layout and nothing else; it keeps no state and handles no input.
 */
package ir.evrerex.mardaninobatdehi;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

public class testActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test);
    }
}
