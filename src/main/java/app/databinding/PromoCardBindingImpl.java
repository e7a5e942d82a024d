/*
 * Concrete binding for the promo card item: the constructor maps the tree into seven slots, keeps
 * the root MaterialCardView, and on each rebind applies the stored click listener to that card.
 * Dirty bit 0x1 comes from setClickListener and invalidateAll, bit 0x2 from markDirty, and
 * executeBindings acts when either bit is set.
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

public class PromoCardBindingImpl extends PromoCardBinding {
  private static final SparseIntArray viewIdMap;
  private long dirtyFlags = -1;
  private final MaterialCardView cardView;

  static {
    viewIdMap = new SparseIntArray();
    viewIdMap.put(R.id.card_bkg_image,1);
    viewIdMap.put(R.id.appContainer,2);
    viewIdMap.put(R.id.appIcon,3);
    viewIdMap.put(R.id.appNameLabel,4);
    viewIdMap.put(R.id.appDescLabel,5);
    viewIdMap.put(R.id.ctaButton,6);
  }

  public PromoCardBindingImpl(DataBindingComponent bindingComponent, View root) {
    this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 7, null, viewIdMap));
  }
  private PromoCardBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    super(bindingComponent, root, 0
        ,(View) bindings[2]
        ,(TextView) bindings[5]
        ,(ImageView) bindings[3]
        ,(TextView) bindings[4]
        ,(ImageView) bindings[1]
        ,(Button) bindings[6]
        );
    this.cardView = (MaterialCardView) bindings[0];
    this.cardView.setTag(null);
    setRootTag(root);
    markDirty();
  }

  @Override
  protected void executeBindings() {
    long dirtyFlags = 0;
    synchronized(this) {
      // Flags are copied and cleared under the lock, so a setClickListener call that arrives
      // during the rebind leaves its bit set for the next pass.
      dirtyFlags = this.dirtyFlags;
      this.dirtyFlags = 0;
    }
    View.OnClickListener clickListener = this.clickListener;

    // Example: after construction the flags are 0x2; setClickListener ORs in 0x1, giving 0x3; the
    // rebind copies 0x3 and zeroes the field, and 0x3 & 0x3 is non-zero, so the card receives the
    // listener, including a null one.
    if ((dirtyFlags & 0x3L) != 0) {
      this.cardView.setOnClickListener(clickListener);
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
  @Override
  public void setClickListener(View.OnClickListener clickListener) {
    this.clickListener = clickListener;
    synchronized(this) {
      dirtyFlags |= 0x1L;
    }
    // Notifies registered property callbacks with id 1 before the rebind is requested.
    notifyPropertyChanged(1);
    super.requestRebind();
  }
  public void markDirty() {
    synchronized(this) {
      dirtyFlags = 0x2L;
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
