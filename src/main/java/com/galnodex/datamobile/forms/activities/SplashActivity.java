/*
 * Acts as the start-up gate: it makes sure the camera, storage and phone-state permissions are
 * granted, then runs the Init task. Init loads settings, prepares directories and sounds, reads
 * the device ID, license info and barcode templates, may start WaitInfoService, and saves
 * settings. When Init ends, the splash opens WelcomePageNew on first launch or ActivityLogin
 * otherwise, and finishes itself. The three PERMISSION_ flags are written by checkPermissions and
 * read by getPermissionText.
 */
package com.galnodex.datamobile.forms.activities;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galnodex.datamobile.R;
import com.galnodex.datamobile.common.Core;
import com.galnodex.datamobile.common.DMSettings;
import com.galnodex.datamobile.common.Licensing;
import com.galnodex.datamobile.common.elements.DMBaseFragmentActivity;
import com.galnodex.datamobile.common.helpers.BCTemplatesCore;
import com.galnodex.dmelements.classes.DMAsyncLoader;
import com.galnodex.dmelements.classes.DMAsyncTask;
import com.galnodex.datamobile.common.helpers.Utils;
import com.galnodex.datamobile.common.helpers.WaitInfoService;
import com.galnodex.datamobile.common.obj.DMLicType;

public class SplashActivity extends DMBaseFragmentActivity {
    TextView tvSplashPermissions;
    Button btnSplashCheckPermissions;
    LinearLayout llSplashPermissions;

    /**
     * Set by checkPermissions on API 23 and above; on older versions they stay false because the
     * check returns early.
     */
    boolean PERMISSION_CAMERA;
    boolean PERMISSION_WRITE_READ_EXTERNAL_STORAGE;
    boolean PERMISSION_PHONE_STATE;

    @Override
    protected void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );

        setContentView( R.layout.activity_splash );

        tvSplashPermissions = (TextView) findViewById( R.id.tvSplashPermissions );
        btnSplashCheckPermissions = (Button) findViewById( R.id.btnSplashCheckPermissions );
        llSplashPermissions = (LinearLayout) findViewById( R.id.llSplashPermissions );

        btnSplashCheckPermissions.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick( View v ) {
                requestPermissions();
            }
        });

        // With permissions missing, the system dialog comes first; its answer arrives in
        // onRequestPermissionsResult, which calls startInit.
        if( !checkPermissions() ) {
            requestPermissions();
        } else {
            DMAsyncLoader.newInstance().startTask( new Init() );
        }
    }

    /**
     * Runs after the permission dialog: if anything is still denied, it shows the panel with the
     * retry button rather than reopening the dialog.
     */
    public void startInit() {
        if( !checkPermissions() ) {
            llSplashPermissions.setVisibility( View.VISIBLE );
        } else {
            DMAsyncLoader.newInstance().startTask( new Init() );
        }
    }

    public boolean checkPermissions() {
        try {
            // Runtime permissions exist only from API 23, so earlier versions count as granted.
            if( Build.VERSION.SDK_INT < 23 )
                return true;

            PERMISSION_CAMERA = PackageManager.PERMISSION_GRANTED == ContextCompat.checkSelfPermission( this, Manifest.permission.CAMERA );
            PERMISSION_PHONE_STATE = PackageManager.PERMISSION_GRANTED == ContextCompat.checkSelfPermission( this, Manifest.permission.READ_PHONE_STATE );

            // Storage counts as granted only when both write and read are granted; & on booleans
            // evaluates both sides.
            PERMISSION_WRITE_READ_EXTERNAL_STORAGE =
                    (PackageManager.PERMISSION_GRANTED == ContextCompat.checkSelfPermission( this, Manifest.permission.WRITE_EXTERNAL_STORAGE ))
                            & (PackageManager.PERMISSION_GRANTED == ContextCompat.checkSelfPermission( this, Manifest.permission.READ_EXTERNAL_STORAGE ));

            // Refreshes the panel text on every check, so the panel that startInit shows matches
            // the current grants.
            tvSplashPermissions.setText( getPermissionText() );

            return PERMISSION_CAMERA & PERMISSION_WRITE_READ_EXTERNAL_STORAGE & PERMISSION_PHONE_STATE;
        } catch( Exception e ) {
            e.printStackTrace();
            // An unexpected failure counts as granted, so start-up goes on to Init instead of
            // stopping here.
            return true;
        }
    }

    public void requestPermissions() {
        try {
            // Asks for all four permissions in one dialog with request code 1; the code is not
            // checked when the answer returns.
            ActivityCompat.requestPermissions(
                    SplashActivity.this,
                    new String[]{
                            Manifest.permission.CAMERA,
                            Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.READ_PHONE_STATE },
                    1);
        } catch( Exception e ) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRequestPermissionsResult( int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults ) {
        // Ignores grantResults and checks the grants again itself through startInit.
        startInit();
        super.onRequestPermissionsResult( requestCode, permissions, grantResults );
    }

    public String getPermissionText() {
        // Fills two placeholders in the resource string, for camera and for storage, with one of
        // two fixed words each; the phone-state flag is not shown.
        return String.format(
                Utils.getResourcesString( R.string.res_request_permissions_text ),
                PERMISSION_CAMERA ? "да" : "нет",
                PERMISSION_WRITE_READ_EXTERNAL_STORAGE ? "да" : "нет" );
    }

    /*
        <ASYNC_TASKS>
    */
    class Init extends DMAsyncTask {
        public Init() {
            super( SplashActivity.this );
        }
        @Override
        protected Object doInBackground( Object... params ) {
            try {
                // Runs first because the later steps write into DMSettings fields, which
                // saveSettings at the end then persists.
                DMSettings.initialization( SplashActivity.this );

                Core.checkDirs();
                Core.checkSounds();

                DMSettings.DeviceID = Licensing.GetDeviceID( SplashActivity.this );
                DMSettings.SAVED_ID = "" + DMSettings.DeviceID;

                Licensing.GetLicenseInfo( SplashActivity.this );

                new BCTemplatesCore().read();

                // With either standard license flag set, web access is turned off and its path and
                // credentials are overwritten with "0" before the save below, so the stored
                // settings hold these values too.
                if( DMLicType.INSTANCE.getDM_STANDART() || DMLicType.INSTANCE.getDM_STANDART_PRO() ) {
                    DMSettings.WebUse = false;
                    DMSettings.WebPath = "0";
                    DMSettings.WebLogin = "0";
                    DMSettings.WebPass = "0";
                }

                // The service starts only when notifications are enabled in the loaded settings.
                if( DMSettings.UseNotif ) {
                    Intent waitInfoIntent = new Intent( getApplicationContext(), WaitInfoService.class );
                    waitInfoIntent.addCategory( "WaitInfoService" );
                    startService( waitInfoIntent );
                }

                DMSettings.saveSettings();

                return true;
            } catch( Exception e ) {
                e.printStackTrace();
                // onPostExecute ignores this true/false result and navigates either way.
                return false;
            }
        }

        @Override
        protected void onPostExecute( Object result ) {
            super.onPostExecute( result );
            try {
                // Read after Init has loaded settings; WelcomePageNew clears this flag on its last
                // page.
                if( DMSettings.IsFirstLaunch ) {
                    startActivity( new Intent( SplashActivity.this, WelcomePageNew.class ) );
                } else {
                    startActivity( new Intent( SplashActivity.this, ActivityLogin.class ) );
                }

                // Finishing removes the splash from the back stack, so Back does not return to it.
                finish();
            } catch( Exception e ) {
                e.printStackTrace();
            }
        }
    }
    /*
        </ASYNC_TASKS>
    */
}
