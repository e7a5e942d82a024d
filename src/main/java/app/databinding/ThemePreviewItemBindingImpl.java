/*
 * Binds a list item whose only binding is a click listener on a MaterialCardView inside a
 * ConstraintLayout root. mapBindings fills three slots; the image view is passed to the parent,
 * and the root and card are kept privately. markDirty sets bit 1 and invalidateAll sets bit 0.
 * executeBindings snapshots and clears the bits under the lock and, when either bit is set, copies
 * mClickListener onto the card.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;

import com.google.android.material.card.MaterialCardView;
import com.solvevia.decibel.R;

public class ThemePreviewItemBindingImpl extends ThemePreviewItemBinding {
    /**
     * Only the image is found by id, at slot 2. Slot 0 is the root, and slot 1, the card, is not
     * looked up through this table.
     */
    private static final SparseIntArray VIEW_IDS = new SparseIntArray();

    static {
        VIEW_IDS.put(R.id.themePreviewImage, 2);
    }
    // views
    private final androidx.constraintlayout.widget.ConstraintLayout rootLayout;
    private final MaterialCardView cardView;

    public ThemePreviewItemBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, null, VIEW_IDS));
    }
    private ThemePreviewItemBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.widget.ImageView) bindings[2]
            );
        this.rootLayout = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.cardView = (com.google.android.material.card.MaterialCardView) bindings[1];
        // Clears the card's tag as well as the root's; both are views that this class keeps and
        // updates.
        this.cardView.setTag(null);
        setRootTag(root);
        markDirty();
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        android.view.View.OnClickListener clickListenerValue = mClickListener;

        // bit 0: listener changed, bit 1: full rebind requested
        if ((dirtyFlags & 0x3L) != 0) {
            // Example: the constructor's markDirty leaves 0x2, so the first pass sets the card's
            // listener from mClickListener, which may still be null.
            this.cardView.setOnClickListener(clickListenerValue);
        }
    }
    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    public void markDirty() {
        synchronized(this) {
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;

  @Override
  public void invalidateAll() {
    synchronized (this) {
      mDirtyFlags = 0x1L;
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
