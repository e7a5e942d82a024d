/*
 * Shows the saved recordings in a list and lets the user select and delete them from an edit mode
 * in the toolbar. After the view is inflated, initUI wires the list and toolbar, and the fragment
 * waits for the activity's service to be bound before observing its recordings LiveData. Each
 * emitted list goes to the adapter, and once it is committed the list scrolls and the Edit item is
 * enabled. The editMode flag and the selectionTracker are shared by the menu handler,
 * updateToolbarState and the delete dialog. Each deletion goes through the activity's service.
 */
package com.solvevia.decibel.ui.data

import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.recyclerview.selection.SelectionPredicates
import androidx.recyclerview.selection.SelectionTracker
import androidx.recyclerview.selection.StorageStrategy
import app.calibration.ActivityViewModel
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.analytics.ktx.logEvent
import com.google.firebase.ktx.Firebase
import com.solvevia.decibel.MainActivity
import com.solvevia.decibel.R
import data.recording.Recording
import app.databinding.RecordingsFragmentBinding
import app.recordings.RecordingDetailsLookup
import app.recordings.RecordingKeyProvider
import app.recordings.RecordingsAdapter
import com.pixplicity.easyprefs.library.Prefs
import settings.showMessageDialog

class DataFragment : Fragment() {
    private lateinit var binding: RecordingsFragmentBinding

    /**
     * Null outside edit mode. Its keys are recording timestamps, matched against the adapter's
     * list both here and in the adapter.
     */
    private var selectionTracker: SelectionTracker<Long>? = null


    /**
     * Matches the selected keys against the adapter's current list and shows an info dialog when
     * nothing matches; otherwise it asks for confirmation before deleting each match through the
     * service.
     */
    private fun showDeleteConfirmation() {
        val selectedKeys = selectionTracker?.selection ?: emptyList<Long>()
        // Keys with no matching row are dropped, e.g. selection {1000, 3000} over timestamps 1000,
        // 2000, 3000 yields two recordings.
        val selectedRecordings = recordingsAdapter.currentList.filter { selectedKeys.contains(it.timestamp) }

        if(selectedRecordings.isEmpty()) {
            val msg = String.format("%s", getString(R.string.ids_no_data))
            showMessageDialog(requireContext(),  msg)
        } else {
            val msg = String.format("%s\n%s",
                resources.getString(R.string.ids_this_log_will_be_deleted),
                resources.getString(R.string.ids_are_you_sure))
            val builder = MaterialAlertDialogBuilder(requireContext())
            builder.setMessage(msg)
                .setNegativeButton(resources.getString(R.string.ids_cancel)) { _, _ ->
                    // do nothing
                }
                .setPositiveButton(resources.getString(R.string.ids_delete)) { _, _ ->
                    selectedRecordings.forEach { recording ->
                        (activity as MainActivity).getService()?.deleteRecording(recording)
                    }
                    // The list itself changes only when the service's LiveData emits again; this
                    // only leaves edit mode and drops the tracker.
                    editMode = false
                    updateToolbarState()

                    Firebase.analytics.logEvent(FirebaseAnalytics.Event.SELECT_ITEM) {
                        param(FirebaseAnalytics.Param.ITEM_NAME, "recording_delete_list")
                    }
                }.show()
        }

        // show() does not block, so playback stops as soon as the dialog appears, whichever button
        // is later pressed.
        recordingsAdapter.stopPlayback()
    }

    private val activityViewModel: ActivityViewModel by activityViewModels()

    private val recordingsAdapter = RecordingsAdapter()

    private var editMode: Boolean = false

