/*
 * Concrete binding for a layout with a ConstraintLayout root, a label and a close button, and with
 * no variables. It maps three slots, passes the two views up, keeps the root itself, and tracks
 * only whether a binding pass is pending. executeBindings has nothing to set, so it only clears
 * the dirty bits that markDirty or invalidateAll set.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;

import com.solvevia.decibel.R;

public class MinimalSplBindingImpl extends MinimalSplBinding {

    /**
     * Slot 1 is the label and slot 2 the close button. Slot 0 is the root, hence the size 3 passed
     * to mapBindings.
     */
    private static final SparseIntArray VIEW_IDS = new SparseIntArray();

    static {
        VIEW_IDS.put(R.id.instantaneousValueLabel, 1);
        VIEW_IDS.put(R.id.closeButton, 2);
    }
    // views
    private final androidx.constraintlayout.widget.ConstraintLayout rootLayout;

    public MinimalSplBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, null, VIEW_IDS));
    }
    private MinimalSplBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The arguments follow the parent constructor's order, so slot 2 (the close button) comes
        // before slot 1 (the label).
        super(bindingComponent, root, 0
            , (android.widget.ImageButton) bindings[2]
            , (android.widget.TextView) bindings[1]
            );
        // The root is kept here rather than in the parent, so its tag can be cleared before
        // setRootTag stores this binding on it.
        this.rootLayout = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.rootLayout.setTag(null);
        setRootTag(root);
        markDirty();
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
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
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;

  @Override
  public void invalidateAll() {
    synchronized (this) {
      mDirtyFlags = 0x1L;
    }
    requestRebind();
  }

  @Override
  public boolean setVariable(int variableId, Object variable) {
    return false;
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    return false;
  }
}
