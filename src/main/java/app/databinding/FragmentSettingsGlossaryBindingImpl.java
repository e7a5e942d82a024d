/*
 * Binds the glossary screen's root, app bar and toolbar to typed fields through a three-slot
 * lookup, with no expressions to evaluate. Construction maps and casts the views, tags the root
 * and calls markDirty. executeBindings then just clears the flag that hasPendingBindings reports.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.MaterialToolbar;
import com.solvevia.decibel.R;

public class FragmentSettingsGlossaryBindingImpl extends FragmentSettingsGlossaryBinding {
  private static final SparseIntArray sViewsWithIds;

  private long mDirtyFlags;

  static {
    // Slots 1 and 2 hold the app bar and the toolbar. Slot 0 is the root, hence three slots for
    // mapBindings.
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.appBarLayout, 1);
    sViewsWithIds.put(R.id.titleToolbar, 2);
  }

  public FragmentSettingsGlossaryBindingImpl(DataBindingComponent bindingComponent, View root) {
    // mapBindings matches views against the id table; the null means there are no included
    // layouts.
    this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 3, null, sViewsWithIds));
  }

  private FragmentSettingsGlossaryBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // The coordinator root comes from slot 0. Its tag is cleared below, before setRootTag stores
    // this binding on root.
    super(bindingComponent, root, 0, (AppBarLayout) bindings[1], (CoordinatorLayout) bindings[0], (MaterialToolbar) bindings[2]);
    // Any nonzero value marks a pending pass, and markDirty replaces this one with 1 straight
    // after.
    this.mDirtyFlags = -1L;
    this.coordinatorLayout.setTag(null);
    setRootTag(root);
    markDirty();
  }

  @Override
  protected void executeBindings() {
    synchronized (this) {
      // With no expressions, a pass consists of clearing the flag under the lock.
      this.mDirtyFlags = 0L;
    }
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized (this) {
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
    // No variables are declared in this layout, so every id is refused.
    return false;
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    return false;
  }
}
