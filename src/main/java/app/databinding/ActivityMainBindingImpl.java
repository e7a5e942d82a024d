/*
 * Links the main activity layout's views to typed fields by finding them once through their ids,
 * with no data expressions to evaluate. The public constructor maps the view tree into a four-slot
 * array, the private one casts the slots into the base constructor, and markDirty then schedules a
 * first pass that only clears the flag.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.fragment.app.FragmentContainerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.solvevia.decibel.R;

public class ActivityMainBindingImpl extends ActivityMainBinding {
  private static final SparseIntArray sViewsWithIds;

  /**
   * Nonzero while a pass is pending; markDirty sets it to 1 and executeBindings clears it.
   */
  private long mDirtyFlags;

  static {
    // These indices must match the bindings slots read in the constructor. Slot 0 is the root
    // layout, which gives four slots for mapBindings.
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.topBannerAdmob, 1);
    sViewsWithIds.put(R.id.nav_host, 2);
    sViewsWithIds.put(R.id.bottomNavBar, 3);
  }

  public ActivityMainBindingImpl(DataBindingComponent bindingComponent, View root) {
    // The null stands for included layouts, and this layout has none.
    this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 4, null, sViewsWithIds));
  }

  private ActivityMainBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // Arguments follow the superclass order, so index 3 comes first as bottomNavBar. A wrong view
    // type throws ClassCastException here.
    super(bindingComponent, root, 0, (BottomNavigationView) bindings[3], (ConstraintLayout) bindings[0], (FragmentContainerView) bindings[2], (RelativeLayout) bindings[1]);
    this.mDirtyFlags = -1L;
    // Clears the root tag that mapBindings read, before setRootTag stores this binding on root.
    this.rootLayout.setTag(null);
    setRootTag(root);
    markDirty();
  }

  @Override
  protected void executeBindings() {
    synchronized (this) {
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
    // This layout declares no variables, so every id is refused.
    return false;
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    return false;
  }
}
