/*
 * Concrete binding for the hearing info dialog: the constructor maps the inflated tree into a
 * two-slot array, keeps the root CoordinatorLayout and the close button, and marks itself dirty.
 * There are no variables or observed fields, so a rebind only clears the dirty flags.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageButton;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.solvevia.decibel.R;

public class HearingInfoDialogBindingImpl extends HearingInfoDialogBinding {
  private static final SparseIntArray viewIdMap;
  /**
   * Starts at -1, with every bit set, so the binding reports pending work until its first
   * executeBindings; the constructor's markDirty then narrows it to 0x1.
   */
  private long dirtyFlags = -1;
  private final CoordinatorLayout coordinatorRoot;

  static {
    viewIdMap = new SparseIntArray();
    viewIdMap.put(R.id.closeButton,1);
  }

  public HearingInfoDialogBindingImpl(DataBindingComponent bindingComponent, View root) {
    // Array size 2: slot 0 is the root view and slot 1 is the close button, as viewIdMap assigns
    // it.
    this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 2, null, viewIdMap));
  }
  private HearingInfoDialogBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    super(bindingComponent, root, 0
        ,(ImageButton) bindings[1]
        );
    this.coordinatorRoot = (CoordinatorLayout) bindings[0];
    this.coordinatorRoot.setTag(null);
    setRootTag(root);
    markDirty();
  }

  @Override
  protected void executeBindings() {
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
    return false;
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    return false;
  }
}
