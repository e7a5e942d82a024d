/*
 * Finds the dosimeter layout's views and gives them to the abstract binding, then tracks whether a
 * rebind is pending. The public constructor has ViewDataBinding.mapBindings walk the inflated tree
 * into a 31-slot array, using sViewsWithIds to turn each view id into a slot, with the root
 * CoordinatorLayout in slot 0. The private constructor casts each slot to its widget type, clears
 * the root tag, links the root to this binding and calls invalidateAll. executeBindings then
 * clears the flag that invalidateAll set, because the binding has no variables or watched fields
 * to apply.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.solvevia.decibel.R;

public class DosimeterFragmentBindingImpl extends DosimeterFragmentBinding {

    /**
     * Maps a view id to its slot in the bindings array. The slots used here run from 1 to 30, so
     * the size 31 passed to mapBindings must stay one greater than the largest slot.
     */
    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.appBarLayout, 1);
        sViewsWithIds.put(R.id.titleToolbar, 2);
        sViewsWithIds.put(R.id.topContainer, 3);
        sViewsWithIds.put(R.id.doseSeekArc, 4);
        sViewsWithIds.put(R.id.hearingInfoButton, 5);
        sViewsWithIds.put(R.id.doseValueContainer, 6);
        sViewsWithIds.put(R.id.doseValueText, 7);
        sViewsWithIds.put(R.id.dBUnitText, 8);
        sViewsWithIds.put(R.id.durationText, 9);
        sViewsWithIds.put(R.id.durationUnitText, 10);
        sViewsWithIds.put(R.id.durationSeparator, 11);
        sViewsWithIds.put(R.id.durationValueText, 12);
        sViewsWithIds.put(R.id.instantaneousText, 13);
        sViewsWithIds.put(R.id.instantaneousUnitText, 14);
        sViewsWithIds.put(R.id.instantaneousSeparator, 15);
        sViewsWithIds.put(R.id.instantaneousValueText, 16);
        sViewsWithIds.put(R.id.twaText, 17);
        sViewsWithIds.put(R.id.twaUnitText, 18);
        sViewsWithIds.put(R.id.twaSeparator, 19);
        sViewsWithIds.put(R.id.twaValueText, 20);
        sViewsWithIds.put(R.id.projectedDoseText, 21);
        sViewsWithIds.put(R.id.projectedDoseUnitText, 22);
        sViewsWithIds.put(R.id.projectedDoseSeparator, 23);
        sViewsWithIds.put(R.id.projectedDoseValueText, 24);
        sViewsWithIds.put(R.id.upgradeButton, 25);
        sViewsWithIds.put(R.id.standardButton, 26);
        sViewsWithIds.put(R.id.thresholdButton, 27);
        sViewsWithIds.put(R.id.doublingRateButton, 28);
        sViewsWithIds.put(R.id.bottomContainer, 29);
        sViewsWithIds.put(R.id.doseRangesListView, 30);
    }

    public DosimeterFragmentBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // Passing null for the includes argument means no included layouts are mapped, only the
        // root and the ids listed in sViewsWithIds.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 31, null, sViewsWithIds));
    }
    /**
     * Slot numbers must agree with sViewsWithIds. For example, bottomContainer was put at 29, so
     * bindings[29] is cast to ImageView and passed as the second view argument. A mismatch either
     * throws ClassCastException or binds another widget of the same type.
     */
    private DosimeterFragmentBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (com.google.android.material.appbar.AppBarLayout) bindings[1]
            , (android.widget.ImageView) bindings[29]
            , (androidx.coordinatorlayout.widget.CoordinatorLayout) bindings[0]
            , (android.widget.TextView) bindings[8]
            , (androidx.recyclerview.widget.RecyclerView) bindings[30]
            , (com.triggertrap.seekarc.SeekArc) bindings[4]
            , (android.widget.LinearLayout) bindings[6]
            , (android.widget.TextView) bindings[7]
            , (android.widget.Button) bindings[28]
            , (android.view.View) bindings[11]
            , (android.widget.TextView) bindings[9]
            , (android.widget.TextView) bindings[10]
            , (android.widget.TextView) bindings[12]
            , (android.widget.ImageButton) bindings[5]
            , (android.view.View) bindings[15]
            , (android.widget.TextView) bindings[13]
            , (android.widget.TextView) bindings[14]
            , (android.widget.TextView) bindings[16]
            , (android.view.View) bindings[23]
            , (android.widget.TextView) bindings[21]
            , (android.widget.TextView) bindings[22]
            , (android.widget.TextView) bindings[24]
            , (android.widget.Button) bindings[26]
            , (android.widget.Button) bindings[27]
            , (com.google.android.material.appbar.MaterialToolbar) bindings[2]
            , (android.widget.ImageView) bindings[3]
            , (android.view.View) bindings[19]
            , (android.widget.TextView) bindings[17]
            , (android.widget.TextView) bindings[18]
            , (android.widget.TextView) bindings[20]
            , (android.widget.Button) bindings[25]
            );
        // The root keeps the layout tag that was used while mapping; clearing it leaves no marker
        // on the live view.
        this.coordinatorLayout.setTag(null);
        // Stores this binding on the root so DataBindingUtil can later get it back from the view.
        setRootTag(root);
        // Marks the binding dirty and schedules the first executeBindings pass.
        invalidateAll();
    }

    @Override
    public boolean hasPendingBindings() {
        // Reads the long flag under the same lock that invalidateAll and executeBindings use to
        // write it, so a torn 64-bit write is never seen.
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
            // Only bit 0 is set, because there are no variables that would use the other bits.
            mDirtyFlags = 0x1L;
        }
        // requestRebind schedules executeBindings for later instead of running it now, so
        // hasPendingBindings returns true until that pass runs.
        requestRebind();
    }

    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;

    @Override
    protected void executeBindings() {
        // There are no binding expressions, so the pass only clears the dirty bits; after it,
        // hasPendingBindings returns false.
        synchronized (this) {
            mDirtyFlags = 0;
        }
    }

  /**
   * Returns false for every id, because this binding has no variables that can be set.
   */
  @Override
  public boolean setVariable(int variableId, Object variable) {
    return false;
  }

  /**
   * The local field count is 0, so no observable field is registered and no change here ever
   * requests a rebind.
   */
  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    return false;
  }
}