    /**
     * Syncs toolbar items, title and navigation icon with editMode. Every call in edit mode builds
     * a new tracker, so the selection starts empty, and the adapter rows are rebound to it.
     */
    private fun updateToolbarState() {
        val itemEdit = binding.titleToolbar.menu.findItem(R.id.action_edit)
        val itemDelete = binding.titleToolbar.menu.findItem(R.id.action_delete)
        val itemSelect = binding.titleToolbar.menu.findItem(R.id.action_select)

        // Edit is offered only outside edit mode and only when there is at least one recording.
        itemEdit.isVisible = !editMode && (recordingsAdapter.currentList.size > 0)
        // This reads the tracker from before the rebuild below; on entering edit mode it is still
        // null, so Delete stays hidden.
        itemDelete.isVisible = editMode && selectionTracker?.selection?.isEmpty == false
        itemSelect.isVisible = editMode
        if(editMode) {
            selectionTracker = SelectionTracker.Builder(
                "selectionItem",
                binding.recordingsListView,
                RecordingKeyProvider(recordingsAdapter),
                RecordingDetailsLookup(binding.recordingsListView),
                StorageStrategy.createLongStorage()
            ).withSelectionPredicate(
                SelectionPredicates.createSelectAnything()
            ).build()

            // Update the title and menu items whenever the selection changes
            selectionTracker?.addObserver(object: SelectionTracker.SelectionObserver<Long>() {
                // Keeps the title count, Delete visibility and the select-all icon in step with
                // the selection, e.g. 3 of 5 selected gives the indeterminate icon, 5 of 5 the
                // full one, 0 the blank one.
                override fun onSelectionChanged() {
                    super.onSelectionChanged()

                    // Skips updates fired after edit mode was left, such as the clearSelection
                    // that the back button triggers after clearing editMode.
                    if(editMode) {
                        val size = selectionTracker?.selection?.size()
                        binding.titleToolbar.title = getString(R.string.ids_num_selected, size)

                        itemDelete.isVisible = (size ?: 0) > 0
                        if((size ?: 0) > 0) {
                            val allSelected = ((size ?: 0) == recordingsAdapter.currentList.size)
                            itemSelect.icon = ContextCompat.getDrawable(requireContext(),
                                if (allSelected) R.drawable.ic_check_box_all else R.drawable.ic_check_box_indeterminate)
                        } else {
                            itemSelect.icon = ContextCompat.getDrawable(requireContext(), R.drawable.ic_check_box_blank)
                        }
                    }
                }
            })

            // When the selection tracker is instantiated,
            // we need to set the title to the current number of selected items.
            val size = selectionTracker?.selection?.size()
            // A newly built tracker has no selection, so this shows a count of zero.
            binding.titleToolbar.title = getString(R.string.ids_num_selected, size)

            // Force the navigation button to look like a back button.
            binding.titleToolbar.navigationIcon = ContextCompat.getDrawable(requireContext(), R.drawable.ic_back)

            // editMode is cleared before clearSelection so the observer ignores that change, and
            // updateToolbarState then restores the normal toolbar.
            binding.titleToolbar.setNavigationOnClickListener {
                editMode = false
                selectionTracker?.clearSelection()
                updateToolbarState()
            }

        } else {
            selectionTracker = null
            binding.titleToolbar.title = getString(R.string.ids_data)
            binding.titleToolbar.navigationIcon = null
        }

        // The adapter receives the same tracker, or null, so rows and toolbar share one selection.
        recordingsAdapter.selectionTracker = selectionTracker

        // Rebind all rows so they pick up the current edit mode.
        recordingsAdapter.notifyItemRangeChanged(0, recordingsAdapter.itemCount)
    }

    // MARK: - SETUP UI

    private fun initUI() {
        // Set these initial values
        binding.emptyContainer.visibility = View.GONE
        // The loading text stays until the first list arrives in onRecordingsChanged.
        binding.loadingText.visibility = View.VISIBLE

        // Split the description around the "[icon]" placeholder.
        val desc = getString(R.string.ids_tap_to_save_log_desc)
        // The text before the placeholder goes to the first view and the text after it to the
        // second.
        val text1 = desc.split("[icon]")[0]
        val text2 = desc.split("[icon]")[1]

        binding.tapToSave1Text.text = text1
        binding.tapToSave2Text.text = text2

        binding.tryNowButton.setOnClickListener(this::onTryNowClick)

        binding.recordingsListView.adapter = recordingsAdapter

        // The toolbar set as action bar receives the inflated menu that updateToolbarState and
        // onPrepareOptionsMenu look up by id.
        setHasOptionsMenu(true)

        val activity = activity as AppCompatActivity
        activity.setSupportActionBar(binding.titleToolbar)
    }

    private fun onTryNowClick(view: View) {
        openSplScreen()
    }

    // MARK: - CORE DATA SERVICE

    private fun observeCoreService() {
        val service = (activity as MainActivity).getService()

        // Tied to the view lifecycle; if the service is null, nothing is observed and the loading
        // text stays visible.
        service?.recordingsLiveData?.observe(viewLifecycleOwner) {
            onRecordingsChanged(it)
        }
    }

