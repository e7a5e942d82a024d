/*
 * Robolectric tests of the saved-recordings tab. Each test plays a ToneSource into the microphone,
 * starts a returning user with Host.launchAfterOnboarding and saves takes through Host.saveTake,
 * then checks the list rows, the delete flow or the free limit. The activity field is set inside
 * each test, so saveTake and openData only work after the launch. Rows are read from the
 * RecyclerView's laid-out children rather than from the adapter, so what is checked is what is
 * drawn.
 */
package com.solvevia.decibel

import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.RecyclerView
import app.databinding.RecordingsFragmentBinding
import com.solvevia.base.services.ToneSource
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.fakes.RoboMenuItem
import org.robolectric.shadows.ShadowAudioRecord
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class DataFragmentTest {
    private lateinit var activity: MainActivity

    private fun saveTake() = Host.saveTake(activity)

    /**
     * Switches the bottom bar to the data tab and lets half a second of real time pass while the
     * looper runs. The binding returned is the one attached to the shown fragment's root view, and
     * the !! fails the test if that view has none.
     */
    private fun openData(): RecordingsFragmentBinding {
        activity.binding.bottomNavBar.selectedItemId = R.id.nav_item_data
        Host.waitReal(0.5)
        return DataBindingUtil.getBinding(Host.screen(activity))!!
    }

    private fun rows(binding: RecordingsFragmentBinding): List<RecyclerView.ViewHolder> {
        val list = binding.recordingsListView
        // Nothing lays the list out on its own here. Measuring and laying it out at 720 by 1280
        // pixels (360 by 640 dp at xhdpi) makes it create the rows that fit.
        list.measure(0, 0)
        list.layout(0, 0, 720, 1280)
        return (0 until list.childCount).map { list.getChildViewHolder(list.getChildAt(it)) }
    }

    @Test
    fun aSavedTakeAppearsInTheListWithItsNameAndDuration() {
        ShadowAudioRecord.setSource(ToneSource(1000.0, 0.3))
        activity = Host.launchAfterOnboarding()
        saveTake()
        val binding = openData()
        // single() fails unless exactly one row is shown. Host.saveTake waits for 1.2 s of audio
        // before saving, which is why the duration reads 00:00:01.
        val row = rows(binding).single().itemView
        assertEquals("Record 1", row.findViewById<TextView>(R.id.nameLabel).text.toString())
        assertEquals("00:00:01", row.findViewById<TextView>(R.id.durationLabel).text.toString())
    }

    @Test
    fun twoTakesSelectedAndDeletedEmptyTheListAndTheDatabase() {
        ShadowAudioRecord.setSource(ToneSource(1000.0, 0.3))
        activity = Host.launchAfterOnboarding()
        saveTake()
        saveTake()
        val binding = openData()
        assertEquals(2, binding.recordingsListView.adapter!!.itemCount)
        // The options items go straight to the shown fragment rather than through a toolbar, in
        // this order: edit mode, then select (which here must take both rows), then delete. The
        // confirmation that delete opens is accepted.
        val fragment = activity.navHostFragment.childFragmentManager.primaryNavigationFragment!!
        fragment.onOptionsItemSelected(RoboMenuItem(R.id.action_edit))
        fragment.onOptionsItemSelected(RoboMenuItem(R.id.action_select))
        fragment.onOptionsItemSelected(RoboMenuItem(R.id.action_delete))
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // One second of real time lets the deletion reach both the adapter and the service's
        // recordings LiveData before either is checked.
        Host.waitReal(1.0)
        assertEquals(0, binding.recordingsListView.adapter!!.itemCount)
        assertTrue(activity.getService()!!.recordingsLiveData!!.value!!.isEmpty())
    }

    @Test
    fun aFreeUsersThirdSaveMeetsTheLimit() {
        ShadowAudioRecord.setSource(ToneSource(1000.0, 0.3))
        activity = Host.launchAfterOnboarding()
        saveTake()
        saveTake()
        // Host.saveTake returns the save dialog it confirmed, so a latest dialog that is a
        // different object is the limit notice. The count of 2 shows the third take was not kept.
        val third = saveTake()
        val limit = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(limit !== third)
        assertEquals(activity.getString(R.string.ids_save_history_count_limit_desc), Host.dialogMessage())
        assertEquals(2, activity.getService()!!.recordingsLiveData!!.value!!.size)
    }
}
