/*
 * Concrete picture preview binding: it locates the layout's views, hands them to the parent
 * constructor and tracks a pending rebind in one flag word. The layout declares no variables or
 * observed fields, so a rebind only clears the flag. markDirty and invalidateAll set it and
 * request a rebind, executeBindings resets it, and hasPendingBindings reports whether it is
 * nonzero.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.MaterialToolbar;
import com.solvevia.decibel.R;

public class PreviewPictureBindingImpl extends PreviewPictureBinding {

  /**
   * Maps untagged view ids to slots in the bindings array, with index 0 left for the root view.
   * For example, shareButton lands in slot 5 and is cast to ImageButton in the constructor.
   */
  private static final SparseIntArray viewIdMap = new SparseIntArray();
  static {
    viewIdMap.put(R.id.appBarLayout, 1);
    viewIdMap.put(R.id.titleToolbar, 2);
    viewIdMap.put(R.id.capturedImageView, 3);
    viewIdMap.put(R.id.titleText, 4);
    viewIdMap.put(R.id.shareButton, 5);
  }

  private long dirtyFlags = -1L;

  public PreviewPictureBindingImpl(DataBindingComponent bindingComponent, View root) {
    // Six slots cover the root plus the five mapped ids, indices 0 to 5.
    this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 6, null, viewIdMap));
  }

  private PreviewPictureBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    super(bindingComponent, root, 0, (AppBarLayout) bindings[1], (ImageView) bindings[3], (CoordinatorLayout) bindings[0], (ImageButton) bindings[5], (TextView) bindings[4], (MaterialToolbar) bindings[2]);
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
