/*
 * Shows recordings as rows with a title, time, duration and histogram preview, and plays one
 * recording at a time through a single shared MediaPlayer. Playback state lives in the adapter:
 * playingPosition marks the row being played, playingHolder is the view holder currently showing
 * it, and a main-looper handler reposts a progress runnable every 200 ms while audio plays. A
 * row's play button calls togglePlayback, which releases any earlier player and prepares a new one
 * asynchronously. The prepared listener then sets the seek bar range, starts playback and
 * refreshes the row. When selectionTracker is set, a row click selects the row instead of
 * navigating.
 */
package app.recordings

import android.media.MediaMetadataRetriever
import android.media.MediaPlayer
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.SeekBar
import androidx.navigation.Navigation
import androidx.recyclerview.selection.ItemDetailsLookup
import androidx.recyclerview.selection.SelectionTracker
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import data.recording.Recording
import app.databinding.RecordingItemBinding
import app.audio.ResponseTimeReading
import timber.log.Timber
import com.solvevia.decibel.R
import settings.ViewDetail
import settings.formatDuration
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.io.ObjectInputStream
import java.text.DateFormat

/**
 * Adapter for the recordings [RecyclerView].
 */
class RecordingsAdapter : ListAdapter<Recording, RecyclerView.ViewHolder>(RecordingDiffCallback()) {

    /**
     * A non-null tracker switches rows into selection mode: checkboxes show, and clicks select by
     * timestamp instead of navigating.
     */
    var selectionTracker: SelectionTracker<Long>? = null
    /**
     * -1 means nothing is playing; otherwise this is the adapter position of the playing
     * recording.
     */
    private var playingPosition = -1
    /**
     * Becomes null when the playing row is recycled; onBindViewHolder reattaches it when that
     * position is bound again.
     */
    private var playingHolder: RecordingViewHolder? = null
    private var mediaPlayer: MediaPlayer? = null

