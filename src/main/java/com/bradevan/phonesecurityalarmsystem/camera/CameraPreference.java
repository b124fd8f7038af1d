/*
 * Settings screen for the recording feature: it hosts a preference fragment, shows two status
 * icons, and asks the in-app billing service which items are owned. onCreate binds to the billing
 * service. When the connection arrives, checkownedItems writes the recordOnPref flag to default
 * shared preferences. onResume reads that flag back into mIsPremium, which picks the star icon and
 * decides whether the purchase button starts a purchase. The camera icon shows whether every
 * permission in PERMISSIONS is granted, and onDestroy releases the binding made in onCreate.
 */
package com.bradevan.phonesecurityalarmsystem.camera;

import android.Manifest;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import com.android.vending.billing.IInAppBillingService;
import com.bradevan.phonesecurityalarmsystem.R;
import com.bradevan.phonesecurityalarmsystem.billing.BillingManager;
import com.bradevan.phonesecurityalarmsystem.billing.BillingProvider;

import java.util.ArrayList;
import java.util.Objects;

public class CameraPreference extends AppCompatActivity implements BillingProvider{
    /**
     * Set only after the first successful connection, so the first onResume, which usually runs
     * before the bind completes, stays silent, while later resumes with no service show the toast.
     */
    private boolean activityAlreadyStarted = false;
    private ImageView cameraPerm, cameraPurchase;
    /**
     * hasPermissions returns true only when every entry is granted; cameraPermOnClick requests the
     * whole array in one batch.
     */
    private String[] PERMISSIONS = {
            Manifest.permission.CAMERA,
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    /**
     * Null until onServiceConnected and again after onServiceDisconnected; checkownedItems
     * dereferences it, so it is only called where this is known to be non-null.
     */
    private IInAppBillingService mService;
                         private ServiceConnection mServiceConn = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            mService = null;
        }

