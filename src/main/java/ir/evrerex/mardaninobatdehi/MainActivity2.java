/*
 * Home screen after login: a right-to-left drawer layout whose menu offers logout, password change
 * and profile, plus buttons that open booking, the booking list, web pages and an Instagram
 * profile. onCreate sets up the toolbar and drawer toggle, applies the bundled font, and fetches
 * the user's full name with a GET to GetUserFullName, showing it once the reply arrives. Logout
 * clears the shared token and credentials in SendHttpRequest, overwrites the stored credentials
 * with empty ones, and returns to LoginActivity.
 */
package ir.evrerex.mardaninobatdehi;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import ir.evrerex.mardaninobatdehi.Helpers.CallBack;
import ir.evrerex.mardaninobatdehi.Helpers.FontChangeCrawler;
import ir.evrerex.mardaninobatdehi.Helpers.Helper;
import ir.evrerex.mardaninobatdehi.Helpers.SendHttpRequest;

public class MainActivity2 extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener {

    private TextView tvUserName;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // setLayoutDirection exists only from API 17, so older devices keep the default layout
        // direction.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1){
            getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        }

        setContentView(R.layout.activity_main2);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        // syncState makes the toolbar's drawer icon match the drawer's current open or closed
        // state.
        toggle.syncState();

        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        ViewGroup rootView = findViewById(android.R.id.content);
        FontChangeCrawler fontChanger = new FontChangeCrawler(getAssets(), "fonts/BYEKAN.TTF");
        fontChanger.replaceFonts(rootView);

        // This constructor overload takes an extra empty-string argument before the callback. The
        // name is fetched asynchronously, so the header stays blank until the reply comes.
        SendHttpRequest httpRequest = new SendHttpRequest(this, Helper.ApiUrl + "GetUserFullName", null, "", new CallBack() {
            @Override
            public void onResult(String result) {
                if(result!=null && !result.equals("Error"))
                {
                    // Quotes are stripped from the raw body, so a body of "Name" in quotes becomes
                    // Name, and the result is also kept in Helper.UserFullName.
                    Helper.UserFullName= result.replace("\"","");
                    tvUserName = findViewById(R.id.tvUserName);
                    tvUserName.setText(Helper.UserFullName);
                }
                else
                {
                    Toast.makeText(MainActivity2.this,"بروز مشکل در ارتباط با سرور",Toast.LENGTH_SHORT).show();
                }
            }
        },"GET");

        httpRequest.execute();
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }


    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();
        if (id == R.id.nav_logout) {

            new AlertDialog.Builder(this)
                    .setMessage("آیا میخواهید از حساب کاربریتان خارج شوید؟")
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setPositiveButton("بله", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            SendHttpRequest.token = "";
                            SendHttpRequest.username = "";
                            SendHttpRequest.password = "";
                            // Overwrites the stored credentials with empty strings, matching the
                            // cleared static fields above.
                            Helper.saveUserAndPassword("","",MainActivity2.this);
                            Intent go = new Intent(MainActivity2.this,LoginActivity.class);
                            startActivity(go);
                            finish();
                        }
                    })
                    .setNegativeButton("خیر",null).show();

        } else if (id == R.id.nav_changepass) {
            // Started without the ForgetPass extra, so ChangePasswordActivity asks for and checks
            // the current password.
            Intent go = new Intent(this,ChangePasswordActivity.class);
            startActivity(go);
        } else if (id == R.id.nav_profile) {
            Intent go = new Intent(this,RegisterActivity.class);
            startActivity(go);
        }

        // The drawer is closed for every item, including logout while its confirmation dialog is
        // still showing.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    public void nobatdehi_onclick(View view)
    {
        Intent i = new Intent(this, NobatDehiActivity.class);
        // The parent view is passed through a static field set before the activity starts, since
        // an intent cannot carry a View.
        NobatDehiActivity.parent = findViewById(R.id.parent);
        startActivity(i);
    }

    public void nobathayeman_onclick(View view)
    {
        Intent go = new Intent(this,NobatdehiListActivity.class);
        startActivity(go);
    }

    public void rahnama_onclick(View view)
    {
    }

    public void btnGallary_Onclick(View view)
    {
        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("http://clinic.example/fa/Gallery.aspx"));
        startActivity(i);
    }

    public void btnKetab_onclick(View view)
    {
        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("http://clinic.example/fa/Student/26/Articles"));
        startActivity(i);
    }

    public void btnInsta_Onclick(View view) {
        String userName="sample_profile";//Instagram userName
        newInstagramProfileIntent(userName);
    }
    public void newInstagramProfileIntent(String userName)
    {
        Uri uri = Uri.parse("http://instagram.com/_u/" + userName);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        // Sends the link to the Instagram app package. If that app is missing, startActivity
        // throws ActivityNotFoundException, and the catch opens the same link with whatever app
        // handles it.
        intent.setPackage("com.instagram.android");
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(uri.toString())));
        }
    }


}
