/*
 * Binds a video preview layout's six views to typed fields through the base class, and keeps the
 * CoordinatorLayout root itself because the base class takes no root. Construction maps ids to
 * seven slots, casts them, clears the root's tag and calls markDirty. The flag then only records
 * whether the single empty pass has run.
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

public class PreviewVideoBindingLandImpl extends PreviewVideoBinding {

  /**
   * Same id-to-slot table as the other video binding. A layout change needs both tables updated,
   * along with the slot count.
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
   * Held here because the base class has no root field. It is read from slot 0.
   */
  private final CoordinatorLayout rootLayout;

  /**
   * Set to -1 once super returns; markDirty replaces it with 1 before the constructor ends.
   */
  private long dirtyFlags = -1L;

  public PreviewVideoBindingLandImpl(DataBindingComponent bindingComponent, View root) {
    // Seven slots, including the root.
    this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 7, null, viewIdMap));
  }

  private PreviewVideoBindingLandImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // containerLayout, slot 3, is a ConstraintLayout found inside the root's tree and is distinct
    // from the root in slot 0.
    super(bindingComponent, root, 0, (AppBarLayout) bindings[1], (VideoView) bindings[4], (ConstraintLayout) bindings[3], (ImageButton) bindings[6], (TextView) bindings[5], (MaterialToolbar) bindings[2]);
    // Assigned before setTag, which would otherwise dereference null.
    this.rootLayout = (CoordinatorLayout) bindings[0];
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
      // Only zero counts as current, so -1 and 1 both report a pending pass.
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
      // Same as markDirty: the flag is set to 1, then a pass is requested.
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
    // Nothing is observed, which matches the 0 field count passed to super.
    return false;
  }
}
