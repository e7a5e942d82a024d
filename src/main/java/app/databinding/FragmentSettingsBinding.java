/*
 * Abstract data binding for a settings layout, holding its toolbar, scroll container, pager, list
 * item rows, their labels and switches as public final fields. The protected constructor, called
 * by a concrete subclass, passes the base arguments to ViewDataBinding and then stores each view
 * unchanged. The two static inflate methods are the entry points. The three-argument one supplies
 * the default binding component and delegates to the four-argument one, which asks ViewDataBinding
 * to inflate the settings layout and casts the result to this type.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.widget.NestedScrollView;
import androidx.databinding.ViewDataBinding;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.switchmaterial.SwitchMaterial;

public abstract class FragmentSettingsBinding extends ViewDataBinding {
  /**
   * Fields are final and set once in the constructor, so a binding always refers to the views it
   * was built with; code wanting other views needs a new binding.
   */
  public final AppBarLayout appBarLayout;

  public final TextView appNameAndVersion;

  public final TextView autoSaveDurationLabel;

  /**
   * Each list item row and the TextView near it are distinct fields, so the row and its text are
   * reached separately.
   */
  public final LinearLayout autoSaveDurationListItem;

  public final SwitchMaterial autoSaveSwitch;

  public final TextView autoSaveSwitchLabel;

  public final TextView calibrationLabel;

  public final LinearLayout calibrationListItem;

  public final TextView cameraMaxDurationLabel;

  public final LinearLayout cameraMaxDurationListItem;

  public final ViewPager2 cardViewPager;

  public final CoordinatorLayout coordinatorLayout;

  public final NestedScrollView contentScrollView;

  public final TextView dosimeterDoublingRateLabel;

  public final LinearLayout dosimeterDoublingRateListItem;

  public final TextView dosimeterStandardLabel;

  public final LinearLayout dosimeterStandardListItem;

  public final TextView dosimeterThresholdLabel;

  public final LinearLayout dosimeterThresholdListItem;

  public final TextView freqWeightingLabel;

  public final LinearLayout freqWeightingListItem;

  public final LinearLayout glossaryListItem;

  public final LinearLayout helpButton;

  public final TextView keepRunningInBackgroundLabel;

  public final SwitchMaterial keepRunningInBackgroundSwitch;

  public final TextView languageLabel;

  public final LinearLayout languageListItem;

  public final LinearLayout peakHoldListItem;

  public final SwitchMaterial peakHoldSwitch;

  public final LinearLayout privacyListItem;

  public final LinearLayout rateAppButton;

  public final TextView responseTimeLabel;

  public final LinearLayout responseTimeListItem;

  public final SwitchMaterial showPeaksSwitch;

  public final LinearLayout subscriptionListItem;

  public final TextView themeLabel;

  public final LinearLayout themeListItem;

  public final MaterialToolbar titleToolbar;

  /**
   * Parameters arrive in the same order as the fields they fill. Many share a type (TextView,
   * LinearLayout, SwitchMaterial), so the compiler cannot catch two swapped arguments, which would
   * leave fields pointing at the wrong views.
   */
  protected FragmentSettingsBinding(Object _bindingComponent, View _root, int _localFieldCount,
      AppBarLayout appBarLayout, TextView appNameAndVersion, TextView autoSaveDurationLabel,
      LinearLayout autoSaveDurationListItem, SwitchMaterial autoSaveSwitch,
      TextView autoSaveSwitchLabel, TextView calibrationLabel, LinearLayout calibrationListItem,
      TextView cameraMaxDurationLabel, LinearLayout cameraMaxDurationListItem,
      ViewPager2 cardViewPager, CoordinatorLayout coordinatorLayout,
      NestedScrollView contentScrollView, TextView dosimeterDoublingRateLabel,
      LinearLayout dosimeterDoublingRateListItem, TextView dosimeterStandardLabel,
      LinearLayout dosimeterStandardListItem, TextView dosimeterThresholdLabel,
      LinearLayout dosimeterThresholdListItem, TextView freqWeightingLabel,
      LinearLayout freqWeightingListItem, LinearLayout glossaryListItem, LinearLayout helpButton,
      TextView keepRunningInBackgroundLabel, SwitchMaterial keepRunningInBackgroundSwitch,
      TextView languageLabel, LinearLayout languageListItem, LinearLayout peakHoldListItem,
      SwitchMaterial peakHoldSwitch, LinearLayout privacyListItem, LinearLayout rateAppButton,
      TextView responseTimeLabel, LinearLayout responseTimeListItem, SwitchMaterial showPeaksSwitch,
      LinearLayout subscriptionListItem, TextView themeLabel, LinearLayout themeListItem,
      MaterialToolbar titleToolbar) {
    // The superclass must be initialised first, as Java requires the super call before the field
    // assignments.
    super(_bindingComponent, _root, _localFieldCount);
    this.appBarLayout = appBarLayout;
    this.appNameAndVersion = appNameAndVersion;
    this.autoSaveDurationLabel = autoSaveDurationLabel;
    this.autoSaveDurationListItem = autoSaveDurationListItem;
    this.autoSaveSwitch = autoSaveSwitch;
    this.autoSaveSwitchLabel = autoSaveSwitchLabel;
    this.calibrationLabel = calibrationLabel;
    this.calibrationListItem = calibrationListItem;
    this.cameraMaxDurationLabel = cameraMaxDurationLabel;
    this.cameraMaxDurationListItem = cameraMaxDurationListItem;
    this.cardViewPager = cardViewPager;
    this.coordinatorLayout = coordinatorLayout;
    this.contentScrollView = contentScrollView;
    this.dosimeterDoublingRateLabel = dosimeterDoublingRateLabel;
    this.dosimeterDoublingRateListItem = dosimeterDoublingRateListItem;
    this.dosimeterStandardLabel = dosimeterStandardLabel;
    this.dosimeterStandardListItem = dosimeterStandardListItem;
    this.dosimeterThresholdLabel = dosimeterThresholdLabel;
    this.dosimeterThresholdListItem = dosimeterThresholdListItem;
    this.freqWeightingLabel = freqWeightingLabel;
    this.freqWeightingListItem = freqWeightingListItem;
    this.glossaryListItem = glossaryListItem;
    this.helpButton = helpButton;
    this.keepRunningInBackgroundLabel = keepRunningInBackgroundLabel;
    this.keepRunningInBackgroundSwitch = keepRunningInBackgroundSwitch;
    this.languageLabel = languageLabel;
    this.languageListItem = languageListItem;
    this.peakHoldListItem = peakHoldListItem;
    this.peakHoldSwitch = peakHoldSwitch;
    this.privacyListItem = privacyListItem;
    this.rateAppButton = rateAppButton;
    this.responseTimeLabel = responseTimeLabel;
    this.responseTimeListItem = responseTimeListItem;
    this.showPeaksSwitch = showPeaksSwitch;
    this.subscriptionListItem = subscriptionListItem;
    this.themeLabel = themeLabel;
    this.themeListItem = themeListItem;
    this.titleToolbar = titleToolbar;
  }

  /**
   * Convenience entry point that uses whatever component DataBindingUtil currently holds as its
   * default, which is null unless one was set with setDefaultComponent.
   */
  public static FragmentSettingsBinding inflate(LayoutInflater inflater,
      ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, androidx.databinding.DataBindingUtil.getDefaultComponent());
  }

  /**
   * Marked deprecated, yet the three-argument form calls it, so removing it would break that
   * overload; callers should prefer the shorter form.
   */
  @Deprecated
  public static FragmentSettingsBinding inflate(LayoutInflater inflater,
      ViewGroup root, boolean attachToRoot, Object component) {
    // inflateInternal inflates the layout and returns the binding generated for it; the cast holds
    // only while that layout's generated binding is this class or a subclass of it.
    return (FragmentSettingsBinding) ViewDataBinding.inflateInternal(inflater, com.solvevia.decibel.R.layout.fragment_settings, root, attachToRoot, component);
  }
}
