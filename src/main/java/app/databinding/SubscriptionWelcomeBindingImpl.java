/*
 * Binds a layout rooted in a ConstraintLayout, holding a guideline, a banner image, a button and
 * two texts, to the SubscriptionWelcomeBinding base. mapBindings places the five mapped views in
 * slots 1 to 5. The constructor passes them in base parameter order, which begins with the text
 * from slot 5. mDirtyFlags, guarded by this object's lock, only records whether a rebind is
 * pending: markDirty sets it, executeBindings clears it, and hasPendingBindings reads it.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.solvevia.decibel.R;

public class SubscriptionWelcomeBindingImpl extends SubscriptionWelcomeBinding {
  private static final SparseIntArray sViewsWithIds;

  /**
   * Read and written only inside synchronized blocks on this object.
   */
  private long mDirtyFlags;

  static {
    // Each view id maps to its slot in the bindings array. Slot 0 is the root, so the array has
    // six slots.
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.guidelineMidHeight, 1);
    sViewsWithIds.put(R.id.bannerImage, 2);
    sViewsWithIds.put(R.id.continueButton, 3);
    sViewsWithIds.put(R.id.welcomeText, 4);
    sViewsWithIds.put(R.id.appNameText, 5);
  }

  public SubscriptionWelcomeBindingImpl(DataBindingComponent bindingComponent, View root) {
    this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 6, null, sViewsWithIds));
  }

  private SubscriptionWelcomeBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // The casts follow the base parameters, not slot order: slot 5 first, then slots 2, 0, 3, 1
    // and 4.
    super(bindingComponent, root, 0, (TextView) bindings[5], (ImageView) bindings[2], (ConstraintLayout) bindings[0], (Button) bindings[3], (Guideline) bindings[1], (TextView) bindings[4]);
    // Overwritten at once by markDirty, which sets the single flag and schedules the first rebind.
    this.mDirtyFlags = -1L;
    this.rootLayout.setTag(null);
    setRootTag(root);
    markDirty();
  }

  @Override
  protected void executeBindings() {
    synchronized (this) {
      // There are no bound expressions, so a rebind only clears the pending flag.
      this.mDirtyFlags = 0L;
    }
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized (this) {
      // Returning from inside the synchronized block reads the flag while the lock is held.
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
    // Returns false for every variable id.
    return false;
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    return false;
  }
}
