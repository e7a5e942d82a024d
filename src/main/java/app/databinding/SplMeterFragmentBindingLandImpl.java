/*
 * Builds a view binding for a layout rooted in a MotionLayout. The public constructor has
 * mapBindings walk the inflated tree and place each view whose id is in VIEW_IDS at its slot in an
 * array. The private constructor then casts those slots and passes the views to the base class. No
 * variables or expressions are bound, so the dirty flag, guarded by this object's lock, only
 * records whether a rebind has been asked for since the last executeBindings. markDirty and
 * invalidateAll set the flag and call requestRebind, hasPendingBindings reads it, and
 * executeBindings clears it.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;

/**
 * Binding for the main fragment layout. It binds no expressions, so the dirty flag only records
 * whether the first binding pass has run.
 */
public class SplMeterFragmentBindingLandImpl extends SplMeterFragmentBinding {

    /**
     * Maps each view id to its slot in the bindings array. Slot 0 is the root and has no entry
     * here. Slots run 1 to 45, and each number must be unique.
     */
    private static final SparseIntArray VIEW_IDS = new SparseIntArray();

    static {
        // The slot numbers here are the array indexes that the private constructor reads.
        // Renumbering a view means changing its cast as well, or the wrong view lands in a
        // base-class field.
        VIEW_IDS.put(com.solvevia.decibel.R.id.scaleChartView, 1);
        VIEW_IDS.put(com.solvevia.decibel.R.id.bottomDigitalFrame, 2);
        VIEW_IDS.put(com.solvevia.decibel.R.id.instantaneousValueLabel, 3);
        VIEW_IDS.put(com.solvevia.decibel.R.id.avgValueLabel, 4);
        VIEW_IDS.put(com.solvevia.decibel.R.id.avgLabel, 5);
        VIEW_IDS.put(com.solvevia.decibel.R.id.maxValueLabel, 6);
        VIEW_IDS.put(com.solvevia.decibel.R.id.maxLabel, 7);
        VIEW_IDS.put(com.solvevia.decibel.R.id.resetMaxAndPeakButton, 8);
        VIEW_IDS.put(com.solvevia.decibel.R.id.middleAnalogFrame, 9);
        VIEW_IDS.put(com.solvevia.decibel.R.id.gaugeMeter, 10);
        VIEW_IDS.put(com.solvevia.decibel.R.id.gaugeMinPeakView, 11);
        VIEW_IDS.put(com.solvevia.decibel.R.id.durationLabel, 12);
        VIEW_IDS.put(com.solvevia.decibel.R.id.gaugeNeedle, 13);
        VIEW_IDS.put(com.solvevia.decibel.R.id.startStopButton, 14);
        VIEW_IDS.put(com.solvevia.decibel.R.id.resetButton, 15);
        VIEW_IDS.put(com.solvevia.decibel.R.id.saveButton, 16);
        VIEW_IDS.put(com.solvevia.decibel.R.id.autoSaveSeekbar, 17);
        VIEW_IDS.put(com.solvevia.decibel.R.id.summaryButton, 18);
        VIEW_IDS.put(com.solvevia.decibel.R.id.calibrationButton, 19);
        VIEW_IDS.put(com.solvevia.decibel.R.id.themeButton, 20);
        VIEW_IDS.put(com.solvevia.decibel.R.id.freqWeightingButton, 21);
        VIEW_IDS.put(com.solvevia.decibel.R.id.upgradeButton, 22);
        VIEW_IDS.put(com.solvevia.decibel.R.id.topGraphViewPager, 23);
        VIEW_IDS.put(com.solvevia.decibel.R.id.floatingControlsClickView, 24);
        VIEW_IDS.put(com.solvevia.decibel.R.id.graphIndicator, 25);
        VIEW_IDS.put(com.solvevia.decibel.R.id.instantaneousValueFloatingLabel, 26);
        VIEW_IDS.put(com.solvevia.decibel.R.id.floatingStartStopButton, 27);
        VIEW_IDS.put(com.solvevia.decibel.R.id.scaleTypeButton, 28);
        VIEW_IDS.put(com.solvevia.decibel.R.id.scaleTypeButtonText, 29);
        VIEW_IDS.put(com.solvevia.decibel.R.id.octaveTypeButton, 30);
        VIEW_IDS.put(com.solvevia.decibel.R.id.octaveTypeButtonText, 31);
        VIEW_IDS.put(com.solvevia.decibel.R.id.fftSizeButton, 32);
        VIEW_IDS.put(com.solvevia.decibel.R.id.fftSizeButtonText, 33);
        VIEW_IDS.put(com.solvevia.decibel.R.id.fftWindowButton, 34);
        VIEW_IDS.put(com.solvevia.decibel.R.id.fftWindowButtonText, 35);
        VIEW_IDS.put(com.solvevia.decibel.R.id.histogramTypeButton, 36);
        VIEW_IDS.put(com.solvevia.decibel.R.id.histogramTypeText, 37);
        VIEW_IDS.put(com.solvevia.decibel.R.id.micPermissionText, 38);
        VIEW_IDS.put(com.solvevia.decibel.R.id.gotoSystemSettingsButton, 39);
        VIEW_IDS.put(com.solvevia.decibel.R.id.scaleRefButton, 40);
        VIEW_IDS.put(com.solvevia.decibel.R.id.expandCollapseButton, 41);
        VIEW_IDS.put(com.solvevia.decibel.R.id.nextGraphButton, 42);
        VIEW_IDS.put(com.solvevia.decibel.R.id.prevGraphButton, 43);
        VIEW_IDS.put(com.solvevia.decibel.R.id.loudNoiseAlarmLine, 44);
        VIEW_IDS.put(com.solvevia.decibel.R.id.loudNoiseAlarmButton, 45);
    }

