/*
 * Binds the recording detail screen's twenty-eight views to typed fields: the text inputs, the
 * audio player controls, the histogram and the summary labels. The public constructor maps ids to
 * a 29-slot array. The private one casts each slot into the base constructor, clears the root's
 * tag and calls invalidateAll. With no variables or expressions, the flag only says whether the
 * one empty pass is still to run: invalidateAll sets it, executeBindings clears it and
 * hasPendingBindings reads it, each under the instance lock.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.textfield.TextInputEditText;
import com.solvevia.base.ui.graphs.histogram.HistogramView;
import com.solvevia.decibel.R;

public class RecordingDetailBindingImpl extends RecordingDetailBinding {
    // Maps view ids to their index in the bindings array
    private static final SparseIntArray viewIdToIndex;
    /**
     * Starts at Java's default of zero; the constructor then makes it -1, and invalidateAll makes
     * it 1.
     */
    private long dirtyFlags;

    static {
        // Index 0 is kept for the root view, so the ids start at 1, and each index has to match
        // the slot cast in the private constructor.
        viewIdToIndex = new SparseIntArray();
        viewIdToIndex.put(R.id.appBarLayout, 1);
        viewIdToIndex.put(R.id.titleToolbar, 2);
        // The four text inputs, slots 3, 7, 8 and 9, are cast to TextInputEditText, so the layout
        // must use that class there.
        viewIdToIndex.put(R.id.nameEditText, 3);
        viewIdToIndex.put(R.id.durationLabel, 4);
        viewIdToIndex.put(R.id.timeLabel, 5);
        viewIdToIndex.put(R.id.autoLocationButton, 6);
        viewIdToIndex.put(R.id.locationEditText, 7);
        viewIdToIndex.put(R.id.deviceEditText, 8);
        viewIdToIndex.put(R.id.notesEditText, 9);
        // Slot 10 must be the app's HistogramView for its cast to succeed.
        viewIdToIndex.put(R.id.histogramView, 10);
        viewIdToIndex.put(R.id.audioPlayerSeekBar, 11);
        viewIdToIndex.put(R.id.audioElapsedTimeLabel, 12);
        viewIdToIndex.put(R.id.startStopButton, 13);
        viewIdToIndex.put(R.id.audioTimeTotalLabel, 14);
        viewIdToIndex.put(R.id.freqWeightingLabel, 15);
        viewIdToIndex.put(R.id.responseTimeLabel, 16);
        viewIdToIndex.put(R.id.calibrationLabel, 17);
        viewIdToIndex.put(R.id.avgLabel, 18);
        viewIdToIndex.put(R.id.minLabel, 19);
        viewIdToIndex.put(R.id.maxLabel, 20);
        viewIdToIndex.put(R.id.peakLabel, 21);
        viewIdToIndex.put(R.id.standardLabel, 22);
        viewIdToIndex.put(R.id.thresholdLabel, 23);
        viewIdToIndex.put(R.id.exchangeRateLabel, 24);
        viewIdToIndex.put(R.id.twaLabel, 25);
        viewIdToIndex.put(R.id.doseLabel, 26);
        viewIdToIndex.put(R.id.projectedDoseLabel, 27);
        viewIdToIndex.put(R.id.deleteButton, 28);
    }

    public RecordingDetailBindingImpl(DataBindingComponent bindingComponent, View root) {
        // The 29 sizes the bindings array: slot 0 holds the root and slots 1 to 28 hold the mapped
        // views, so adding a view means raising this count.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 29, null, viewIdToIndex));
    }

    /**
     * For example, the second argument is slot 12, audioElapsedTimeLabel, and the eighth is slot
     * 0, the root CoordinatorLayout.
     */
    private RecordingDetailBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The casts follow the superclass parameter order; a swapped index of the same type binds
        // the wrong view silently, while another type throws ClassCastException.
        super(bindingComponent, root, 0, (AppBarLayout) bindings[1], (TextView) bindings[12], (SeekBar) bindings[11], (TextView) bindings[14], (ImageButton) bindings[6], (TextView) bindings[18], (TextView) bindings[17], (CoordinatorLayout) bindings[0], (Button) bindings[28], (TextInputEditText) bindings[8], (TextView) bindings[26], (TextView) bindings[4], (TextView) bindings[24], (TextView) bindings[15], (HistogramView) bindings[10], (TextInputEditText) bindings[7], (TextView) bindings[20], (TextView) bindings[19], (TextInputEditText) bindings[3], (TextInputEditText) bindings[9], (TextView) bindings[21], (TextView) bindings[27], (TextView) bindings[16], (TextView) bindings[22], (ImageButton) bindings[13], (TextView) bindings[23], (TextView) bindings[5], (MaterialToolbar) bindings[2], (TextView) bindings[25]);
        // Everything starts dirty before invalidateAll narrows it to the single flag.
        this.dirtyFlags = -1;
        // rootLayout is assigned by the super call from slot 0; its tag is cleared before
        // setRootTag puts this binding on root.
        this.rootLayout.setTag(null);
        setRootTag(root);
        // Schedules the first pass, so hasPendingBindings stays true until that pass has run.
        invalidateAll();
    }

    public void invalidateAll() {
        synchronized (this) {
            // Bit 1 is the only flag used; with no bound variables, any nonzero value just means a
            // pass is pending.
            this.dirtyFlags = 1;
        }
        // Requested after the lock is released, so the scheduling runs outside the lock.
        requestRebind();
    }

    @Override
    protected void executeBindings() {
        // No values are pushed to the views, so a pass only clears the pending state.
        synchronized (this) {
            this.dirtyFlags = 0;
        }
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // The starting -1 and the 1 both count as pending; only a finished pass gives zero.
            if (this.dirtyFlags != 0) {
                return true;
            }
            return false;
        }
    }

  @Override
  public boolean setVariable(int variableId, Object variable) {
    // The layout has no variables, so every id is refused and nothing is kept.
    return false;
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    // Zero observed fields went to the base constructor, so there is nothing to react to.
    return false;
  }
}