        @Override
        public void onServiceConnected(ComponentName name,
                                       IBinder service) {
            // Wraps the raw binder in the AIDL proxy; the owned-items check runs at once so the
            // stored premium flag is refreshed as soon as billing is reachable.
            mService = IInAppBillingService.Stub.asInterface(service);
            checkownedItems();
            activityAlreadyStarted = true;
        }
    };
    private BillingManager mBillingManager;
    private SharedPreferences prefs;
    private boolean mIsPremium;


    @Override
    public void onResume() {
        super.onResume();

        // mServiceConn is assigned at construction and never cleared, so only mService decides
        // this branch.
        if( (mService != null) && (mServiceConn != null)) {
            checkownedItems();
        } else {
            if(activityAlreadyStarted) {
                Toast.makeText(this, getResources().getString(R.string.toast_null_billingservice), Toast.LENGTH_SHORT).show();
            }
        }

        // Read after the owned-items check so a flag it wrote with apply(), which updates the
        // in-memory preferences at once, is already visible; a result arriving later through
        // onServiceConnected shows only on the next resume.
        mIsPremium = prefs.getBoolean("recordOnPref", false);

        // Checked again on every resume so the icon follows grants made in the permission dialog
        // or in system settings.
        if(!hasPermissions(this, PERMISSIONS)) {
            cameraPerm.setBackgroundResource(R.drawable.ic_videocam_off_black_24dp);
        } else {
            cameraPerm.setBackgroundResource(R.drawable.ic_videocam_black_24dp);
        }

        if(!hasPermissions(this, PERMISSIONS)) {
            Toast.makeText(this, "Allow Permissions for app to work properly", Toast.LENGTH_SHORT).show();
        }

        if(!mIsPremium) {
            cameraPurchase.setBackgroundResource(R.drawable.ic_star_half_black_24dp);
        } else {
            cameraPurchase.setBackgroundResource(R.drawable.ic_star_black_24dp);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera_preference);
        // The fragment commit runs asynchronously, so the two icons looked up below must belong to
        // the activity layout itself.
        getSupportFragmentManager().beginTransaction().replace(R.id.content, new MyPreferenceFragment()).commit();
        setupActionBar();
        cameraPerm = findViewById(R.id.cameraPerm);
        cameraPurchase = findViewById(R.id.cameraPurchase);
        // mIsPremium starts from the last stored result so the purchase button behaves correctly
        // before the billing service answers.
        prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        mIsPremium = prefs.getBoolean("recordOnPref", false);

        mBillingManager = new BillingManager(this);

        // Targets the package explicitly because implicit service intents are rejected for
        // binding; BIND_AUTO_CREATE starts the service if it is not already running.
        Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        serviceIntent.setPackage("com.android.vending");
        bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE);
    }

    public static class MyPreferenceFragment extends PreferenceFragmentCompat {
        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String s) {

        }

        @Override
        public void onCreate(final Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.camera_preferences);
            Preference premiumPref = findPreference("premium_btn_onclick");
            premiumPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    // Shows an informational dialog whose positive button only dismisses it;
                    // returning false reports the click as not handled, so the preference's own
                    // click handling still runs.
                    new AlertDialog.Builder(getContext(), android.R.style.Theme_Material_Dialog_Alert)
                            .setTitle("ALSYS Premium Feature")
                            .setView(R.layout.dialog_camera_premium)
                            .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            })
                            .setIcon(R.drawable.ic_perm_device_information_black_24dp)
                            .show();
                    return false;
                }
            });
        }
    }

    public void cameraPermOnClick(View view) {
        // Request code 1 tags this request in the permission result; when everything is already
        // granted, only a toast is shown.
        if(!hasPermissions(this, PERMISSIONS)) {
            ActivityCompat.requestPermissions(this, PERMISSIONS, 1);
        } else {
            Toast.makeText(this, "Permissions Granted", Toast.LENGTH_SHORT).show();
        }
    }

    public void cameraPurchaseOnClick(View view) {
        // A non-premium user is sent into the BillingManager purchase flow hosted by this
        // activity; mIsPremium is the value loaded in onCreate or the latest onResume.
        if(!mIsPremium) {
            mBillingManager.purchasePremiumClick(this);
        } else {
            Toast.makeText(this,"You are Premium!", Toast.LENGTH_SHORT).show();
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void setupActionBar() {
        if (getSupportActionBar() != null)
        {
            getSupportActionBar().setTitle("Hidden Special Settings");
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }

    private boolean hasPermissions(Context context, String... permissions) {
        // A null context, a null array or an empty array all count as granted; otherwise the first
        // denied permission returns false.
        if (context != null && permissions != null) {
            for (String permission : permissions) {
                if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the binding made in onCreate.
        if (mServiceConn != null) {
            unbindService(mServiceConn);
        }
    }

    @Override
    public BillingManager getBillingManager() {
        return mBillingManager;
    }

    private void checkownedItems() {

        try {

            // Queries owned one-time items with billing API version 3 and no continuation token; a
            // response code of 0 means success, and any other code leaves the stored flag
            // unchanged.
            Bundle ownedItems = mService.getPurchases(3, getPackageName(),
                    "inapp", null);
            int response = ownedItems.getInt("RESPONSE_CODE");

            if (response == 0) {
                ArrayList<String> ownedSkus =
                        ownedItems.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
                ArrayList<String> purchaseDataList =
                        ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");

                SharedPreferences prefs;
                SharedPreferences.Editor editor;
                prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                editor = prefs.edit();
                // An empty purchase list means nothing is owned, so the premium flag is cleared; a
                // null list leaves the flag untouched.
                if (purchaseDataList != null && (purchaseDataList.size() == 0)) {
                    editor.putBoolean("recordOnPref", false);
                    editor.apply();
                }

                if(purchaseDataList != null) {
                    // The SKU and purchase-data lists are matched by index. Each entry rewrites
                    // the flag, setting it true only for the premium SKU, so the value that
                    // remains is the one written for the final entry.
                    for (int i = 0; i < purchaseDataList.size(); ++i) {

                        String sku = null;
                        // With no SKU list, sku stays null, which never equals the premium SKU, so
                        // the flag is written false.
                        if(ownedSkus != null) {
                            sku = ownedSkus.get(i);
                        }
                        if (Objects.equals(sku, "phonesecurityalarmsystem_get_premium_sku")) {
                            editor.putBoolean("recordOnPref", true);
                            editor.apply();
                        } else {
                            editor.putBoolean("recordOnPref", false);
                            editor.apply();
                        }
                    }
                }
            }
        } catch (RemoteException e) {
            // A failed remote call is only logged, and the stored flag keeps its previous value.
            e.printStackTrace();
        }
    }
}
