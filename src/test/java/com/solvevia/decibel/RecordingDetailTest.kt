/*
 * Robolectric tests of the recording detail screen. Each test feeds a 1000.0 ToneSource to
 * ShadowAudioRecord, saves a take with Host.saveTake, opens the first row on the Data tab and
 * checks the detail screen against the one take the service holds. The checks cover the shown
 * values, a rename reaching both the database and the list, the CSV zip export, and deletion.
 * openSavedTake sets the shared activity field that firstRow and saved read, so it must run first
 * in every test. Steps are separated by Host.waitReal and by idling the main looper's shadow.
 */
package com.solvevia.decibel

import android.os.Environment
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.RecyclerView
import app.databinding.RecordingDetailBinding
import com.solvevia.base.services.ToneSource
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.fakes.RoboMenuItem
import org.robolectric.shadows.ShadowAudioRecord
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaPlayer
import android.widget.ListView
import java.io.File
import java.time.Duration
import java.util.zip.ZipFile

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class RecordingDetailTest {
    /**
     * Assigned in openSavedTake. JUnit builds a new instance for each test method, so no activity
     * carries over from one test to the next.
     */
    private lateinit var activity: MainActivity

    /**
     * Returns the holder of whatever child sits at index 0 after a forced layout, which is the top
     * row of the Data list.
     */
    private fun firstRow(): RecyclerView.ViewHolder {
        val list = activity.findViewById<RecyclerView>(R.id.recordingsListView)
        list.measure(0, 0)
        // At xhdpi (2 px per dp), the configured 360 × 640 dp screen is 720 × 1280 px, so the list
        // gets the full screen. RecyclerView only adds its child views during layout, so
        // getChildAt(0) depends on this call.
        list.layout(0, 0, 720, 1280)
        return list.getChildViewHolder(list.getChildAt(0))
    }

    /** A take measured and saved on the SPL tab, then opened from its row on the Data tab. */
    private fun openSavedTake(): RecordingDetailBinding {
        ShadowAudioRecord.setSource(ToneSource(1000.0, 0.3))
        activity = Host.launchAfterOnboarding()
        Host.saveTake(activity)
        // Switching the bottom bar to Data shows the list that now holds the take just saved.
        activity.binding.bottomNavBar.selectedItemId = R.id.nav_item_data
        Host.waitReal(0.5)
        firstRow().itemView.performClick()
        // Frames pass, so the toolbar builds its menu as a phone's screen would.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        Host.waitReal(0.5)
        // Fails at once if the row click did not reach the detail destination, before the binding
        // lookup below.
        assertEquals(R.id.fragment_recording_detail, activity.navHostFragment.navController.currentDestination?.id)
        // getBinding gives null for a view that was not inflated through data binding; the !!
        // turns that into an immediate failure.
        return DataBindingUtil.getBinding(Host.screen(activity))!!
    }

    /**
     * single() throws unless the service holds exactly one recording, so every test that calls
     * this also proves the take was not saved twice.
     */
    private fun saved() = activity.getService()!!.recordingsLiveData!!.value!!.single()

    @Test
    fun theDetailShowsTheSavedTakesValues() {
        val binding = openSavedTake()
        val take = saved()
        assertEquals("Record 1", binding.nameEditText.text.toString())
        // The assertions tie durationText to the average level, bitDepthText to the peak and
        // sampleRateText to the projected dose, each with one decimal; for example, an average of
        // 62.34 must read "62.3 dB".
        assertEquals(String.format("%.1f dB", take.avg), binding.durationText.text.toString())
        assertEquals(String.format("%.1f dB", take.peak), binding.bitDepthText.text.toString())
        assertEquals(String.format("%.1f %%", take.dosimeterProjectedDose), binding.sampleRateText.text.toString())
    }

    @Test
    fun anEditedNameIsSavedToTheDatabaseAndTheDataList() {
        val players = mutableListOf<ShadowMediaPlayer>()
        // Every player reports a 1000 ms duration with no preparation delay. Each player created
        // is collected, so the test can later check which ones were released.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(1000, 0) }
        ShadowMediaPlayer.setCreateListener { _, player -> players += player }
        val binding = openSavedTake()
        binding.nameEditText.setText("Workshop")
        val fragment = activity.navHostFragment.childFragmentManager.primaryNavigationFragment!!
        // Calls the fragment's menu handler directly with a fake Save item, instead of tapping the
        // toolbar.
        fragment.onOptionsItemSelected(RoboMenuItem(R.id.action_save))
        Host.waitReal(1.0)
        assertEquals("Workshop", saved().name)
        // The reloaded take has its own player; the one before it is let go.
        assertTrue(players.size >= 2)
        // END is the state a shadow player enters after release(), so every player except the
        // newest must have been released.
        assertTrue(players.dropLast(1).all { it.state == ShadowMediaPlayer.State.END })
        // Back on the Data list, the first row must show the new name too.
        activity.onSupportNavigateUp()
        Host.waitReal(0.5)
        assertEquals("Workshop", firstRow().itemView.findViewById<TextView>(R.id.nameLabel).text.toString())
    }

    @Test
    fun theCsvExportZipHoldsTheTakesRows() {
        openSavedTake()
        val fragment = activity.navHostFragment.childFragmentManager.primaryNavigationFragment!!
        // Export opens a popup list, and its first entry is picked to produce the zip.
        fragment.onOptionsItemSelected(RoboMenuItem(R.id.action_export))
        val popup = shadowOf(Host.app).latestPopupWindow
        (popup.contentView as ListView).performItemClick(null, 0, 0)
        // The export finishes by starting an activity whose intent carries the file as
        // EXTRA_STREAM.
        assertTrue(shadowOf(activity).nextStartedActivity.hasExtra(android.content.Intent.EXTRA_STREAM))
        // The zip is read back from the app's external Downloads folder under its fixed name.
        val zip = ZipFile(File(activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "DecibelXData.zip"))
        val text = zip.getInputStream(zip.getEntry("DecibelXData.txt")).reader().readText()
        assertTrue(text.contains(String.format("Avg (dB-A): %.1f", saved().avg)))
        // At least one line must be two one-decimal numbers joined by a comma, such as
        // "12.5,63.2", so the file holds data rows and not only the summary.
        assertTrue(text.lines().count { Regex("""\d+\.\d,\d+\.\d""").matches(it) } > 0)
    }

    @Test
    fun deleteRemovesTheRecording() {
        val binding = openSavedTake()
        // A finger scrolls the content up to Delete, below the player and the captioned values.
        repeat(3) { Host.drag(binding.histogramView.parent.parent as View, -400f) }
        // saveButton is the binding name of the button tapped here to delete; its confirm dialog's
        // positive button then removes the take.
        Host.tap(binding.saveButton)
        Host.tap((ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE))
        Host.waitReal(1.0)
        assertTrue(activity.getService()!!.recordingsLiveData!!.value!!.isEmpty())
        // Once the take is deleted, navigation returns to the Data list.
        assertEquals(R.id.fragment_data, activity.navHostFragment.navController.currentDestination?.id)
    }
}
