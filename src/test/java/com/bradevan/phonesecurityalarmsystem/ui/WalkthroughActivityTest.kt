/*
 * Tests which pages WalkthroughActivity gives the walkthrough screen, under Robolectric. The test
 * finds the controls by their text, pages forward until the finish button shows, counts the pages
 * and checks the first title.
 */
package com.bradevan.phonesecurityalarmsystem.ui

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class WalkthroughActivityTest {

    /**
     * Lists the view and then all its descendants, depth first, so controls can be found without
     * ids.
     */
    private fun View.all(): List<View> = listOf(this) + ((this as? ViewGroup)?.let { group ->
        (0 until group.childCount).flatMap { group.getChildAt(it).all() }
    } ?: emptyList())

    /** Pages forward to the finish button, returning the first title and the number of pages. */
    private fun walkThrough(walkthroughInfo: Int?): Pair<String, Int> {
        val intent = Intent(RuntimeEnvironment.getApplication(), WalkthroughActivity::class.java)
        walkthroughInfo?.let { intent.putExtra("walkthrough_info", it) }
        val activity = Robolectric.buildActivity(WalkthroughActivity::class.java, intent).setup().get()
        val views = activity.window.decorView.all()
        // The first view with text that is not a button is the first page's title, because the
        // title is added before the description.
        val firstTitle = views.filterIsInstance<TextView>().first { it !is Button && it.text.isNotEmpty() }.text.toString()
        val next = views.filterIsInstance<Button>().first { it.text == ">" }
        val finish = views.filterIsInstance<Button>().first { it.text == "Ok, Got it!" }
        // The finish button is shown only on the last page, so each click of next until it shows
        // adds one page.
        var pages = 1
        while (finish.visibility != View.VISIBLE) {
            next.performClick()
            pages++
        }
        finish.performClick()
        assertTrue(activity.isFinishing)
        return firstTitle to pages
    }

    @Test
    fun showsTheInstructionsForFiveAndTheWidgetGuideOtherwise() {
        // An extra of 5 gives five pages that begin with the turn-on instructions; no extra gives
        // four pages that begin with the widget guide.
        assertEquals("Turn on Alsys Alarm System" to 5, walkThrough(5))
        assertEquals("Add Widget" to 4, walkThrough(null))
    }
}
