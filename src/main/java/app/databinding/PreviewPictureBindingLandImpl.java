/*
 * Binds a picture preview layout's five views and its root to typed fields through the base class,
 * with nothing to evaluate. The private constructor casts the looked-up slots, clears the root's
 * tag, and calls markDirty so that one empty pass is scheduled. executeBindings clears the flag
 * that hasPendingBindings reads.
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

public class PreviewPictureBindingLandImpl extends PreviewPictureBinding {

  /**
   * Same id-to-slot table as the other preview picture binding. Slot 0 is left for the root
   * layout.
   */
  private static final SparseIntArray viewIdMap = new SparseIntArray();
  static {
    viewIdMap.put(R.id.appBarLayout, 1);
    viewIdMap.put(R.id.titleToolbar, 2);
    viewIdMap.put(R.id.capturedImageView, 3);
    viewIdMap.put(R.id.titleText, 4);
    viewIdMap.put(R.id.shareButton, 5);
  }

  /**
   * The -1 is set once super returns and is replaced by markDirty's 1 before construction ends.
   */
  private long dirtyFlags = -1L;

  public PreviewPictureBindingLandImpl(DataBindingComponent bindingComponent, View root) {
    // Six slots: the root plus five ids.
    this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 6, null, viewIdMap));
  }

  private PreviewPictureBindingLandImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // The root, slot 0, is the third argument; the captured image at slot 3 is the second.
    super(bindingComponent, root, 0, (AppBarLayout) bindings[1], (ImageView) bindings[3], (CoordinatorLayout) bindings[0], (ImageButton) bindings[5], (TextView) bindings[4], (MaterialToolbar) bindings[2]);
    // Clears the root view's tag after mapping, then setRootTag links this binding to the root.
    // rootLayout is set by the super call, so this must come after it.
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
    // Same as markDirty: the flag is set to 1 and a pass is requested.
    synchronized (this) {
      dirtyFlags = 0x1L;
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
    // Zero observed fields were declared to the base class, so there is nothing to react to.
    return false;
  }
}
