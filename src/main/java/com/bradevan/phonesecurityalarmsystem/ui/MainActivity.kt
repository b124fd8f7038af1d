/*
 * Main screen of the alarm app. A switch starts or stops `ForegroundService` by sending it an
 * action string. The switch's checked state is re-read from `Utils.isServiceRunning` on resume and
 * again shortly after each toggle. A navigation drawer leads to the premium purchase flow through
 * `BillingManager`, to settings, and to removing device admin. `onCreate` also starts the
 * retriever API and the sync worker.
 */
package com.bradevan.phonesecurityalarmsystem.ui

import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.util.Log
import android.view.MenuItem
import android.widget.Toast

import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope

import com.bradevan.phonesecurityalarmsystem.R
import com.bradevan.phonesecurityalarmsystem.billing.BillingManager
import com.bradevan.phonesecurityalarmsystem.billing.BillingResponseListener
import com.bradevan.phonesecurityalarmsystem.databinding.ActivityMainBinding
import com.bradevan.phonesecurityalarmsystem.enums.BillingResponse
import com.bradevan.phonesecurityalarmsystem.services.ForegroundService
import com.bradevan.phonesecurityalarmsystem.services.SMSRetrieverSyncWorker
import com.bradevan.phonesecurityalarmsystem.services.ServiceConstants
import com.bradevan.phonesecurityalarmsystem.settings.SettingActivity
import com.bradevan.phonesecurityalarmsystem.utils.DeviceAdminHelper
import com.bradevan.phonesecurityalarmsystem.utils.LogUtil
import com.bradevan.phonesecurityalarmsystem.utils.Utils
import com.bradevan.phonesecurityalarmsystem.viewmodel.MainViewModel
import com.google.android.material.navigation.NavigationView

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class MainActivity : AppCompatActivity(), NavigationView.OnNavigationItemSelectedListener {

    private lateinit var binding: ActivityMainBinding
    /**
     * These lazy views read `binding` on first access, so they must not be touched before
     * `onCreate` assigns it; otherwise the `lateinit` property throws.
     */
    private val switchButton by lazy { binding.switchBtn }
    private val mDrawerLayout by lazy { binding.drawerLayout }
    private val navigationView by lazy { binding.navView }

    /**
     * The service can start or stop while this screen is away, so the switch is resynced with the
     * real service state every time the activity returns to the foreground.
     */
    override fun onResume() {
        super.onResume()
        switchButton.isChecked = Utils.isServiceRunning(this, ForegroundService::class.java)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityMainBinding.inflate(layoutInflater)
        setContentView(binding.root)

        setSupportActionBar(binding.toolbarMain)
        supportActionBar?.apply {
            setDisplayHomeAsUpEnabled(true)
            setHomeButtonEnabled(true)
            setHomeAsUpIndicator(R.drawable.ic_menu_black_24dp) // hamburger
        }

        ViewModelProvider(this)[MainViewModel::class.java]

        handleClickListeners()

        val toggle = ActionBarDrawerToggle(
            this,
            mDrawerLayout,
            binding.toolbarMain,
            R.string.navigation_drawer_open,
            R.string.navigation_drawer_close
        )

        // The toggle is registered as a drawer listener so it receives the drawer's open and close
        // events.
        mDrawerLayout.addDrawerListener(toggle)

        // Both calls get the application context rather than the activity, so the work they start
        // does not hold a reference to this screen.
        Utils.startRetrieverApi(applicationContext, "MainActivityTag")

        SMSRetrieverSyncWorker.startWorkManager(context = applicationContext)
    }

    override fun onBackPressed() {
        if (mDrawerLayout.isDrawerOpen(navigationView)) {
            mDrawerLayout.closeDrawer(navigationView)
        } else {
            // With the drawer closed, Back sends the whole task to the background instead of
            // finishing the activity, so this screen stays alive.
            moveTaskToBack(true)
        }
    }

    private fun handleClickListeners() {
        navigationView.setNavigationItemSelectedListener(this)

        switchButton.setOnClickListener {
            // The branch depends on whether the service is actually running, not on the switch's
            // checked flag, which the click has already flipped. For example, if the service is
            // running, the stop action is sent.
            if (Utils.isServiceRunning(this, ForegroundService::class.java)) {
                initService(ServiceConstants.ACTION.STOPFOREGROUND_ACTION)
            } else {
                initService(ServiceConstants.ACTION.STARTFOREGROUND_ACTION)
            }
        }

        binding.remoteActionBtn.setOnClickListener {
            startActivity(
                Intent(
                    this,
                    ChooseActionActivity::class.java
                )
            )
        }
    }

    /**
     * Sends `customAction` to `ForegroundService` through `startService`, and the service acts on
     * the action string. The switch is then corrected after a delay.
     */
    private fun initService(customAction: String) {
        val i = Intent(this, ForegroundService::class.java)
        i.action = customAction
        startService(i)

        // Give the service time to start or stop before syncing the switch state
        GlobalScope.launch(context = Dispatchers.Main) {
            delay(500)
            // If the service has not finished starting or stopping within the 500 ms delay, the
            // switch shows the old state until the next `onResume`.
            switchButton.isChecked = Utils.isServiceRunning(this@MainActivity, ForegroundService::class.java)
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.home) {
            // The action bar's home button, shown as the hamburger icon, opens the drawer from the
            // start edge.
            mDrawerLayout.openDrawer(GravityCompat.START)
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onNavigationItemSelected(menuItem: MenuItem): Boolean {
        when (menuItem.itemId) {
            R.id.nav_premium -> {
                // A new `BillingManager` is created on each tap. The listener reacts to only two
                // responses: "not owned" launches the purchase flow, and "owned" shows a
                // confirmation. Any other response is ignored.
                val billingManager = BillingManager(context = this@MainActivity)
                billingManager.listener = object : BillingResponseListener {
                    override fun onCall(response: BillingResponse) {
                        if (response == BillingResponse.PURCHASE_QUERY_ITEM_NOT_OWNED) {
                            billingManager.purchasePremiumClick(this@MainActivity)
                            Log.d("dev_loge", "abstractCallback: 1")
                        } else if (response == BillingResponse.PURCHASE_QUERY_ITEM_OWNED) {
                            Log.d("dev_loge", "abstractCallback: 2")
                            // Each toast is launched in `lifecycleScope`, which runs on the main
                            // thread, so billing callbacks can show it. The launch is dropped once
                            // the activity is destroyed.
                            lifecycleScope.launch {
                                Toast.makeText(
                                    this@MainActivity,
                                    "Premium purchase refreshed. You are a premium user.",
                                    Toast.LENGTH_SHORT
                                ).show()
                            }
                        }
                    }

                    // Every error code produces the same "billing unavailable" message, and
                    // `responseCode` itself is not used.
                    override fun onError(responseCode: Int) {
                        lifecycleScope.launch {
                            Toast.makeText(
                                this@MainActivity,
                                getString(R.string.error_billing_unavailable),
                                Toast.LENGTH_SHORT
                            ).show()
                        }
                    }
                }
            }

            R.id.nav_settings -> {
                startActivity(Intent(this, SettingActivity::class.java))
            }

            R.id.nav_uninstall -> {
                val deviceAdminHelper = DeviceAdminHelper(this)
                // Removal is offered only while device admin is active. The removal runs only
                // after the user confirms with the positive button.
                if (deviceAdminHelper.isDeviceActive) {
                    val message = getString(R.string.dialog_remove_device_admin_message)
                    val dialog = Utils.createAlertDialog(
                        this, message, true, R.string.yes
                    ) {
                        LogUtil.d(LOG_TAG, "showPurchasePremiumDialog: POSITIVE")
                        deviceAdminHelper.removeDeviceAdmin()
                    }
                    // The safe call skips showing the dialog when `createAlertDialog` returns
                    // null.
                    dialog?.show()
                } else {
                    Toast.makeText(this, "Device Admin is already deactivated.", Toast.LENGTH_SHORT)
                        .show()
                }
            }
        }

        // Every item, including unknown ones, closes the drawer and returns true, which marks the
        // item as handled and selected.
        mDrawerLayout.closeDrawer(GravityCompat.START)
        return true
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Only request code 1 is handled, and only the first permission's result is checked. An
        // empty result array, as when the request is interrupted, counts as denied.
        if (requestCode == 1) {
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(this, "Permission granted!", Toast.LENGTH_SHORT).show()
            } else {
                Toast.makeText(this, "Permission denied", Toast.LENGTH_SHORT).show()
            }
        }
    }

    companion object {
        internal const val LOG_TAG = "MainActivity"
    }
}