    /**
     * Holds slot 0, the same MotionLayout that the base receives as its root view argument.
     */
    private final androidx.constraintlayout.motion.widget.MotionLayout rootLayout;

    /**
     * Public entry point: inflation code hands over the root, and this constructor turns it into
     * the slot array before the private constructor runs.
     */
    public SplMeterFragmentBindingLandImpl(androidx.databinding.DataBindingComponent bindingComponent, View root) {
        // 46 is one more than the highest slot. A smaller count would leave slots 45 and below out
        // of range for the casts that follow.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 46, null, VIEW_IDS));
    }
    private SplMeterFragmentBindingLandImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Arguments follow the base constructor's parameter order, not slot order, so each cast
        // must match the view type held in that slot. Slot 0 is the root, cast to MotionLayout.
        // The three null arguments take no view from this layout.
        super(bindingComponent, root, 0
            , (com.triggertrap.seekarc.SeekArc) bindings[17]
            , (android.widget.TextView) bindings[5]
            , (android.widget.TextView) bindings[4]
            , (android.widget.ImageView) bindings[2]
            , (android.widget.ImageButton) bindings[19]
            , (androidx.constraintlayout.motion.widget.MotionLayout) bindings[0]
            , (android.widget.TextView) bindings[12]
            , (android.widget.ToggleButton) bindings[41]
            , (android.widget.LinearLayout) bindings[32]
            , (android.widget.TextView) bindings[33]
            , (android.widget.LinearLayout) bindings[34]
            , (android.widget.TextView) bindings[35]
            , (android.view.View) bindings[24]
            , (android.widget.ImageButton) bindings[27]
            , (android.view.View) bindings[21]
            , (android.widget.ImageView) bindings[10]
            , (com.solvevia.base.ui.custom_views.GaugeMinMaxView) bindings[11]
            , (android.widget.ImageView) bindings[13]
            , (android.widget.Button) bindings[39]
            , (com.google.android.material.tabs.TabLayout) bindings[25]
            , (android.widget.LinearLayout) bindings[36]
            , (android.widget.TextView) bindings[37]
            , (android.widget.TextView) bindings[26]
            , (android.widget.TextView) bindings[3]
            , (android.widget.ImageButton) bindings[45]
            , (android.view.View) bindings[44]
            , (android.widget.TextView) bindings[7]
            , (android.widget.TextView) bindings[6]
            , (android.widget.TextView) bindings[38]
            , (android.widget.ImageView) bindings[9]
            , (android.widget.ImageButton) bindings[42]
            , (android.widget.LinearLayout) bindings[30]
            , (android.widget.TextView) bindings[31]
            , (android.widget.ImageButton) bindings[43]
            , (android.widget.ImageButton) bindings[15]
            , (android.widget.ImageButton) bindings[8]
            , (android.widget.ImageButton) bindings[16]
            , null
            , (com.solvevia.base.ui.custom_views.ScaleChartView) bindings[1]
            , (android.widget.Button) bindings[40]
            , (android.widget.LinearLayout) bindings[28]
            , (android.widget.TextView) bindings[29]
            , null
            , (android.widget.ImageButton) bindings[14]
            , null
            , (android.widget.ImageButton) bindings[18]
            , (android.widget.ImageButton) bindings[20]
            , (androidx.viewpager.widget.ViewPager) bindings[23]
            , (android.widget.Button) bindings[22]
            );
        // This cast succeeds only while the layout's top element is a MotionLayout, because
        // mapBindings always places the root itself in slot 0.
        this.rootLayout = (androidx.constraintlayout.motion.widget.MotionLayout) bindings[0];
        // Clears the root's plain tag. The binding itself is stored separately by setRootTag on
        // the next line.
        this.rootLayout.setTag(null);
        // Stores this binding on the root view, which lets DataBindingUtil.getBinding(root) find
        // it later.
        setRootTag(root);
        // Runs last so the first rebind sees a fully built object.
        markDirty();
    }

    @Override
    protected void executeBindings() {
        // Only clears the flag, because no views are written here. The flag is read and written
        // only under this lock.
        synchronized(this) {
                mDirtyFlags = 0;
        }
    }
    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // The flag starts as all ones, so this reports pending work until the first
            // executeBindings.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        // Reached only when the flag read under the lock was zero, that is, after executeBindings
        // ran and nothing has marked the binding dirty since.
        return false;
    }

    public void markDirty() {
        synchronized(this) {
                // Assigns rather than ORs, which is the same thing while only one flag bit exists.
                mDirtyFlags = 0x1L;
        }
        // Called after the synchronized block ends, so scheduling the rebind never holds this
        // object's monitor.
        requestRebind();
    }

    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;

  /**
   * Behaves exactly like markDirty: it sets the single flag bit and schedules a rebind.
   */
  @Override
  public void invalidateAll() {
    synchronized (this) {
      mDirtyFlags = 0x1L;
    }
    requestRebind();
  }

  /**
   * Returns false for every variable id, telling the caller that this binding accepted nothing.
   */
  @Override
  public boolean setVariable(int variableId, Object variable) {
    return false;
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    return false;
  }
}
