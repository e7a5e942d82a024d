/*
 * Gives the settings screen typed access to its thirty-seven views by looking each one up once,
 * with no data expressions to apply. The public constructor builds a 38-slot array from the id
 * table. The private one casts every slot into the base constructor, clears the root's tag and
 * calls markDirty. The dirty flag then only tracks whether the single empty pass has run:
 * markDirty sets it, executeBindings clears it and hasPendingBindings reads it, each under the
 * instance lock.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.widget.NestedScrollView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.switchmaterial.SwitchMaterial;
import com.solvevia.decibel.R;

public class FragmentSettingsBindingImpl extends FragmentSettingsBinding {
  /**
   * Built once per class in the static block and shared by every instance.
   */
  private static final SparseIntArray sViewsWithIds;

  private long mDirtyFlags;

  static {
    // The number beside each id is its index in the bindings array passed to the private
    // constructor, and index 0 is the root. The highest index, 37, plus the root slot gives the 38
    // passed to mapBindings.
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.appBarLayout, 1);
    sViewsWithIds.put(R.id.titleToolbar, 2);
    sViewsWithIds.put(R.id.contentScrollView, 3);
    // Slot 4 is the ViewPager2 of cards; this binding sets no adapter on it.
    sViewsWithIds.put(R.id.cardViewPager, 4);
    sViewsWithIds.put(R.id.rateAppButton, 5);
    sViewsWithIds.put(R.id.helpButton, 6);
    sViewsWithIds.put(R.id.languageListItem, 7);
    sViewsWithIds.put(R.id.languageLabel, 8);
    sViewsWithIds.put(R.id.themeListItem, 9);
    sViewsWithIds.put(R.id.themeLabel, 10);
    sViewsWithIds.put(R.id.keepRunningInBackgroundLabel, 11);
    // Switches sit in slots 12, 19, 21 and 23 and are cast to SwitchMaterial, so those layout
    // views must be that class.
    sViewsWithIds.put(R.id.keepRunningInBackgroundSwitch, 12);
    sViewsWithIds.put(R.id.freqWeightingListItem, 13);
    sViewsWithIds.put(R.id.freqWeightingLabel, 14);
    sViewsWithIds.put(R.id.responseTimeListItem, 15);
    sViewsWithIds.put(R.id.responseTimeLabel, 16);
    sViewsWithIds.put(R.id.calibrationListItem, 17);
    sViewsWithIds.put(R.id.calibrationLabel, 18);
    sViewsWithIds.put(R.id.showPeaksSwitch, 19);
    sViewsWithIds.put(R.id.peakHoldListItem, 20);
    sViewsWithIds.put(R.id.peakHoldSwitch, 21);
    sViewsWithIds.put(R.id.autoSaveSwitchLabel, 22);
    sViewsWithIds.put(R.id.autoSaveSwitch, 23);
    sViewsWithIds.put(R.id.autoSaveDurationListItem, 24);
    sViewsWithIds.put(R.id.autoSaveDurationLabel, 25);
    sViewsWithIds.put(R.id.dosimeterStandardListItem, 26);
    sViewsWithIds.put(R.id.dosimeterStandardLabel, 27);
    sViewsWithIds.put(R.id.dosimeterThresholdListItem, 28);
    sViewsWithIds.put(R.id.dosimeterThresholdLabel, 29);
    sViewsWithIds.put(R.id.dosimeterDoublingRateListItem, 30);
    sViewsWithIds.put(R.id.dosimeterDoublingRateLabel, 31);
    sViewsWithIds.put(R.id.cameraMaxDurationListItem, 32);
    // This id differs from the field name. Its view becomes cameraMaxDurationLabel through index
    // 33.
    sViewsWithIds.put(R.id.camMaxDurationLabel, 33);
    sViewsWithIds.put(R.id.glossaryListItem, 34);
    sViewsWithIds.put(R.id.subscriptionListItem, 35);
    sViewsWithIds.put(R.id.privacyListItem, 36);
    sViewsWithIds.put(R.id.appNameAndVersion, 37);
  }

  public FragmentSettingsBindingImpl(DataBindingComponent bindingComponent, View root) {
    // mapBindings fills each slot by matching a view's id against the table, and the null means
    // there are no included layouts.
    this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 38, null, sViewsWithIds));
  }

  /**
   * The root, slot 0, is the twelfth view argument, placed between cardViewPager at slot 4 and
   * contentScrollView at slot 3.
   */
  private FragmentSettingsBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // Casts follow the superclass parameter order, not index order; for example, index 37 is the
    // second argument, appNameAndVersion. A view of the wrong type fails here with
    // ClassCastException.
    super(bindingComponent, root, 0, (AppBarLayout) bindings[1], (TextView) bindings[37], (TextView) bindings[25], (LinearLayout) bindings[24], (SwitchMaterial) bindings[23], (TextView) bindings[22], (TextView) bindings[18], (LinearLayout) bindings[17], (TextView) bindings[33], (LinearLayout) bindings[32], (ViewPager2) bindings[4], (CoordinatorLayout) bindings[0], (NestedScrollView) bindings[3], (TextView) bindings[31], (LinearLayout) bindings[30], (TextView) bindings[27], (LinearLayout) bindings[26], (TextView) bindings[29], (LinearLayout) bindings[28], (TextView) bindings[14], (LinearLayout) bindings[13], (LinearLayout) bindings[34], (LinearLayout) bindings[6], (TextView) bindings[11], (SwitchMaterial) bindings[12], (TextView) bindings[8], (LinearLayout) bindings[7], (LinearLayout) bindings[20], (SwitchMaterial) bindings[21], (LinearLayout) bindings[36], (LinearLayout) bindings[5], (TextView) bindings[16], (LinearLayout) bindings[15], (SwitchMaterial) bindings[19], (LinearLayout) bindings[35], (TextView) bindings[10], (LinearLayout) bindings[9], (MaterialToolbar) bindings[2]);
    // Overwritten with 1 by markDirty below; the value only matters as nonzero.
    this.mDirtyFlags = -1L;
    // mapBindings has already read the root's tag, so the tag is cleared. setRootTag then stores
    // this binding on root.
    this.coordinatorLayout.setTag(null);
    setRootTag(root);
    // Schedules the first pass, so hasPendingBindings is true until that pass runs.
    markDirty();
  }

  @Override
  protected void executeBindings() {
    synchronized (this) {
      // Nothing is bound from expressions, so clearing the flags is all a rebind does.
      this.mDirtyFlags = 0L;
    }
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized (this) {
      // True from construction until the first executeBindings, then false unless markDirty runs
      // again.
      return this.mDirtyFlags != 0L;
    } 
  }

  public void markDirty() {
    synchronized (this) {
      this.mDirtyFlags = 1L;
    } 
    requestRebind();
  }

  @Override
  public void invalidateAll() {
    requestRebind();
  }

  @Override
  public boolean setVariable(int variableId, Object variable) {
    // This layout declares no variables, so every id is refused.
    return false;
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    // Returns false because the base constructor was told of zero observed fields.
    return false;
  }
}