    private fun onRecordingsChanged(recordings: List<Recording>?) {
        binding.loadingText.visibility = View.GONE

        // Display the empty container if there are no recordings to display.
        binding.emptyContainer.visibility = if (recordings.isNullOrEmpty()) View.VISIBLE else View.GONE

        val listAdapter = recordingsAdapter
        // The callback runs after the diff is applied, so itemCount already reflects the new list.
        listAdapter.submitList(recordings) {
            onListCommitted(recordings ?: emptyList())
        }
    }

    private fun onListCommitted(recordings: List<Recording>) {
        this@DataFragment.binding.recordingsListView.scrollToPosition(recordingsAdapter.itemCount - 1)

        // The menu may not be inflated yet when the first list arrives.
        val itemEdit = binding.titleToolbar.menu.findItem(R.id.action_edit)
        // findItem can return null here, hence the safe call.
        itemEdit?.isEnabled = !recordings.isEmpty()
    }

    // MARK: - NAVIGATION

    private fun openSplScreen() {
        val mainActivity = activity as MainActivity
        // Switching the bottom navigation's selected item moves the user to the SPL tab.
        mainActivity.binding.bottomNavBar.selectedItemId = R.id.nav_item_spl

        Firebase.analytics.logEvent(FirebaseAnalytics.Event.SELECT_ITEM) {
            param(FirebaseAnalytics.Param.ITEM_NAME, "recording_try_now")
        }
    }

    // MARK: - CREATE VIEW

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // binding is lateinit, and every other method reads it, so they must run after this.
        binding = RecordingsFragmentBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.menu_data_appbar, menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when(item.itemId) {
            R.id.action_edit -> {
                editMode = true
                updateToolbarState()

                recordingsAdapter.stopPlayback()

                Firebase.analytics.logEvent(FirebaseAnalytics.Event.VIEW_ITEM) {
                    param(FirebaseAnalytics.Param.ITEM_NAME, "recording_edit_list")
                }

                true
            }
            R.id.action_select -> {
                // Acts as a toggle: any selection is cleared, otherwise every row is selected,
                // e.g. 2 of 5 selected clears to 0, and 0 selected becomes 5.
                if(selectionTracker?.hasSelection() == true) {
                    // Clear selection through the "selectionTracker" so that observers are notified.
                    selectionTracker?.clearSelection()
                } else {
                    // "SelectionTracker" does not have a "selectAll()" method -- so handle manually.
                    recordingsAdapter.currentList.forEach {
                        selectionTracker?.select(it.timestamp)
                    }
                }
                // Playback is stopped whenever the selection is bulk-changed.
                recordingsAdapter.stopPlayback()
                true
            }
            R.id.action_delete -> {
                showDeleteConfirmation()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun onPause() {
        super.onPause()
        // Playback does not continue while the fragment is paused.
        recordingsAdapter.stopPlayback()
    }

    override fun onPrepareOptionsMenu(menu: Menu) {
        super.onPrepareOptionsMenu(menu)

        val itemEdit = binding.titleToolbar.menu.findItem(R.id.action_edit)
        val itemDelete = binding.titleToolbar.menu.findItem(R.id.action_delete)
        val itemSelect = binding.titleToolbar.menu.findItem(R.id.action_select)

        // Unlike updateToolbarState, this shows Delete for the whole of edit mode, even with
        // nothing selected.
        itemEdit.isEnabled = recordingsAdapter.currentList.isNotEmpty()
        itemEdit.isVisible = !editMode
        itemDelete.isVisible = editMode
        itemSelect.isVisible = editMode
    }

    // MARK: - VIEW CREATED

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The UI is set up before subscribing, so the adapter and loading state exist before any
        // recordings arrive.
        initUI()

        // Subscribe to core bound state changes
        activityViewModel.serviceBound.observe(viewLifecycleOwner)
        { isCoreBound ->
            onCoreBoundChanged(isCoreBound = isCoreBound)
        }

        // Reset the badge on the bottom navigation's data item.
        Prefs.putInt(getString(R.string.settingKeyBottomNavDataBadgeNumber), 0)
    }

    /**
     * Only a true value subscribes to the service; false leaves any existing observer as it is.
     */
    private fun onCoreBoundChanged(isCoreBound: Boolean) {
        if(isCoreBound) {
            observeCoreService()
        }
    }
}
