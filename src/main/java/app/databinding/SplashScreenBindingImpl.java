/*
 * Binds a layout rooted in a ConstraintLayout to the SplashScreenBinding base. mapBindings fills
 * three slots, and the constructor hands slots 2 and 1 to the base class. No expressions are
 * bound, so the lock-guarded dirtyFlags only tracks whether a rebind is pending. invalidateAll
 * sets the flag, executeBindings clears it, and hasPendingBindings reports it.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;

import com.google.android.material.progressindicator.CircularProgressIndicator;
import com.solvevia.decibel.R;

/**
 * Binds a ConstraintLayout root holding waitIndicator and preparingText to the SplashScreenBinding
 * base.
 */
public class SplashScreenBindingImpl extends SplashScreenBinding {
  /**
   * Slots 1 and 2 must match the indexes cast in the private constructor.
   */
  private static final SparseIntArray viewIdMap = new SparseIntArray();

  static {
    viewIdMap.put(R.id.waitIndicator, 1);
    viewIdMap.put(R.id.preparingText, 2);
  }

  private final ConstraintLayout rootLayout;

  /**
   * -1 keeps hasPendingBindings true until the first executeBindings.
   */
  private long dirtyFlags = -1;
  public SplashScreenBindingImpl(DataBindingComponent bindingComponent, View root) {
    // 3 slots: 0 for the root, and 1 and 2 for the two mapped ids.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 3, null, viewIdMap));
  }

  private SplashScreenBindingImpl(DataBindingComponent bindingComponent, View root,
      Object[] bindings) {
    // The base takes the text first, so slot 2 comes before slot 1.
    super(bindingComponent, root, 0
        , (TextView) bindings[2]
        , (CircularProgressIndicator) bindings[1]
        );
    this.rootLayout = (ConstraintLayout) bindings[0];
    this.rootLayout.setTag(null);

    // Stores this binding on the root so it can be looked up from that view.
    setRootTag(root);
    // Sets the flag to 1 and requests the first rebind only after every field is assigned.
    invalidateAll();
  }

  @Override
  protected void executeBindings() {
    synchronized(this) {
      dirtyFlags = 0;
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

  public void invalidateAll() {
    synchronized(this) {
      dirtyFlags = 0x1L;
    }
    // Requested outside the lock, so the monitor is not held while the rebind is scheduled.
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
