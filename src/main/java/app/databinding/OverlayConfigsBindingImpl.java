/*
 * Looks up the thirteen option controls of the graph overlay layout, check boxes plus a two-button
 * radio group, and passes them to the base binding as typed fields. The public constructor maps
 * ids to fourteen slots; the private one casts them, keeps the root and tags it, and markDirty
 * schedules one pass. Every pass only sets the flag to zero, so hasPendingBindings is true just
 * until the first executeBindings.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;

import com.solvevia.decibel.R;

/**
 * Binding for the graph options layout. It binds no expressions, so executeBindings only clears
 * the flag.
 */
public class OverlayConfigsBindingImpl extends OverlayConfigsBinding {

    /**
     * Slots 1 to 13 hold the check boxes, the radio group and its two buttons. Slot 0 is the root
     * and is not listed.
     */
    private static final SparseIntArray VIEW_IDS = new SparseIntArray();

    static {
        VIEW_IDS.put(R.id.instantaneousCheckBox, 1);
        VIEW_IDS.put(R.id.durationCheckBox, 2);
        VIEW_IDS.put(R.id.avgCheckBox, 3);
        VIEW_IDS.put(R.id.maxCheckBox, 4);
        VIEW_IDS.put(R.id.peakCheckBox, 5);
        VIEW_IDS.put(R.id.locationCheckBox, 6);
        VIEW_IDS.put(R.id.dateCheckBox, 7);
        VIEW_IDS.put(R.id.timeCheckBox, 8);
        VIEW_IDS.put(R.id.showGraphCheckBox, 9);
        // The radio group and its buttons are all listed, since mapBindings finds views by id at
        // any depth of the tree.
        VIEW_IDS.put(R.id.graphRadioGroup, 10);
        VIEW_IDS.put(R.id.fftGraphRadioButton, 11);
        VIEW_IDS.put(R.id.barGraphRadioButton, 12);
        VIEW_IDS.put(R.id.createdByCheckBox, 13);
    }
    // views
    private final androidx.coordinatorlayout.widget.CoordinatorLayout rootLayout;

    public OverlayConfigsBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root) {
        // 14 is the root plus 13 ids. It must stay above the highest slot number.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 14, null, VIEW_IDS));
    }
    /**
     * The first argument is slot 3, avgCheckBox; the second is slot 12, barGraphRadioButton; the
     * third is slot 13, createdByCheckBox.
     */
    private OverlayConfigsBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Arguments follow the base constructor's parameter order, not slot order. Each cast must
        // match the view in its slot.
        super(bindingComponent, root, 0
            , (androidx.appcompat.widget.AppCompatCheckBox) bindings[3]
            , (androidx.appcompat.widget.AppCompatRadioButton) bindings[12]
            , (androidx.appcompat.widget.AppCompatCheckBox) bindings[13]
            , (androidx.appcompat.widget.AppCompatCheckBox) bindings[7]
            , (androidx.appcompat.widget.AppCompatCheckBox) bindings[2]
            , (androidx.appcompat.widget.AppCompatRadioButton) bindings[11]
            , (android.widget.RadioGroup) bindings[10]
            , (androidx.appcompat.widget.AppCompatCheckBox) bindings[1]
            , (androidx.appcompat.widget.AppCompatCheckBox) bindings[6]
            , (androidx.appcompat.widget.AppCompatCheckBox) bindings[4]
            , (androidx.appcompat.widget.AppCompatCheckBox) bindings[5]
            , (androidx.appcompat.widget.AppCompatCheckBox) bindings[9]
            , (androidx.appcompat.widget.AppCompatCheckBox) bindings[8]
            );
        // The root CoordinatorLayout sits in slot 0 and is kept here because the base constructor
        // does not take it.
        this.rootLayout = (androidx.coordinatorlayout.widget.CoordinatorLayout) bindings[0];
        // The tag that mapBindings used on the root is cleared before setRootTag puts this binding
        // there.
        this.rootLayout.setTag(null);
        setRootTag(root);
        // Runs after the field initializer has set the flag to -1, so the flag is 1 when
        // construction ends.
        markDirty();
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
                // Zero marks the binding as current; a later markDirty or invalidateAll makes it
                // pending again.
                mDirtyFlags = 0;
        }
    }
    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    public void markDirty() {
        synchronized(this) {
                // With no bound expressions, this flag only makes the first pass run once.
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;

  @Override
  public void invalidateAll() {
    synchronized (this) {
      // Same effect as markDirty: the flag is set to 1 and a pass is requested.
      mDirtyFlags = 0x1L;
    }
    requestRebind();
  }

  @Override
  public boolean setVariable(int variableId, Object variable) {
    // No variables exist in this layout, so every id is refused.
    return false;
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    // Zero observed fields were given to the base constructor, so nothing is watched.
    return false;
  }
}
