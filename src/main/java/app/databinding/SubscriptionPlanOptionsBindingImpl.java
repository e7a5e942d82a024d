/*
 * Finds the plan options layout's views for the abstract binding. mapBindings fills a 10-slot
 * array: the root NestedScrollView goes in slot 0 and nine ids from sViewsWithIds go in slots 1 to
 * 9. Slots 1 to 9 are cast and passed to the parent. The root is kept privately here, then its tag
 * is cleared, the root is linked to this binding and invalidateAll is called. The single dirty
 * flag is cleared by executeBindings, because there are no variables or watched fields.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.solvevia.decibel.R;

public class SubscriptionPlanOptionsBindingImpl extends SubscriptionPlanOptionsBinding {

    /**
     * Ids map to slots 1 to 9, which is why 10 is passed to mapBindings.
     */
    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.containerMotionLayout, 1);
        sViewsWithIds.put(R.id.waveGraphView, 2);
        sViewsWithIds.put(R.id.tryXDaysText, 3);
        sViewsWithIds.put(R.id.benefitsContainer, 4);
        sViewsWithIds.put(R.id.calibrationBenefitLabel, 5);
        sViewsWithIds.put(R.id.loudNoiseAlarmBenefitLabel, 6);
        sViewsWithIds.put(R.id.planOptionsListView, 7);
        sViewsWithIds.put(R.id.tosLabel, 8);
        sViewsWithIds.put(R.id.backButton, 9);
    }

    // views
    @NonNull
    private final androidx.core.widget.NestedScrollView scrollRoot;

    public SubscriptionPlanOptionsBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // A null includes argument limits mapping to the root and the ids listed above.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 10, null, sViewsWithIds));
    }
    private SubscriptionPlanOptionsBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Arguments follow the parent's parameter order. For example, backButton sits at slot 9
        // but is the first view argument, so bindings[9] is cast to ImageButton first.
        super(bindingComponent, root, 0
            , (android.widget.ImageButton) bindings[9]
            , (android.widget.LinearLayout) bindings[4]
            , (android.widget.TextView) bindings[5]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[1]
            , (android.widget.TextView) bindings[6]
            , (androidx.recyclerview.widget.RecyclerView) bindings[7]
            , (android.widget.TextView) bindings[8]
            , (android.widget.TextView) bindings[3]
            , (com.solvevia.base.ui.graphs.wave.WaveformView) bindings[2]
            );
        // The root is not one of the parent's fields, so it is kept here. Slot 0 holds the root
        // view from mapBindings.
        this.scrollRoot = (androidx.core.widget.NestedScrollView) bindings[0];
        // Clears the layout tag that mapping relied on.
        this.scrollRoot.setTag(null);
        setRootTag(root);
        // Sets the dirty flag and schedules the first rebind pass.
        invalidateAll();
    }

    @Override
    public boolean hasPendingBindings() {
        // Reads the long flag under the same lock its writers use.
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
            // Only bit 0 is used, because no variables need other bits.
            mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;

    @Override
    protected void executeBindings() {
        synchronized (this) {
            // There are no expressions to evaluate, so the pass only clears the flag.
            mDirtyFlags = 0;
        }
    }

  /**
   * Returns false for every id, because this binding has no variables.
   */
  @Override
  public boolean setVariable(int variableId, Object variable) {
    return false;
  }

  /**
   * No observable fields are registered, so no change triggers a rebind.
   */
  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    return false;
  }
}
