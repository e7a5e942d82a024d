/*
 * Declares the typed view holder for R.layout.fragment_camera: each public final field keeps one
 * view from that layout, and the static inflate methods are how an instance is made. The
 * three-argument inflate adds DataBindingUtil's default component and defers to the four-argument
 * one, which asks ViewDataBinding.inflateInternal to inflate the layout and build the binding. A
 * concrete subclass such as CameraFragmentBindingImpl finds the views and hands them to the
 * protected constructor in its parameter order.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.chip.ChipGroup;
import com.google.android.material.progressindicator.CircularProgressIndicator;
import com.google.android.material.tabs.TabItem;
import com.google.android.material.tabs.TabLayout;
import com.otaliastudios.cameraview.CameraView;
import com.solvevia.decibel.R;
import com.triggertrap.seekarc.SeekArc;

public abstract class CameraFragmentBinding extends ViewDataBinding {
  /**
   * Every field is final and set once in the constructor, so each points at one view of a single
   * inflated hierarchy for the binding's lifetime. Each holds whatever the subclass passed,
   * including null.
   */
  public final TextView audioPermissionText;

  public final ImageButton autoLocationButton;

  public final ImageButton cameraFacingButton;

  public final TabLayout cameraModeTab;

  public final TextView cameraPermissionText;

  public final CameraView cameraView;

  public final ImageButton captureButton;

  public final ImageButton closeButton;

  public final ConstraintLayout container;

  public final Button enableAudioPermissionButton;

  public final Button enableCameraPermissionButton;

  public final ChipGroup filterChipGroup;

  public final HorizontalScrollView filterChipScrollView;

  public final ImageButton filtersButton;

  public final ImageButton flashButton;

  public final ImageButton overlaysButton;

  public final ImageButton ratioButton;

  public final SeekArc recordingProgressSeekArc;

  public final TabItem tabItemPicture;

  public final TabItem tabItemVideo;

  public final CircularProgressIndicator waitIndicator;

  /**
   * Parameters after _localFieldCount run in alphabetical order of field name, not layout order,
   * so a subclass must line each position up with the right view. _localFieldCount is the number
   * of observed-field slots the base class sets up, and the shown subclass passes 0.
   */
  protected CameraFragmentBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView audioPermissionText, ImageButton autoLocationButton, ImageButton cameraFacingButton,
      TabLayout cameraModeTab, TextView cameraPermissionText, CameraView cameraView,
      ImageButton captureButton, ImageButton closeButton, ConstraintLayout container,
      Button enableAudioPermissionButton, Button enableCameraPermissionButton,
      ChipGroup filterChipGroup, HorizontalScrollView filterChipScrollView,
      ImageButton filtersButton, ImageButton flashButton, ImageButton overlaysButton,
      ImageButton ratioButton, SeekArc recordingProgressSeekArc, TabItem tabItemPicture,
      TabItem tabItemVideo, CircularProgressIndicator waitIndicator) {
    super(_bindingComponent, _root, _localFieldCount);
    this.audioPermissionText = audioPermissionText;
    this.autoLocationButton = autoLocationButton;
    this.cameraFacingButton = cameraFacingButton;
    this.cameraModeTab = cameraModeTab;
    this.cameraPermissionText = cameraPermissionText;
    this.cameraView = cameraView;
    this.captureButton = captureButton;
    this.closeButton = closeButton;
    this.container = container;
    this.enableAudioPermissionButton = enableAudioPermissionButton;
    this.enableCameraPermissionButton = enableCameraPermissionButton;
    this.filterChipGroup = filterChipGroup;
    this.filterChipScrollView = filterChipScrollView;
    this.filtersButton = filtersButton;
    this.flashButton = flashButton;
    this.overlaysButton = overlaysButton;
    this.ratioButton = ratioButton;
    this.recordingProgressSeekArc = recordingProgressSeekArc;
    this.tabItemPicture = tabItemPicture;
    this.tabItemVideo = tabItemVideo;
    this.waitIndicator = waitIndicator;
  }

  public static CameraFragmentBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // getDefaultComponent returns the component last set with DataBindingUtil.setDefaultComponent,
    // or null if none was set.
    return inflate(inflater, parent, attachToParent, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Inflates the layout with the given binding component.
   */
  @Deprecated
  public static CameraFragmentBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent, Object component) {
    // The root is added to parent only when attachToParent is true. The binding the data binding
    // mapper builds for this layout id is cast to CameraFragmentBinding, so a binding of another
    // class throws ClassCastException.
    return ViewDataBinding.inflateInternal(inflater, R.layout.fragment_camera, parent, attachToParent, component);
  }
}
