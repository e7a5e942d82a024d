/*
 * Builds the video preview binding by locating seven views, passing six to the parent and keeping
 * the root CoordinatorLayout privately, since the parent exposes containerLayout rather than the
 * root. A single dirty flag records a pending rebind. markDirty and invalidateAll set it and
 * request a rebind, and executeBindings clears it, because the layout has no variables to apply.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.MaterialToolbar;
import com.solvevia.decibel.R;

public class PreviewVideoBindingImpl extends PreviewVideoBinding {

  /**
   * Slots 1 to 6 hold the views found by id, and slot 0 is the root. For example, containerLayout
   * is slot 3 and capturedVideoView is slot 4.
   */
  private static final SparseIntArray viewIdMap = new SparseIntArray();
  static {
    viewIdMap.put(R.id.appBarLayout, 1);
    viewIdMap.put(R.id.titleToolbar, 2);
    viewIdMap.put(R.id.containerLayout, 3);
    viewIdMap.put(R.id.capturedVideoView, 4);
    viewIdMap.put(R.id.titleText, 5);
    viewIdMap.put(R.id.shareButton, 6);
  }

  /**
   * Root view from slot 0, held here so its tag can be cleared in the constructor.
   */
  private final CoordinatorLayout rootLayout;

  private long dirtyFlags = -1L;

  public PreviewVideoBindingImpl(DataBindingComponent bindingComponent, View root) {
    // Seven slots: the root at 0 plus six id-mapped views.
    this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 7, null, viewIdMap));
  }

  private PreviewVideoBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    super(bindingComponent, root, 0, (AppBarLayout) bindings[1], (VideoView) bindings[4], (ConstraintLayout) bindings[3], (ImageButton) bindings[6], (TextView) bindings[5], (MaterialToolbar) bindings[2]);
    this.rootLayout = (CoordinatorLayout) bindings[0];
    // Clears the layout tag on the root once mapping has read it; setRootTag then links this
    // binding to the root view.
    this.rootLayout.setTag(null);
    setRootTag(root);
    markDirty();
  }

  @Override
  protected void executeBindings() {
    synchronized (this) {
      dirtyFlags = 0L;
    }
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized (this) {
      if (dirtyFlags != 0L) {
        return true;
      }
    }
    return false;
  }

  public void markDirty() {
    synchronized (this) {
      dirtyFlags = 1L;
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
