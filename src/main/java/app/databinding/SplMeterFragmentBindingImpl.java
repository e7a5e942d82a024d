/*
 * Concrete binding for fragment_spl_meter: the constructor has the library walk the inflated tree
 * into a 47-slot array, casts each slot into the matching view field of the parent class, clears
 * the root's tag and marks itself dirty. With no variables or observed fields, executeBindings
 * only zeroes the dirty flags. The binding therefore carries view references and never writes to
 * the views.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.constraintlayout.motion.widget.MotionLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.solvevia.base.ui.custom_views.GaugeMinMaxView;
import com.solvevia.base.ui.custom_views.ScaleChartView;
import com.solvevia.decibel.R;
import com.triggertrap.seekarc.SeekArc;

public class SplMeterFragmentBindingImpl extends SplMeterFragmentBinding {
  /**
   * Maps each view id to its slot in the bindings array. Slots run from 1 to 46, with slot 0 left
   * for the root; every slot must stay unique and below the array size of 47.
   */
  private static final SparseIntArray viewIdMap;
  /**
   * Starts at -1 so hasPendingBindings is true from the start; markDirty in the constructor then
   * sets it to 0x1.
   */
  private long dirtyFlags = -1;

  static {
    viewIdMap = new SparseIntArray();
    viewIdMap.put(R.id.scaleChartView,1);
    viewIdMap.put(R.id.bottomDigitalFrame,2);
    viewIdMap.put(R.id.instantaneousValueLabel,3);
    viewIdMap.put(R.id.avgValueLabel,4);
    viewIdMap.put(R.id.avgLabel,5);
    viewIdMap.put(R.id.maxValueLabel,6);
    viewIdMap.put(R.id.maxLabel,7);
    viewIdMap.put(R.id.resetMaxAndPeakButton,8);
    viewIdMap.put(R.id.middleAnalogFrame,9);
    viewIdMap.put(R.id.gaugeMeter,10);
    viewIdMap.put(R.id.gaugeMinPeakView,11);
    viewIdMap.put(R.id.durationLabel,12);
    viewIdMap.put(R.id.gaugeNeedle,13);
    viewIdMap.put(R.id.startStopBkgView,14);
    viewIdMap.put(R.id.startStopSeekbar,15);
    viewIdMap.put(R.id.startStopButton,16);
    viewIdMap.put(R.id.savePercentLabel,17);
    viewIdMap.put(R.id.resetButton,18);
    viewIdMap.put(R.id.saveButton,19);
    viewIdMap.put(R.id.autoSaveSeekbar,20);
    viewIdMap.put(R.id.summaryButton,21);
    viewIdMap.put(R.id.calibrationButton,22);
    viewIdMap.put(R.id.themeButton,23);
    viewIdMap.put(R.id.freqWeightingButton,24);
    viewIdMap.put(R.id.upgradeButton,25);
    viewIdMap.put(R.id.topGraphViewPager,26);
    viewIdMap.put(R.id.floatingControlsClickView,27);
    viewIdMap.put(R.id.graphIndicator,28);
    viewIdMap.put(R.id.scaleTypeButton,29);
    viewIdMap.put(R.id.scaleTypeButtonText,30);
    viewIdMap.put(R.id.octaveTypeButton,31);
    viewIdMap.put(R.id.octaveTypeButtonText,32);
    viewIdMap.put(R.id.fftSizeButton,33);
    viewIdMap.put(R.id.fftSizeButtonText,34);
    viewIdMap.put(R.id.fftWindowButton,35);
    viewIdMap.put(R.id.fftWindowButtonText,36);
    viewIdMap.put(R.id.histogramTypeButton,37);
    viewIdMap.put(R.id.histogramTypeText,38);
    viewIdMap.put(R.id.micPermissionText,39);
    viewIdMap.put(R.id.gotoSystemSettingsButton,40);
    viewIdMap.put(R.id.scaleRefButton,41);
    viewIdMap.put(R.id.expandCollapseButton,42);
    viewIdMap.put(R.id.nextGraphButton,43);
    viewIdMap.put(R.id.prevGraphButton,44);
    viewIdMap.put(R.id.loudNoiseAlarmLine,45);
    viewIdMap.put(R.id.loudNoiseAlarmButton,46);
  }

  public SplMeterFragmentBindingImpl(DataBindingComponent bindingComponent, View root) {
    // The 47 passed here must stay one more than the highest slot in viewIdMap, which is 46;
    // adding a mapped view means raising both.
    this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 47, null, viewIdMap));
  }
  private SplMeterFragmentBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // Arguments follow the parent's parameter order, not slot order: autoSaveSeekbar comes first
    // but is read from bindings[20] because viewIdMap puts that id at 20, and the root
    // MotionLayout comes from bindings[0]. A slot that holds a view of another type throws
    // ClassCastException here.
    super(bindingComponent, root, 0
        ,(SeekArc) bindings[20]
        ,(TextView) bindings[5]
        ,(TextView) bindings[4]
        ,(ImageView) bindings[2]
        ,(ImageButton) bindings[22]
        ,(MotionLayout) bindings[0]
        ,(TextView) bindings[12]
        ,(ToggleButton) bindings[42]
        ,(LinearLayout) bindings[33]
        ,(TextView) bindings[34]
        ,(LinearLayout) bindings[35]
        ,(TextView) bindings[36]
        ,(View) bindings[27]
        // not bound in this layout
        , null
        ,(View) bindings[24]
        ,(ImageView) bindings[10]
        ,(GaugeMinMaxView) bindings[11]
        ,(ImageView) bindings[13]
        ,(Button) bindings[40]
        ,(TabLayout) bindings[28]
        ,(LinearLayout) bindings[37]
        ,(TextView) bindings[38]
        // not bound in this layout
        , null
        ,(TextView) bindings[3]
        ,(ImageButton) bindings[46]
        ,(View) bindings[45]
        ,(TextView) bindings[7]
        ,(TextView) bindings[6]
        ,(TextView) bindings[39]
        ,(ImageView) bindings[9]
        ,(ImageButton) bindings[43]
        ,(LinearLayout) bindings[31]
        ,(TextView) bindings[32]
        ,(ImageButton) bindings[44]
        ,(ImageButton) bindings[18]
        ,(ImageButton) bindings[8]
        ,(ImageButton) bindings[19]
        ,(TextView) bindings[17]
        ,(ScaleChartView) bindings[1]
        ,(Button) bindings[41]
        ,(LinearLayout) bindings[29]
        ,(TextView) bindings[30]
        ,(View) bindings[14]
        ,(ImageButton) bindings[16]
        ,(SeekArc) bindings[15]
        ,(ImageButton) bindings[21]
        ,(ImageButton) bindings[23]
        ,(ViewPager) bindings[26]
        ,(Button) bindings[25]
        );
    // containerLayout is the root from slot 0; its tag is cleared after mapping, and setRootTag
    // then records this binding on the root view.
    this.containerLayout.setTag(null);
    setRootTag(root);
    markDirty();
  }

  @Override
  protected void executeBindings() {
    // Nothing is bound, so a rebind only resets the flags, which keeps hasPendingBindings false
    // until the next markDirty or invalidateAll.
    synchronized(this) {
      this.dirtyFlags = 0;
    }
  }
  @Override
  public boolean hasPendingBindings() {
    synchronized(this) {
      if (dirtyFlags != 0) {
        return true;
      }
    }
    return false;
  }
  public void markDirty() {
    synchronized(this) {
      dirtyFlags = 0x1L;
    }
    // requestRebind has the base class schedule executeBindings rather than running it
    // immediately.
    requestRebind();
  }

  @Override
  public void invalidateAll() {
    synchronized (this) {
      dirtyFlags = 0x1L;
    }
    requestRebind();
  }

  @Override
  public boolean setVariable(int variableId, Object variable) {
    // Returns false for every id, so setVariable never changes this binding.
    return false;
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    // There are no observed fields, since the parent was given a count of 0, so no field change
    // ever triggers a rebind.
    return false;
  }
}
