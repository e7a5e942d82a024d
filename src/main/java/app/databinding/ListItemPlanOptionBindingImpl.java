/*
 * Binds a plan option card: five inner views are found by id and handed to the base class, and the
 * card root keeps a click listener, the only value bound. setClickListener stores the listener,
 * sets bit 0x1, notifies property id 1 and requests a rebind; markDirty sets bit 0x2 at
 * construction. executeBindings then copies and clears the bits and applies the listener to the
 * root card when either bit is set.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.card.MaterialCardView;
import com.solvevia.decibel.R;

public class ListItemPlanOptionBindingImpl extends ListItemPlanOptionBinding {
  private static final SparseIntArray sViewsWithIds;

  private long mDirtyFlags;

  /**
   * Root card from slot 0. It receives the click listener, so it is kept even though the
   * superclass has no field for it.
   */
  private final MaterialCardView cardView;

  static {
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.card_bkg_image, 1);
    sViewsWithIds.put(R.id.planDurationLabel, 2);
    sViewsWithIds.put(R.id.planPriceLabel, 3);
    sViewsWithIds.put(R.id.savePercentLabel, 4);
    sViewsWithIds.put(R.id.buyButton, 5);
    sViewsWithIds.put(R.id.mostPopularTag, 6);
  }

  public ListItemPlanOptionBindingImpl(DataBindingComponent bindingComponent, View root) {
    this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 7, null, sViewsWithIds));
  }

  private ListItemPlanOptionBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // The tag view in slot 6 is cast to Button, and buyButton at slot 5 is the first argument.
    super(bindingComponent, root, 0, (Button) bindings[5], (ImageView) bindings[1], (Button) bindings[6], (TextView) bindings[2], (TextView) bindings[3], (TextView) bindings[4]);
    this.mDirtyFlags = -1L;
    // Slot 0 is the root, so the layout's root must be a MaterialCardView or this cast throws.
    this.cardView = (MaterialCardView)bindings[0];
    this.cardView.setTag(null);
    setRootTag(root);
    markDirty();
  }

  @Override
  protected void executeBindings() {
    long dirtyFlags;
    synchronized (this) {
      // Flags are copied and cleared under the lock, so a setter running during binding marks a
      // fresh rebind instead of being lost.
      dirtyFlags = this.mDirtyFlags;
      this.mDirtyFlags = 0L;
    } 
    // Read after the lock is released; a setter that runs later has already set a new bit and
    // asked for another pass.
    View.OnClickListener clickListener = this.clickListener;
    // Bit 0x1 comes from setClickListener and bit 0x2 from markDirty. Either bit reapplies the
    // listener, including a null one.
    if ((dirtyFlags & 0x3L) != 0L)
      this.cardView.setOnClickListener(clickListener); 
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized (this) {
      return this.mDirtyFlags != 0L;
    } 
  }

  @Override
  public void setClickListener(View.OnClickListener clickListener) {
    this.clickListener = clickListener;
    synchronized (this) {
      this.mDirtyFlags |= 0x1L;
    } 
    notifyPropertyChanged(1);
    super.requestRebind();
  }

  public void markDirty() {
    synchronized (this) {
      // This assigns rather than ORs, and bit 0x2 alone still makes executeBindings set the
      // listener.
      this.mDirtyFlags = 2L;
    } 
    requestRebind();
  }

  @Override
  public void invalidateAll() {
    requestRebind();
  }

  @Override
  public boolean setVariable(int variableId, Object variable) {
    return false;
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    // No observed fields were declared, as the 0 in the super call shows.
    return false;
  }
}
