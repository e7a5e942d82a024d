/*
 * Builds the paywall screen's binding. mapBindings collects the root and 20 views with ids into a
 * 21-slot array. The private constructor passes slots 1 to 20 to the PaywallFragmentBinding
 * constructor, cast to their widget types, including a BarGraphView at slot 9 and a WaveformView
 * at slot 2. It keeps the root CoordinatorLayout from slot 0 in its own private field. Afterwards
 * the binding only tracks one dirty flag, which invalidateAll sets and executeBindings clears,
 * because it has no variables and watches no fields.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.solvevia.decibel.R;

public class PaywallFragmentBindingImpl extends PaywallFragmentBinding {

    /**
     * Maps each view id to a slot from 1 to 20, so the array passed to mapBindings needs 21
     * entries.
     */
    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.contentContainer, 1);
        sViewsWithIds.put(R.id.waveGraphView, 2);
        sViewsWithIds.put(R.id.titleText, 3);
        sViewsWithIds.put(R.id.benefitsContainer, 4);
        sViewsWithIds.put(R.id.calibrationBenefitLabel, 5);
        sViewsWithIds.put(R.id.loudNoiseAlarmBenefitLabel, 6);
        sViewsWithIds.put(R.id.scientificApprovedTitleText, 7);
        sViewsWithIds.put(R.id.scientificApprovedButton, 8);
        sViewsWithIds.put(R.id.barGraphView, 9);
        sViewsWithIds.put(R.id.userReviewsTitleText, 10);
        sViewsWithIds.put(R.id.userReviewsListView, 11);
        sViewsWithIds.put(R.id.loadMoreButton, 12);
        sViewsWithIds.put(R.id.restorePurchasesButton, 13);
        sViewsWithIds.put(R.id.moreOptionsContainer, 14);
        sViewsWithIds.put(R.id.planOptionsButton, 15);
        sViewsWithIds.put(R.id.tosLabel, 16);
        sViewsWithIds.put(R.id.ctaButtonContainer, 17);
        sViewsWithIds.put(R.id.continueButton, 18);
        sViewsWithIds.put(R.id.pricingText, 19);
        sViewsWithIds.put(R.id.closeButton, 20);
    }

    // views
    @NonNull
    private final CoordinatorLayout coordinatorLayout;

    public PaywallFragmentBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // With null includes, only the root and the ids in sViewsWithIds are mapped.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 21, null, sViewsWithIds));
    }
    private PaywallFragmentBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Arguments are in the parent constructor's parameter order, not slot order. closeButton
        // was put at slot 20, and its bindings[20] ImageButton is the fourth view argument. Moving
        // a slot number without moving its cast binds the wrong widget or throws
        // ClassCastException.
        super(bindingComponent, root, 0
            , (com.solvevia.base.ui.graphs.bar.BarGraphView) bindings[9]
            , (android.widget.LinearLayout) bindings[4]
            , (android.widget.TextView) bindings[5]
            , (android.widget.ImageButton) bindings[20]
            , (androidx.core.widget.NestedScrollView) bindings[1]
            , (android.widget.Button) bindings[18]
            , (android.widget.LinearLayout) bindings[17]
            , (android.widget.Button) bindings[12]
            , (android.widget.TextView) bindings[6]
            , (android.widget.LinearLayout) bindings[14]
            , (android.widget.Button) bindings[15]
            , (android.widget.TextView) bindings[19]
            , (android.widget.Button) bindings[13]
            , (android.widget.Button) bindings[8]
            , (android.widget.TextView) bindings[7]
            , (android.widget.TextView) bindings[3]
            , (android.widget.TextView) bindings[16]
            , (androidx.recyclerview.widget.RecyclerView) bindings[11]
            , (android.widget.TextView) bindings[10]
            , (com.solvevia.base.ui.graphs.wave.WaveformView) bindings[2]
            );
        // The root is not passed to the parent, so this class keeps it itself, taking it from slot
        // 0, where mapBindings puts the root.
        this.coordinatorLayout = (androidx.coordinatorlayout.widget.CoordinatorLayout) bindings[0];
        // Clears the layout tag that mapping used on the root.
        this.coordinatorLayout.setTag(null);
        setRootTag(root);
        // Marks the binding dirty and schedules the first executeBindings pass.
        invalidateAll();
    }

    @Override
    public boolean hasPendingBindings() {
        // The lock makes the read of the long flag consistent with writes made on other threads.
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
            // Only bit 0 is set, because no variables use other bits.
            mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;

    @Override
    protected void executeBindings() {
        // There are no expressions, so the pass just clears the flag and hasPendingBindings turns
        // false.
        synchronized (this) {
            mDirtyFlags = 0;
        }
    }

  /**
   * Returns false for any id, because this binding has no variables.
   */
  @Override
  public boolean setVariable(int variableId, Object variable) {
    return false;
  }

  /**
   * With no observable fields registered, this never requests a rebind.
   */
  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    return false;
  }
}
