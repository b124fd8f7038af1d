/*
 * Tests the quick-settings tile and the home-screen widget, which switch the foreground service.
 * Both read the static ForegroundService.isFserviceOn to choose between sending
 * STARTFOREGROUND_ACTION and sending STOPFOREGROUND_ACTION. The started service never runs in
 * these tests, so each test sets the flag by hand. Tests that set it to true put it back to false,
 * because the static value is shared with the tests that follow.
 */
package com.bradevan.phonesecurityalarmsystem.services

import android.appwidget.AppWidgetManager
import android.content.Intent
import android.service.quicksettings.Tile
import android.widget.TextView
import com.bradevan.phonesecurityalarmsystem.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class TileAndWidgetTest {
    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun tileClicksToggleTheServiceTheStateAndTheIcon() {
        val tileService = Robolectric.buildService(MyTileService::class.java).create().get()
        // After onTileAdded, and before any click, the tile is inactive.
        tileService.onTileAdded()
        val tile = tileService.qsTile
        assertEquals(Tile.STATE_INACTIVE, tile.state)
        tileService.onClick()
        // The click turns the tile active with the active icon at once, without waiting for the
        // service to set the flag.
        assertEquals(ServiceConstants.ACTION.STARTFOREGROUND_ACTION, shadowOf(app).nextStartedService.action)
        assertEquals(Tile.STATE_ACTIVE, tile.state)
        assertEquals(R.drawable.ic_notifications_active_black_24dp, tile.icon.resId)
        // The flag is set by hand because the started service does not run; the next click sees it
        // on and sends the stop action.
        ForegroundService.isFserviceOn = true
        tileService.onClick()
        ForegroundService.isFserviceOn = false
        assertEquals(ServiceConstants.ACTION.STOPFOREGROUND_ACTION, shadowOf(app).nextStartedService.action)
        assertEquals(Tile.STATE_INACTIVE, tile.state)
        assertEquals(R.drawable.ic_notifications_off_black_24dp, tile.icon.resId)
    }

    @Test
    fun tileShowsTheServiceStateWhenListening() {
        val tileService = Robolectric.buildService(MyTileService::class.java).create().get()
        ForegroundService.isFserviceOn = true
        tileService.onStartListening()
        assertEquals(Tile.STATE_ACTIVE, tileService.qsTile.state)
        ForegroundService.isFserviceOn = false
    }

    @Test
    fun tileClickAfterAStopElsewhereOnlyTurnsTheTileOff() {
        val tileService = Robolectric.buildService(MyTileService::class.java).create().get()
        ForegroundService.isFserviceOn = true
        tileService.onStartListening()
        ForegroundService.isFserviceOn = false // the notification's Stop ran, the tile still shows on
        // With the tile showing active but the flag off, the click only sets the tile inactive and
        // starts no service.
        tileService.onClick()
        assertEquals(Tile.STATE_INACTIVE, tileService.qsTile.state)
        assertNull(shadowOf(app).nextStartedService)
    }

    @Test
    fun widgetShowsOffAndAClickStartsTheService() {
        ForegroundService.isFserviceOn = false
        val widgets = shadowOf(AppWidgetManager.getInstance(app))
        // createWidget makes the provider update the new widget, so the view shows the flag's
        // value at creation.
        val view = widgets.getViewFor(widgets.createWidget(MyWidgetProvider::class.java, R.layout.widget_layout))
        assertEquals("OFF", view.findViewById<TextView>(R.id.tvWidget).text.toString())
        assertEquals(R.drawable.ic_notifications_off_black_24dp,
            shadowOf(view.findViewById<android.view.View>(R.id.widgetButton).background).createdFromResId)
        assertEquals(R.drawable.layout_bg, shadowOf(view.findViewById<android.view.View>(R.id.layout).background).createdFromResId)
        // The click fires the button's PendingIntent, and idling delivers it so that the service
        // start is recorded.
        view.findViewById<android.view.View>(R.id.widgetButton).performClick()
        ShadowLooper.idleMainLooper()
        assertEquals(ServiceConstants.ACTION.STARTFOREGROUND_ACTION, shadowOf(app).nextStartedService.action)
    }

    @Test
    fun widgetClickStopsARunningService() {
        ForegroundService.isFserviceOn = true
        // onReceive is called directly with the myOnClickTag action; with the flag on, the
        // provider sends the stop action.
        MyWidgetProvider().onReceive(app, Intent(app, MyWidgetProvider::class.java).setAction("myOnClickTag"))
        assertEquals(ServiceConstants.ACTION.STOPFOREGROUND_ACTION, shadowOf(app).nextStartedService.action)
        ForegroundService.isFserviceOn = false
    }
}
