/*
 * Builds the mic permission binding from an inflated root: mapBindings fills 8 slots, slot 0 with
 * the root and slots 1 to 7 through viewIdMap, and the private constructor casts each into the
 * base class's fields. With no variables or observed fields, dirtyFlags is the only changing state
 * and a binding pass just clears it.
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

import com.solvevia.base.ui.graphs.wave.WaveformView;
import com.solvevia.decibel.R;

public class MicPermissionBindingImpl extends MicPermissionBinding {
  private static final SparseIntArray viewIdMap = new SparseIntArray();

  static {
    viewIdMap.put(R.id.guidelineMidHeight, 1);
    viewIdMap.put(R.id.waveGraphView, 2);
    viewIdMap.put(R.id.micImage, 3);
    viewIdMap.put(R.id.micPermissionText, 4);
    viewIdMap.put(R.id.instantaneousValueLabel, 5);
    viewIdMap.put(R.id.dBUnitLabel, 6);
    viewIdMap.put(R.id.continueButton, 7);
  }

  private long dirtyFlags = -1;
  public MicPermissionBindingImpl(DataBindingComponent bindingComponent, View root) {
    this(bindingComponent, root, mapBindings(bindingComponent, root, 8, null, viewIdMap));
  }

  private MicPermissionBindingImpl(DataBindingComponent bindingComponent, View root,
      Object[] bindings) {
    // Example: R.id.waveGraphView maps to 2, so bindings[2] is cast to WaveformView for
    // waveGraphView, while bindings[0], the root, becomes rootLayout.
    super(bindingComponent, root, 0
        , (ConstraintLayout) bindings[0]
        , (Button) bindings[7]
        , (TextView) bindings[6]
        , (Guideline) bindings[1]
        , (TextView) bindings[5]
        , (ImageView) bindings[3]
        , (TextView) bindings[4]
        , (WaveformView) bindings[2]
        );
    this.rootLayout.setTag(null);

    setRootTag(root);
    // Requests the first pass; until executeBindings runs, hasPendingBindings returns true.
    invalidateAll();
  }

  @Override
  protected void executeBindings() {
    synchronized(this) {
      dirtyFlags = 0;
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

  public void invalidateAll() {
    synchronized(this) {
      dirtyFlags = 0x1L;
    }
    requestRebind();
  }

  @Override
  public boolean setVariable(int variableId, Object variable) {
    // No variable id is recognised, so every call returns false.
    return false;
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    return false;
  }
}
