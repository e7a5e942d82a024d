/*
 * Finds the twenty views of a camera screen layout once and hands them to the base binding, which
 * keeps them as fields; there are no variables or expressions to bind. The public constructor
 * builds the slot array with mapBindings. The private one casts each slot, tags the root, and
 * calls invalidateAll to schedule one empty pass. hasPendingBindings reports the flag that
 * invalidateAll sets and executeBindings clears, all under the instance lock.
 */
package app.databinding;

import android.view.View;

import androidx.databinding.DataBindingComponent;

import com.solvevia.decibel.R;

/**
 * Another CameraFragmentBinding for a layout with these same view ids. Slot 0 is the root, and
 * children take slots 1 to 20.
 */
public class CameraFragmentBindingLandImpl extends CameraFragmentBinding {
  /**
   * Keys are view ids and values are slot numbers; an id absent from the layout leaves its slot
   * null, and the cast passes that null on to the base class.
   */
  private static final android.util.SparseIntArray viewIdMap = new android.util.SparseIntArray();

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
    // The progress arc is a third-party SeekArc, so the layout must hold that exact class for the
    // cast of slot 13 to succeed.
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
   * -1 keeps hasPendingBindings true until the first executeBindings.
   */
  private long dirtyFlags = -1;
  public CameraFragmentBindingLandImpl(DataBindingComponent bindingComponent, View root) {
    // 21 is the root slot plus the 20 ids in viewIdMap. Both must change together.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 21, null, viewIdMap));
  }

  /**
   * Here the arguments run alphabetically by view name, from audioPermissionText at slot 5 to
   * waitIndicator at slot 2, so slot numbers give no clue to an argument's position.
   */
  private CameraFragmentBindingLandImpl(DataBindingComponent bindingComponent, View root,
      Object[] bindings) {
    // Arguments follow the base constructor's order, not slot order. container takes slot 0, the
    // root, and waitIndicator takes slot 2.
    super(bindingComponent, root, 0
        , (android.widget.TextView) bindings[5]
        , (android.widget.ImageButton) bindings[8]
        , (android.widget.ImageButton) bindings[11]
        , (com.google.android.material.tabs.TabLayout) bindings[16]
        , (android.widget.TextView) bindings[3]
        , (com.otaliastudios.cameraview.CameraView) bindings[1]
        , (android.widget.ImageButton) bindings[14]
        , (android.widget.ImageButton) bindings[7]
        , (androidx.constraintlayout.widget.ConstraintLayout) bindings[0]
        , (android.widget.Button) bindings[6]
        , (android.widget.Button) bindings[4]
        , (com.google.android.material.chip.ChipGroup) bindings[20]
        , (android.widget.HorizontalScrollView) bindings[19]
        , (android.widget.ImageButton) bindings[15]
        , (android.widget.ImageButton) bindings[10]
        , (android.widget.ImageButton) bindings[12]
        , (android.widget.ImageButton) bindings[9]
        , (com.triggertrap.seekarc.SeekArc) bindings[13]
        , (com.google.android.material.tabs.TabItem) bindings[17]
        , (com.google.android.material.tabs.TabItem) bindings[18]
        , (com.google.android.material.progressindicator.CircularProgressIndicator) bindings[2]
        );
    // Clears the root's layout tag after mapping. setRootTag then attaches this binding to the
    // root view.
    this.container.setTag(null);

    setRootTag(root);
    // Sets the flag to 1 and requests a rebind, so a newly built binding has its first pass
    // scheduled.
    invalidateAll();
  }

  @Override
  protected void executeBindings() {
    synchronized(this) {
      // There are no expressions to apply, so this only clears the pending state.
      dirtyFlags = 0;
    }
  }
  @Override
  public boolean hasPendingBindings() {
    synchronized(this) {
      // Only zero means up to date; the starting -1 and the 1 from invalidateAll both count as
      // pending.
      if (dirtyFlags != 0) {
        return true;
      }
    }
    return false;
  }

  public void invalidateAll() {
    synchronized(this) {
      // A nonzero value marks a rebind as pending, and requestRebind schedules it.
      dirtyFlags = 0x1L;
    }
    requestRebind();
  }

  @Override
  public boolean setVariable(int variableId, Object variable) {
    // With no layout variables, every id is refused and nothing is stored.
    return false;
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    // Pairs with the 0 field count given to the base constructor: there are no observed fields to
    // react to.
    return false;
  }
}
