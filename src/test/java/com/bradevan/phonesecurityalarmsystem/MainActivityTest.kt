package com.bradevan.phonesecurityalarmsystem

import android.app.ActivityManager
import android.app.admin.DevicePolicyManager
import android.content.ComponentName
import androidx.appcompat.app.AlertDialog
import androidx.core.view.GravityCompat
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.impl.WorkManagerImpl
import com.bradevan.phonesecurityalarmsystem.services.ForegroundService
import com.bradevan.phonesecurityalarmsystem.services.SMSRetrieverSyncWorker
import com.bradevan.phonesecurityalarmsystem.services.ServiceConstants
import com.bradevan.phonesecurityalarmsystem.settings.SettingActivity
import com.bradevan.phonesecurityalarmsystem.ui.ChooseActionActivity
import com.bradevan.phonesecurityalarmsystem.ui.MainActivity
import com.bradevan.phonesecurityalarmsystem.utils.DeviceAdminHelper
import com.bradevan.phonesecurityalarmsystem.utils.SharedPrefUtil
import com.google.android.material.navigation.NavigationView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import java.util.concurrent.TimeUnit
import kotlin.concurrent.thread

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private val app = RuntimeEnvironment.getApplication()

    /** Starts MainActivity the way the launcher does: from the manifest's launcher intent. */
    private fun launch(): ActivityController<MainActivity> {
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        @Suppress("UNCHECKED_CAST")
        val activityClass = Class.forName(intent.component!!.className) as Class<MainActivity>
        return Robolectric.buildActivity(activityClass, intent).setup()
    }

    private fun MainActivity.navView() = findViewById<NavigationView>(R.id.navView)

    private fun MainActivity.select(itemId: Int) {
        navView().menu.performIdentifierAction(itemId, 0)
        ShadowLooper.idleMainLooper()
    }

    @Test
    fun startShowsTheMainScreen() {
        val activity = launch().get()
        val menu = activity.navView().menu
        val items = (0 until menu.size()).map { menu.getItem(it).title.toString() }
        val switch = activity.findViewById<android.widget.Switch>(R.id.switchBtn)
        println("Screen: ${activity.supportActionBar!!.title} | ${switch.text} switch " +
                (if (switch.isChecked) "on" else "off") + " | drawer: $items")
        assertEquals(activity.getString(R.string.app_name), activity.supportActionBar!!.title)
        val toolbar = activity.findViewById<androidx.appcompat.widget.Toolbar>(R.id.toolbarMain)
        (0 until toolbar.childCount).map { toolbar.getChildAt(it) }.single { it is android.widget.ImageButton }.performClick()
        val drawer = activity.findViewById<androidx.drawerlayout.widget.DrawerLayout>(R.id.drawerLayout)
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        drawer.computeScroll() // the drawer slides in as the screen is drawn
        assertTrue(drawer.isDrawerVisible(GravityCompat.START))
        assertFalse(switch.isChecked)
        assertEquals(listOf("Premium", "Settings", "Uninstall"), items)
    }

    @Test
    fun switchShowsTheServiceStateAndArmsOrDisarms() {
        val controller = launch()
        val activity = controller.get()
        val switch = activity.findViewById<android.widget.Switch>(R.id.switchBtn)
        switch.performClick()
        assertEquals(ServiceConstants.ACTION.STARTFOREGROUND_ACTION, shadowOf(app).nextStartedService.action)

        val running = ActivityManager.RunningServiceInfo()
        running.service = ComponentName(app, ForegroundService::class.java)
        shadowOf(app.getSystemService(ActivityManager::class.java)).setServices(listOf(running))
        controller.pause().resume()
        assertTrue(switch.isChecked)
        switch.performClick()
        assertEquals(ServiceConstants.ACTION.STOPFOREGROUND_ACTION, shadowOf(app).nextStartedService.action)
    }

    @Test
    fun remoteActionButtonAndSettingsItemOpenTheirScreens() {
        val activity = launch().get()
        activity.findViewById<android.view.View>(R.id.remoteActionBtn).performClick()
        assertEquals(ChooseActionActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        activity.select(R.id.nav_settings)
        assertEquals(SettingActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        assertFalse(activity.findViewById<androidx.drawerlayout.widget.DrawerLayout>(R.id.drawerLayout)
            .isDrawerOpen(GravityCompat.START))
    }

    @Test
    fun premiumWithoutPlayStoreMakesNobodyPremium() {
        val activity = launch().get()
        activity.select(R.id.nav_premium)
        assertFalse(SharedPrefUtil(app).isPremiumUser())
        assertNull(ShadowToast.getLatestToast())
    }

    @Test
    fun uninstallRemovesAnActiveDeviceAdminAfterYes() {
        val activity = launch().get()
        activity.select(R.id.nav_uninstall)
        assertEquals("Device Admin is already deactivated.", ShadowToast.getTextOfLatestToast())

        val admin = ComponentName(app, DeviceAdminHelper.MyDeviceAdminReceiver::class.java)
        val dpm = app.getSystemService(DevicePolicyManager::class.java)
        shadowOf(dpm).setActiveAdmin(admin)
        activity.select(R.id.nav_uninstall)
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(dialog.isShowing)
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        ShadowLooper.idleMainLooper()
        assertFalse(dpm.isAdminActive(admin))
    }

    @Test
    fun startEnqueuesTheFifteenMinuteSmsResync() {
        val workManager = WorkManager.getInstance(app)
        val tag = SMSRetrieverSyncWorker::class.java.name
        val before = workManager.getWorkInfosByTag(tag).get().map { it.id }
        launch()
        val added = workManager.getWorkInfosByTag(tag).get().filter { it.id !in before }
        assertEquals(1, added.size)
        assertEquals(WorkInfo.State.ENQUEUED, added[0].state)
        var interval = 0L
        thread { // Room refuses the main thread
            interval = WorkManagerImpl.getInstance(app).workDatabase.workSpecDao()
                .getWorkSpec(added[0].id.toString())!!.intervalDuration
        }.join()
        assertEquals(TimeUnit.MINUTES.toMillis(15), interval)
    }
}
