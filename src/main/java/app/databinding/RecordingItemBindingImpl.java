/*
 * Binds a list item layout whose only binding is a click listener on its root ConstraintLayout.
 * The views are mapped into nine slots and passed to the parent constructor. setClickListener
 * stores the listener and sets dirty bit 0, markDirty sets bit 1, and each of them requests a
 * rebind. executeBindings then takes and clears the bits under the lock and, if either bit was
 * set, installs the current listener on the root.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;

import com.solvevia.decibel.R;

public class RecordingItemBindingImpl extends RecordingItemBinding {

    private static final SparseIntArray VIEW_IDS = new SparseIntArray();

    static {
        VIEW_IDS.put(R.id.selectionCheckBox, 1);
        VIEW_IDS.put(R.id.nameLabel, 2);
        VIEW_IDS.put(R.id.arrowImage, 3);
        VIEW_IDS.put(R.id.dateLabel, 4);
        VIEW_IDS.put(R.id.durationLabel, 5);
        VIEW_IDS.put(R.id.playButton, 6);
        VIEW_IDS.put(R.id.histogramView, 7);
        VIEW_IDS.put(R.id.audioPlayerSeekBar, 8);
    }
    // views
    private final androidx.constraintlayout.widget.ConstraintLayout rootLayout;

    public RecordingItemBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root) {
        // Nine slots: slot 0 is the root, and slots 1 to 8 come from VIEW_IDS.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 9, null, VIEW_IDS));
    }
    private RecordingItemBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.widget.ImageView) bindings[3]
            , (android.widget.SeekBar) bindings[8]
            , (android.widget.TextView) bindings[2]
            , (android.widget.TextView) bindings[5]
            , (com.solvevia.base.ui.graphs.histogram.HistogramView) bindings[7]
            , (android.widget.TextView) bindings[4]
            , (android.widget.ImageButton) bindings[6]
            , (android.widget.CheckBox) bindings[1]
            );
        this.rootLayout = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.rootLayout.setTag(null);
        setRootTag(root);
        markDirty();
    }

    @Override
    protected void executeBindings() {
        // The flags are copied and zeroed under the lock. A setter that runs during the pass
        // therefore sets a fresh bit and schedules another pass, rather than having its change
        // wiped out.
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        android.view.View.OnClickListener clickListenerValue = clickListener;

        // bit 0: listener changed, bit 1: full rebind requested
        if ((dirtyFlags & 0x3L) != 0) {
            // Example: right after construction the flags are 0x2, and 0x2 & 0x3 is nonzero, so
            // the first pass sets whatever listener is stored, possibly null.
            this.rootLayout.setOnClickListener(clickListenerValue);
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

    @Override
    public void setClickListener(android.view.View.OnClickListener ClickListener) {
        this.clickListener = ClickListener;
        synchronized(this) {
            // OR keeps any pending bit 1 from markDirty; either bit leads to the same listener
            // update.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(2);
        super.requestRebind();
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
      // Sets bit 0 rather than bit 1. Because executeBindings tests the mask 0x3, the resulting
      // pass does the same work either way.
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
