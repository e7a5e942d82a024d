/*
 * Holds typed, non-null references to 21 views of the loud noise detection settings layout,
 * including its sliders, switches and list rows. A concrete subclass finds the views and passes
 * them to the protected constructor, which stores each one in a public final field. The
 * three-argument inflate passes the library's default component to the four-argument form, which
 * inflates R.layout.fragment_loud_noise_detection and returns the binding object for it.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.widget.NestedScrollView;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.slider.Slider;
import com.google.android.material.switchmaterial.SwitchMaterial;

public abstract class LoudNoiseDetectionBinding extends ViewDataBinding {
  @NonNull
  public final TextView alertThresholdLabel;

  @NonNull
  public final LinearLayout alertThresholdListItem;

  @NonNull
  public final Slider alertThresholdSlider;

  @NonNull
  public final TextView alertTypeLabel;

  @NonNull
  public final LinearLayout alertTypeListItem;

  @NonNull
  public final AppBarLayout appBarLayout;

  @NonNull
  public final LinearLayout configContainer;

  @NonNull
  public final CoordinatorLayout coordinatorLayout;

  @NonNull
  public final NestedScrollView contentScrollView;

  @NonNull
  public final ImageView enableAlarmIcon;

  @NonNull
  public final SwitchMaterial enableAlarmSwitch;

  /**
   * Spelled with a capital T, unlike retriggerTimeLabel and retriggerTimeSlider, to match
   * R.id.reTriggerTimeListItem.
   */
  @NonNull
  public final LinearLayout reTriggerTimeListItem;

  @NonNull
  public final TextView recordingDurationLabel;

  @NonNull
  public final LinearLayout recordingDurationListItem;

  @NonNull
  public final Slider recordingDurationSlider;

  @NonNull
  public final TextView retriggerTimeLabel;

  @NonNull
  public final Slider retriggerTimeSlider;

  @NonNull
  public final TextView saveRecordingLabel;

  @NonNull
  public final LinearLayout saveRecordingListItem;

  @NonNull
  public final SwitchMaterial saveRecordingSwitch;

  @NonNull
  public final MaterialToolbar titleToolbar;

  /**
   * Each parameter after _localFieldCount is a separate view, and several share a type: five
   * LinearLayouts, five TextViews, three Sliders and two SwitchMaterials. A swap between two of
   * them still compiles but binds the wrong widget, so this order must match the casts in
   * LoudNoiseDetectionBindingImpl.
   */
  protected LoudNoiseDetectionBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView alertThresholdLabel, LinearLayout alertThresholdListItem, Slider alertThresholdSlider,
      TextView alertTypeLabel, LinearLayout alertTypeListItem,
      AppBarLayout appBarLayout, LinearLayout configContainer, CoordinatorLayout coordinatorLayout,
      NestedScrollView contentScrollView, ImageView enableAlarmIcon,
      SwitchMaterial enableAlarmSwitch, LinearLayout reTriggerTimeListItem,
      TextView recordingDurationLabel, LinearLayout recordingDurationListItem,
      Slider recordingDurationSlider, TextView retriggerTimeLabel, Slider retriggerTimeSlider,
      TextView saveRecordingLabel, LinearLayout saveRecordingListItem,
      SwitchMaterial saveRecordingSwitch, MaterialToolbar titleToolbar) {
    // The shown subclass passes 0 as the number of observable fields to watch.
    super(_bindingComponent, _root, _localFieldCount);
    this.alertThresholdLabel = alertThresholdLabel;
    this.alertThresholdListItem = alertThresholdListItem;
    this.alertThresholdSlider = alertThresholdSlider;
    this.alertTypeLabel = alertTypeLabel;
    this.alertTypeListItem = alertTypeListItem;
    this.appBarLayout = appBarLayout;
    this.configContainer = configContainer;
    this.coordinatorLayout = coordinatorLayout;
    this.contentScrollView = contentScrollView;
    this.enableAlarmIcon = enableAlarmIcon;
    this.enableAlarmSwitch = enableAlarmSwitch;
    this.reTriggerTimeListItem = reTriggerTimeListItem;
    this.recordingDurationLabel = recordingDurationLabel;
    this.recordingDurationListItem = recordingDurationListItem;
    this.recordingDurationSlider = recordingDurationSlider;
    this.retriggerTimeLabel = retriggerTimeLabel;
    this.retriggerTimeSlider = retriggerTimeSlider;
    this.saveRecordingLabel = saveRecordingLabel;
    this.saveRecordingListItem = saveRecordingListItem;
    this.saveRecordingSwitch = saveRecordingSwitch;
    this.titleToolbar = titleToolbar;
  }

  /**
   * A non-null root with attachToRoot false applies the parent's layout params without adding the
   * view; a null root ignores the parent.
   */
  @NonNull
  public static LoudNoiseDetectionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This method receives DataBindingComponent instance as type Object.
   */
  @Deprecated
  @NonNull
  @SuppressWarnings("unchecked")
  public static LoudNoiseDetectionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // The unchecked cast holds only if the mapper ties fragment_loud_noise_detection to a
    // LoudNoiseDetectionBinding subclass.
    return ViewDataBinding.<LoudNoiseDetectionBinding>inflateInternal(inflater, com.solvevia.decibel.R.layout.fragment_loud_noise_detection, root, attachToRoot, component);
  }
}
