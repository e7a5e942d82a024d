/*
 * Finds the views of the loud noise detection layout and gives them to the abstract binding.
 * mapBindings fills a 21-slot array, with the root CoordinatorLayout in slot 0 and slots 1 to 20
 * taken from sViewsWithIds. The private constructor casts the slots in the parent's parameter
 * order, then clears the root tag, links the root to this binding and calls invalidateAll. The
 * dirty flag it sets lives only until executeBindings clears it, because there are no variables or
 * watched fields.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.solvevia.decibel.R;

public class LoudNoiseDetectionBindingImpl extends LoudNoiseDetectionBinding {

    /**
     * Maps a view id to its array slot. The largest slot is 20, which is why 21 is passed to
     * mapBindings.
     */
    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.appBarLayout, 1);
        sViewsWithIds.put(R.id.titleToolbar, 2);
        sViewsWithIds.put(R.id.contentScrollView, 3);
        sViewsWithIds.put(R.id.enableAlarmIcon, 4);
        sViewsWithIds.put(R.id.enableAlarmSwitch, 5);
        sViewsWithIds.put(R.id.configContainer, 6);
        sViewsWithIds.put(R.id.alertTypeListItem, 7);
        sViewsWithIds.put(R.id.alertTypeLabel, 8);
        sViewsWithIds.put(R.id.alertThresholdListItem, 9);
        sViewsWithIds.put(R.id.alertThresholdSlider, 10);
        sViewsWithIds.put(R.id.alertThresholdLabel, 11);
        sViewsWithIds.put(R.id.reTriggerTimeListItem, 12);
        sViewsWithIds.put(R.id.retriggerTimeSlider, 13);
        sViewsWithIds.put(R.id.retriggerTimeLabel, 14);
        sViewsWithIds.put(R.id.saveRecordingListItem, 15);
        sViewsWithIds.put(R.id.saveRecordingLabel, 16);
        sViewsWithIds.put(R.id.saveRecordingSwitch, 17);
        sViewsWithIds.put(R.id.recordingDurationListItem, 18);
        sViewsWithIds.put(R.id.recordingDurationSlider, 19);
        sViewsWithIds.put(R.id.recordingDurationLabel, 20);
    }

    public LoudNoiseDetectionBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // Passing null for includes means only the root and the ids in sViewsWithIds are
        // collected.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 21, null, sViewsWithIds));
    }
    /**
     * Arguments follow the parent's parameter order, not slot order. For example,
     * alertThresholdLabel sits at slot 11, so bindings[11] is the first view argument, and the
     * three Slider slots 10, 19 and 13 must each land in their own Slider parameter.
     */
    private LoudNoiseDetectionBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.widget.TextView) bindings[11]
            , (android.widget.LinearLayout) bindings[9]
            , (com.google.android.material.slider.Slider) bindings[10]
            , (android.widget.TextView) bindings[8]
            , (android.widget.LinearLayout) bindings[7]
            , (com.google.android.material.appbar.AppBarLayout) bindings[1]
            , (android.widget.LinearLayout) bindings[6]
            , (androidx.coordinatorlayout.widget.CoordinatorLayout) bindings[0]
            , (androidx.core.widget.NestedScrollView) bindings[3]
            , (android.widget.ImageView) bindings[4]
            , (com.google.android.material.switchmaterial.SwitchMaterial) bindings[5]
            , (android.widget.LinearLayout) bindings[12]
            , (android.widget.TextView) bindings[20]
            , (android.widget.LinearLayout) bindings[18]
            , (com.google.android.material.slider.Slider) bindings[19]
            , (android.widget.TextView) bindings[14]
            , (com.google.android.material.slider.Slider) bindings[13]
            , (android.widget.TextView) bindings[16]
            , (android.widget.LinearLayout) bindings[15]
            , (com.google.android.material.switchmaterial.SwitchMaterial) bindings[17]
            , (com.google.android.material.appbar.MaterialToolbar) bindings[2]
            );
        // Clears the layout tag that mapping used on the root view.
        this.coordinatorLayout.setTag(null);
        setRootTag(root);
        // Sets the dirty flag and schedules the first rebind pass.
        invalidateAll();
    }

    @Override
    public boolean hasPendingBindings() {
        // Reading under the lock means a 64-bit write from another thread is never seen half done.
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Only bit 0 is used, because no variables claim other bits.
            mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;

    @Override
    protected void executeBindings() {
        // There are no expressions to apply, so the pass only marks the binding clean.
        synchronized (this) {
            mDirtyFlags = 0;
        }
    }

  /**
   * Every variable id is refused, because this binding has none to set.
   */
  @Override
  public boolean setVariable(int variableId, Object variable) {
    return false;
  }

  /**
   * No observable fields are registered, so nothing ever triggers a rebind from here.
   */
  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    return false;
  }
}