    /**
     * Progress updates run on the main thread, so they may touch views directly.
     */
    private val handler = Handler(Looper.getMainLooper())
    private val progressUpdater = Runnable { updateProgress() }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = getItem(position)
        val isSelected = selectionTracker?.isSelected(item.timestamp) ?: false
        with(holder as RecordingViewHolder) {
            bind(item, isSelected)
            // A holder bound at the playing position becomes playingHolder again, so its seek bar
            // and button follow the player. Any other holder is reset, because it may still show
            // playback from a row it displayed before.
            if (playingPosition == position) {
                playingHolder = this
                updatePlaybackUi()
            } else {
                resetHolder(this)
            }
        }
    }

    override fun onCurrentListChanged(previousList: MutableList<Recording>, currentList: MutableList<Recording>) {
        // The playing row follows its recording when rows are added or removed above it.
        if (playingPosition != -1) {
            // Example: if the row at index 2 is playing and a recording is inserted at index 0,
            // the same recording is found at index 3. If it is gone, indexOf gives -1, which reads
            // as nothing playing.
            playingPosition = currentList.indexOf(previousList[playingPosition])
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int):
            RecordingViewHolder {
        return RecordingViewHolder(RecordingItemBinding.inflate(LayoutInflater.from(parent.context), parent, false))
    }

    override fun onViewRecycled(holder: RecyclerView.ViewHolder) {
        super.onViewRecycled(holder)
        // If the recycled holder is the playing one, reset its UI and detach it
        if (playingPosition == holder.bindingAdapterPosition) {
            // resetHolder runs while the holder is still playingHolder, so the pending progress
            // callbacks are removed before the reference is cleared.
            playingHolder?.also { resetHolder(it) }
            playingHolder = null
        }
    }

    /**
     * Also runs when a recording finishes playing.
     */
    fun stopPlayback() {
        playingHolder?.also { resetHolder(it) }
        mediaPlayer?.release()
        mediaPlayer = null
        playingPosition = -1
    }

    private fun resetHolder(holder: RecordingViewHolder) {
        // Only the playing holder has progress callbacks pending, so callbacks are removed only in
        // that case.
        if (holder == playingHolder) {
            handler.removeCallbacks(progressUpdater)
        }
        holder.binding.apply {
            playbackSeekBar.visibility = View.GONE
            playbackSeekBar.progress = 0
            moreButton.setImageResource(R.drawable.ic_play)
        }
    }

    /**
     * Each run schedules the next one 200 ms later until removeCallbacks is called or
     * playingHolder becomes null.
     */
    private fun updateProgress() {
        playingHolder?.also {
            it.binding.playbackSeekBar.progress = mediaPlayer?.currentPosition ?: 0
            handler.postDelayed(progressUpdater, 200)
        }
    }
    
    /**
     * Called after prepare, play, pause and seek to bring the seek bar and button in line with the
     * player.
     */
    private fun updatePlaybackUi() {
        playingHolder?.also {
            it.binding.playbackSeekBar.progress = mediaPlayer?.currentPosition ?: 0
            it.binding.playbackSeekBar.visibility = View.VISIBLE
            val playing = mediaPlayer?.isPlaying ?: false
            if (playing) {
                handler.postDelayed(progressUpdater, 200)
                it.binding.moreButton.setImageResource(R.drawable.ic_pause)
            } else {
                handler.removeCallbacks(progressUpdater)
                it.binding.moreButton.setImageResource(R.drawable.ic_play)
            }
        }
    }

    /**
     * prepareAsync returns at once, and the prepared listener fires when the file is ready. If
     * setDataSource throws IOException, the error is only logged and the listeners are still set.
     */
    private fun preparePlayer(audioPath: String) {
        mediaPlayer = MediaPlayer().apply {
            try {
                setDataSource(audioPath)
                prepareAsync()
            } catch (ex: IOException) {
                Timber.e(ex)
            }
            setOnPreparedListener {
                // The seek bar range comes from the file's duration metadata
                val mmr = MediaMetadataRetriever()
                mmr.setDataSource(audioPath)
                try {
                    // The duration metadata is in milliseconds, the same unit as currentPosition.
                    // For example, "5230" gives max 5230, so a progress of 2615 is halfway.
                    // Missing metadata gives max 0.
                    playingHolder?.binding?.playbackSeekBar?.max =
                        (mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION) ?: "0").toInt()
                } catch (ex: NumberFormatException) {
                    // An unparsable duration leaves the seek bar range unchanged
                }
                mmr.release()
                // start runs before updatePlaybackUi so that isPlaying is true and the progress
                // loop begins.
                start()
                updatePlaybackUi()
            }
            setOnCompletionListener {
                stopPlayback()
            }
        }
    }

    /**
     * ViewHolder for a [Recording].
     */
    inner class RecordingViewHolder(val binding: RecordingItemBinding) :
        RecyclerView.ViewHolder(binding.root) {

        init {
            // Set once per holder; it reads boundRecording, so it acts on whichever recording is
            // bound at click time.
            binding.setClickListener { view ->
                boundRecording?.let { recording ->
                    if (selectionTracker == null) {
                        navigateToDetail(recording, view)
                    } else {
                        selectionTracker?.select(recording.timestamp)
                    }
                }
            }
            binding.histogramView.displayMode = ViewDetail.Preview
        }

        private var boundRecording: Recording? = null

        fun bind(item: Recording, isActivated: Boolean) {
            boundRecording = item
            binding.apply {
                if (selectionTracker != null) {
                    selectCheckBox.visibility = View.VISIBLE
                    selectCheckBox.isChecked = isActivated
                } else {
                    selectCheckBox.visibility = View.GONE
                }
                titleLabel.text = item.name
                // date, duration, waveFilePath and histogramFilePath are asserted non-null, so a
                // null value throws here.
                val time = DateFormat.getTimeInstance(DateFormat.MEDIUM).format(item.date!!)
                val date = DateFormat.getDateInstance(DateFormat.MEDIUM).format(item.date!!)
                // Shows the time first, then the date, separated by a comma.
                dateLabel.text = String.format("%s, %s", time, date)
                durationLabel.text = formatDuration(item.duration!!)
                item.waveFilePath!!.also { audioPath ->
                    if (File(audioPath).exists()) {
                        moreButton.isClickable = true
                        moreButton.setImageResource(R.drawable.ic_play)
                        moreButton.setOnClickListener { togglePlayback() }
                    } else {
                        moreButton.isClickable = false
                        moreButton.setImageResource(R.drawable.ic_disable)
                    }
                }
                // The listener holds the adapter so it can reach the shared player.
                playbackSeekBar.setOnSeekBarChangeListener(PlaybackSeekListener(adapter = this@RecordingsAdapter))
                item.histogramFilePath!!.also { histogramPathStr ->
                    // A recycled row drops the chart of the recording it showed before.
                    histogramView.setData(emptyList())
                    if (File(histogramPathStr).exists()) {
                        try {
                            // The file holds a serialized ArrayList<ResponseTimeReading>, read on the main
                            // thread during bind.
                            val fileIn = FileInputStream(File(histogramPathStr))
                            // use closes the object stream, which also closes the file stream
                            // beneath it.
                            ObjectInputStream(fileIn).use { `in` ->
                                (`in`.readObject() as ArrayList<ResponseTimeReading>).also { obj ->
                                    histogramView.setData(obj.toList())
                                }
                            }
                        } catch (e: ClassNotFoundException) {
                            // Read failures are printed, and the chart stays empty from the
                            // earlier reset.
                            e.printStackTrace()
                        } catch (e: IOException) {
                            e.printStackTrace()
                        }
                    }
                }
                // Applies the binding changes now instead of on the next frame.
                executePendingBindings()
            }
        }

        private fun navigateToDetail(recording: Recording, view: View) {
            // Verify the current destination.
            val currentDestination = Navigation.findNavController(view).currentDestination
            // Navigates only while the recordings list is the current destination, so a second tap
            // after navigation has started does nothing.
            if (currentDestination != null && currentDestination.id == R.id.fragment_data) {
                val action = RecordingsNavigationActions.actionRecordingDetail(recording.timestamp)
                Navigation.findNavController(view).navigate(action)
            }
        }

        /**
         * Toggle playback on and off.
         */
        private fun togglePlayback() {
            // Tapping the playing row pauses or resumes the existing player instead of restarting
            // it.
            if (bindingAdapterPosition == playingPosition) {
                if (mediaPlayer?.isPlaying == true) {
                    mediaPlayer?.pause()
                } else {
                    mediaPlayer?.start()
                }
                updatePlaybackUi()
            } else {
                // The old holder is reset before playingHolder is replaced, because resetHolder
                // compares against playingHolder to remove the progress callbacks.
                playingPosition = bindingAdapterPosition

                playingHolder?.let {
                    resetHolder(it)
                }

                mediaPlayer?.release()
                mediaPlayer = null
                playingHolder = this

                // The row UI updates only once the player's prepared listener fires.
                boundRecording?.waveFilePath?.also { path ->
                    preparePlayer(path)
                }
            }
        }

        /**
         * Called in the RecordingDetailsLookup to look up position based on [MotionEvent]
         */
        fun getItemDetails(): ItemDetailsLookup.ItemDetails<Long> =
            object : ItemDetailsLookup.ItemDetails<Long>() {
                override fun getPosition(): Int = bindingAdapterPosition
                // The key matches RecordingKeyProvider's timestamp key for the same row.
                override fun getSelectionKey(): Long = currentList[bindingAdapterPosition].timestamp
            }

    }

    /**
     * A nested class, it reaches the adapter's private player and UI methods through the reference
     * it is given.
     */
    class PlaybackSeekListener(private val adapter: RecordingsAdapter) : 
        SeekBar.OnSeekBarChangeListener {
        override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
            if (fromUser) {
                // Only user drags seek; progress set by updateProgress arrives with fromUser
                // false, so it does not trigger a seek.
                adapter.mediaPlayer?.seekTo(seekBar.progress)
            }
        }

        override fun onStartTrackingTouch(seekBar: SeekBar) {
            adapter.mediaPlayer?.seekTo(seekBar.progress)
        }

        override fun onStopTrackingTouch(seekBar: SeekBar) {
            // Releasing the thumb leaves playback paused; updatePlaybackUi then stops the progress
            // loop and shows the play icon.
            if (adapter.mediaPlayer?.isPlaying == true) {
                adapter.mediaPlayer?.pause()
            }
            adapter.updatePlaybackUi()
        }
    }

}
