/*
 * Concrete binding for the calibration views with no variables and no observed fields. It maps the
 * inflated views into a 25-slot array, hands them to the parent constructor, and then only tracks
 * whether a binding pass is pending. markDirty and invalidateAll set a dirty bit and schedule a
 * rebind. executeBindings just clears the bits, and hasPendingBindings reports whether any bit is
 * set.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;

import com.solvevia.decibel.R;

public class CalibrationBindingImpl extends CalibrationBinding {
    /**
     * Maps view ids to slots 1 to 24 of the array that mapBindings fills. Slot 0 is reserved for
     * the root view, which is why the size passed below is 25, one more than the highest slot.
     */
    private static final SparseIntArray VIEW_IDS = new SparseIntArray();

    static {
        VIEW_IDS.put(R.id.appBarLayout, 1);
        VIEW_IDS.put(R.id.titleToolbar, 2);
        VIEW_IDS.put(R.id.containerScrollView, 3);
        VIEW_IDS.put(R.id.overlayContainer, 4);
        VIEW_IDS.put(R.id.instantaneousValueText, 5);
        VIEW_IDS.put(R.id.dBUnitText, 6);
        VIEW_IDS.put(R.id.calibrationTypeButton, 7);
        VIEW_IDS.put(R.id.fftView, 8);
        VIEW_IDS.put(R.id.frequencyResponseView, 9);
        VIEW_IDS.put(R.id.sliderButtonsContainer, 10);
        VIEW_IDS.put(R.id.minusButton, 11);
        VIEW_IDS.put(R.id.calibPerOctaveButton, 12);
        VIEW_IDS.put(R.id.plusButton, 13);
        VIEW_IDS.put(R.id.micGainContainer, 14);
        VIEW_IDS.put(R.id.micGainSlider, 15);
        VIEW_IDS.put(R.id.micGainOffsetText, 16);
        VIEW_IDS.put(R.id.sendMicGainOffsetContainer, 17);
        VIEW_IDS.put(R.id.hasBeenAutoCalibratedText, 18);
        VIEW_IDS.put(R.id.checkBadgeImage, 19);
        VIEW_IDS.put(R.id.sendButton, 20);
        VIEW_IDS.put(R.id.loadSaveProfileSeparator, 21);
        VIEW_IDS.put(R.id.loadProfileButton, 22);
        VIEW_IDS.put(R.id.saveProfileButton, 23);
        VIEW_IDS.put(R.id.instructionText, 24);
    }

    public CalibrationBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root) {
        // mapBindings walks root and puts each view whose id is in VIEW_IDS at its slot. For
        // example, R.id.calibPerOctaveButton maps to 12, so that button lands in bindings[12],
        // which the private constructor passes as the second view argument.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 25, null, VIEW_IDS));
    }
    private CalibrationBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The arguments follow the parent constructor's parameter order, not slot order, so the
        // index on each cast has to match VIEW_IDS. bindings[0], the root, is cast to
        // CoordinatorLayout and becomes rootContainer; the leading 0 means no observable fields
        // are tracked.
        super(bindingComponent, root, 0
            , (com.google.android.material.appbar.AppBarLayout) bindings[1]
            , (android.widget.Button) bindings[12]
            , (android.widget.Button) bindings[7]
            , (android.widget.ImageView) bindings[19]
            , (androidx.coordinatorlayout.widget.CoordinatorLayout) bindings[0]
            , (androidx.core.widget.NestedScrollView) bindings[3]
            , (android.widget.TextView) bindings[6]
            , (com.solvevia.base.ui.graphs.fft.FFTGraphView) bindings[8]
            , (com.solvevia.base.ui.custom_views.FrequencyResponseView) bindings[9]
            , (android.widget.TextView) bindings[18]
            , (android.widget.TextView) bindings[5]
            , (android.widget.TextView) bindings[24]
            , (android.widget.Button) bindings[22]
            , (android.view.View) bindings[21]
            , (android.widget.LinearLayout) bindings[14]
            , (android.widget.TextView) bindings[16]
            , (com.google.android.material.slider.Slider) bindings[15]
            , (android.widget.ImageButton) bindings[11]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[4]
            , (android.widget.ImageButton) bindings[13]
            , (android.widget.Button) bindings[23]
            , (android.widget.Button) bindings[20]
            , (android.widget.LinearLayout) bindings[17]
            , (android.widget.LinearLayout) bindings[10]
            , (com.google.android.material.appbar.MaterialToolbar) bindings[2]
            );
        // Clears the root's view tag, then setRootTag records this binding on root. markDirty
        // follows, so one binding pass is scheduled even though that pass sets nothing.
        this.rootContainer.setTag(null);
        setRootTag(root);
        markDirty();
    }

    @Override
    protected void executeBindings() {
        // With no variables, a pass only resets the dirty bits, which makes hasPendingBindings
        // return false until the next markDirty or invalidateAll.
        synchronized(this) {
                mDirtyFlags = 0;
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
                mDirtyFlags = 0x1L;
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

  /**
   * Returns false for every variable id, since no variables exist here; this tells the caller that
   * the value was not accepted.
   */
  @Override
  public boolean setVariable(int variableId, Object variable) {
    return false;
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    return false;
  }
}
