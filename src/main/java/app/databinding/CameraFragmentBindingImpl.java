/*
 * Concrete binding for the camera layout: the public constructor walks the inflated hierarchy once
 * through mapBindings, filling 21 slots, and the private constructor casts each slot to its view
 * type for the base class's fields. No variables or observed fields exist, so after construction
 * the only changing state is dirtyFlags. invalidateAll raises it, and executeBindings clears it
 * without touching any view.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;

import com.google.android.material.chip.ChipGroup;
import com.google.android.material.progressindicator.CircularProgressIndicator;
import com.google.android.material.tabs.TabItem;
import com.google.android.material.tabs.TabLayout;
import com.otaliastudios.cameraview.CameraView;
import com.solvevia.decibel.R;
import com.triggertrap.seekarc.SeekArc;

public class CameraFragmentBindingImpl extends CameraFragmentBinding {
  /**
   * Maps each view id to its slot in the array from mapBindings. Slot 0 is not listed and is read
   * below as the root container, so 20 ids plus the root make the 21 slots.
   */
  private static final SparseIntArray viewIdMap = new SparseIntArray();

  static {
    viewIdMap.put(R.id.cameraView, 1);
    viewIdMap.put(R.id.waitIndicator, 2);
    viewIdMap.put(R.id.cameraPermissionText, 3);
    viewIdMap.put(R.id.enableCameraPermissionButton, 4);
    viewIdMap.put(R.id.audioPermissionText, 5);
    viewIdMap.put(R.id.enableAudioPermissionButton, 6);
    viewIdMap.put(R.id.closeButton, 7);
    viewIdMap.put(R.id.autoLocationButton, 8);
    viewIdMap.put(R.id.ratioButton, 9);
    viewIdMap.put(R.id.flashButton, 10);
    viewIdMap.put(R.id.cameraFacingButton, 11);
    viewIdMap.put(R.id.overlaysButton, 12);
    viewIdMap.put(R.id.recordingProgressSeekArc, 13);
    viewIdMap.put(R.id.captureButton, 14);
    viewIdMap.put(R.id.filtersButton, 15);
    viewIdMap.put(R.id.cameraModeTab, 16);
    viewIdMap.put(R.id.tabItemPicture, 17);
    viewIdMap.put(R.id.tabItemVideo, 18);
    viewIdMap.put(R.id.filterChipScrollView, 19);
    viewIdMap.put(R.id.filterChipGroup, 20);
  }

  /**
   * Starts at -1, every bit set, so hasPendingBindings is true from the moment the object exists.
   * All reads and writes lock on this object.
   */
  private long dirtyFlags = -1;
  public CameraFragmentBindingImpl(DataBindingComponent bindingComponent, View root) {
    this(bindingComponent, root, mapBindings(bindingComponent, root, 21, null, viewIdMap));
  }

  private CameraFragmentBindingImpl(DataBindingComponent bindingComponent, View root,
      Object[] bindings) {
    // Example: R.id.captureButton maps to 14, so bindings[14] is cast to ImageButton and fills
    // captureButton. A cast that does not match the layout's view throws ClassCastException, and
    // an unfilled slot arrives as null.
    super(bindingComponent, root, 0
        , (TextView) bindings[5]
        , (ImageButton) bindings[8]
        , (ImageButton) bindings[11]
        , (TabLayout) bindings[16]
        , (TextView) bindings[3]
        , (CameraView) bindings[1]
        , (ImageButton) bindings[14]
        , (ImageButton) bindings[7]
        , (ConstraintLayout) bindings[0]
        , (Button) bindings[6]
        , (Button) bindings[4]
        , (ChipGroup) bindings[20]
        , (HorizontalScrollView) bindings[19]
        , (ImageButton) bindings[15]
        , (ImageButton) bindings[10]
        , (ImageButton) bindings[12]
        , (ImageButton) bindings[9]
        , (SeekArc) bindings[13]
        , (TabItem) bindings[17]
        , (TabItem) bindings[18]
        , (CircularProgressIndicator) bindings[2]
        );
    // Resets the root container's tag to null before setRootTag puts this binding on the root
    // view, where DataBindingUtil.getBinding looks it up.
    this.container.setTag(null);

    setRootTag(root);
    invalidateAll();
  }

  @Override
  protected void executeBindings() {
    // Nothing is bound from expressions, so a pass only clears the flags.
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
    return false;
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    return false;
  }
}
