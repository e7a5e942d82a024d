/*
 * Binds a layout rooted in a ConstraintLayout, holding two images, a close button and two texts,
 * to the SubscriptionThankYouBinding base. mapBindings fills six slots, and the constructor casts
 * them in the base parameter order, which here lists the message text before the title. Nothing is
 * bound, so dirtyFlags only tracks whether a rebind is pending between markDirty or invalidateAll
 * and executeBindings.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.solvevia.decibel.R;

public class SubscriptionThankYouBindingLandImpl extends SubscriptionThankYouBinding {

  /**
   * Same slot layout as the other thank-you binding. Slot 0 is the root.
   */
  private static final SparseIntArray viewIdMap = new SparseIntArray();
  static {
    // Each number here is the index the constructor casts. Slot 5 goes to the base as the message
    // text and slot 4 as the title.
    viewIdMap.put(R.id.bannerImage, 1);
    viewIdMap.put(R.id.checkBadgeImage, 2);
    viewIdMap.put(R.id.closeButton, 3);
    viewIdMap.put(R.id.titleText, 4);
    viewIdMap.put(R.id.messageText, 5);
  }

  /**
   * -1 marks every flag dirty, so pending bindings are reported before the first execution.
   */
  private long dirtyFlags = -1L;

  public SubscriptionThankYouBindingLandImpl(DataBindingComponent bindingComponent,
      View root) {
    this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 6, null, viewIdMap));
  }

  private SubscriptionThankYouBindingLandImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    super(bindingComponent, root, 0, (ImageView) bindings[1], (ImageView) bindings[2], (Button) bindings[3], (ConstraintLayout) bindings[0], (TextView) bindings[5], (TextView) bindings[4]);
    // rootLayout is the base field set by the super call, so this line must come after it.
    this.rootLayout.setTag(null);
    // Stores this binding on the root so it can be looked up from that view later.
    setRootTag(root);
    // Sets the flag to 1 and schedules the first rebind once construction is complete.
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

  /**
   * Same effect as invalidateAll: it assigns the single flag under the lock, then requests a
   * rebind outside it.
   */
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
