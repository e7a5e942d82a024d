/*
 * Inflates the fragment_spl_meter layout and holds final references to forty-nine named views.
 * These range from labels and image buttons to two arc seek bars, a MotionLayout, a ViewPager with
 * a TabLayout, and two custom views. A subclass passes every view through the protected
 * constructor in declaration order. The class adds no variables or listeners, so callers drive the
 * views directly through the public fields.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.constraintlayout.motion.widget.MotionLayout;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.solvevia.base.ui.custom_views.GaugeMinMaxView;
import com.solvevia.base.ui.custom_views.ScaleChartView;
import com.triggertrap.seekarc.SeekArc;

public abstract class SplMeterFragmentBinding extends ViewDataBinding {
  /**
   * One of two arc seek bars; startStopSeekbar has the same type, so swapping their constructor
   * arguments would compile and run without error.
   */
  public final SeekArc autoSaveSeekbar;

  public final TextView avgLabel;

  public final TextView avgValueLabel;

  public final ImageView bottomDigitalFrame;

  public final ImageButton calibrationButton;

  /**
   * Typed as MotionLayout; the implementation in this document fills it from slot 0 of the mapped
   * array, which is the layout root.
   */
  public final MotionLayout containerLayout;

  public final TextView durationLabel;

  /**
   * A ToggleButton, so it keeps its own checked state between clicks.
   */
  public final ToggleButton expandCollapseButton;

  /**
   * Declared as a LinearLayout, not a Button, as are fftWindowButton, histogramTypeButton,
   * octaveTypeButton and scaleTypeButton; only LinearLayout and View methods are available on
   * them.
   */
  public final LinearLayout fftSizeButton;

  public final TextView fftSizeButtonText;

  public final LinearLayout fftWindowButton;

  public final TextView fftWindowButtonText;

  /**
   * Plain View type, like freqWeightingButton, loudNoiseAlarmLine and startStopBkgView; only View
   * methods apply without a cast.
   */
  public final View floatingControlsClickView;

  /**
   * Can be null: the implementation in this document passes null for this field, so callers must
   * check it before use.
   */
  public final ImageButton fps;

  public final View freqWeightingButton;

  public final ImageView gaugeMeter;

  public final GaugeMinMaxView gaugeMinPeakView;

  public final ImageView gaugeNeedle;

  public final Button gotoSystemSettingsButton;

  public final TabLayout graphIndicator;

  public final LinearLayout histogramTypeButton;

  public final TextView histogramTypeText;

  /**
   * Can be null for the same reason as fps.
   */
  public final TextView imsiPrivacyText;

  public final TextView instantaneousValueLabel;

  public final ImageButton loudNoiseAlarmButton;

  public final View loudNoiseAlarmLine;

  public final TextView maxLabel;

  public final TextView maxValueLabel;

  public final TextView micPermissionText;

  public final ImageView middleAnalogFrame;

  public final ImageButton nextGraphButton;

  public final LinearLayout octaveTypeButton;

  public final TextView octaveTypeButtonText;

  public final ImageButton prevGraphButton;

  public final ImageButton resetButton;

  public final ImageButton resetMaxAndPeakButton;

  public final ImageButton saveButton;

  public final TextView savePercentLabel;

  public final ScaleChartView scaleChartView;

  public final Button scaleRefButton;

  public final LinearLayout scaleTypeButton;

  public final TextView scaleTypeButtonText;

  public final View startStopBkgView;

  public final ImageButton startStopButton;

  public final SeekArc startStopSeekbar;

  public final ImageButton summaryButton;

  public final ImageButton themeButton;

  /**
   * The binding sets no adapter on this ViewPager, so it shows pages only after the caller
   * installs one.
   */
  public final ViewPager topGraphViewPager;

  public final Button upgradeButton;

  /**
   * Every argument is stored unchanged in the field of the same name. There are forty-nine
   * positional arguments, many sharing a type such as TextView or ImageButton, so a misordered
   * call swaps views silently instead of failing a cast.
   */
  protected SplMeterFragmentBinding(Object _bindingComponent, View _root, int _localFieldCount,
      SeekArc autoSaveSeekbar, TextView avgLabel, TextView avgValueLabel,
      ImageView bottomDigitalFrame, ImageButton calibrationButton, MotionLayout containerLayout,
      TextView durationLabel, ToggleButton expandCollapseButton, LinearLayout fftSizeButton,
      TextView fftSizeButtonText, LinearLayout fftWindowButton, TextView fftWindowButtonText,
      View floatingControlsClickView, ImageButton fps, View freqWeightingButton,
      ImageView gaugeMeter, GaugeMinMaxView gaugeMinPeakView, ImageView gaugeNeedle,
      Button gotoSystemSettingsButton, TabLayout graphIndicator, LinearLayout histogramTypeButton,
      TextView histogramTypeText, TextView imsiPrivacyText, TextView instantaneousValueLabel,
      ImageButton loudNoiseAlarmButton, View loudNoiseAlarmLine, TextView maxLabel,
      TextView maxValueLabel, TextView micPermissionText, ImageView middleAnalogFrame,
      ImageButton nextGraphButton, LinearLayout octaveTypeButton, TextView octaveTypeButtonText,
      ImageButton prevGraphButton, ImageButton resetButton, ImageButton resetMaxAndPeakButton,
      ImageButton saveButton, TextView savePercentLabel, ScaleChartView scaleChartView,
      Button scaleRefButton, LinearLayout scaleTypeButton, TextView scaleTypeButtonText,
      View startStopBkgView, ImageButton startStopButton, SeekArc startStopSeekbar,
      ImageButton summaryButton, ImageButton themeButton, ViewPager topGraphViewPager,
      Button upgradeButton) {
    // _localFieldCount sizes the base class's table of observed fields; the implementation in this
    // document passes 0.
    super(_bindingComponent, _root, _localFieldCount);
    this.autoSaveSeekbar = autoSaveSeekbar;
    this.avgLabel = avgLabel;
    this.avgValueLabel = avgValueLabel;
    this.bottomDigitalFrame = bottomDigitalFrame;
    this.calibrationButton = calibrationButton;
    this.containerLayout = containerLayout;
    this.durationLabel = durationLabel;
    this.expandCollapseButton = expandCollapseButton;
    this.fftSizeButton = fftSizeButton;
    this.fftSizeButtonText = fftSizeButtonText;
    this.fftWindowButton = fftWindowButton;
    this.fftWindowButtonText = fftWindowButtonText;
    this.floatingControlsClickView = floatingControlsClickView;
    this.fps = fps;
    this.freqWeightingButton = freqWeightingButton;
    this.gaugeMeter = gaugeMeter;
    this.gaugeMinPeakView = gaugeMinPeakView;
    this.gaugeNeedle = gaugeNeedle;
    this.gotoSystemSettingsButton = gotoSystemSettingsButton;
    this.graphIndicator = graphIndicator;
    this.histogramTypeButton = histogramTypeButton;
    this.histogramTypeText = histogramTypeText;
    this.imsiPrivacyText = imsiPrivacyText;
    this.instantaneousValueLabel = instantaneousValueLabel;
    this.loudNoiseAlarmButton = loudNoiseAlarmButton;
    this.loudNoiseAlarmLine = loudNoiseAlarmLine;
    this.maxLabel = maxLabel;
    this.maxValueLabel = maxValueLabel;
    this.micPermissionText = micPermissionText;
    this.middleAnalogFrame = middleAnalogFrame;
    this.nextGraphButton = nextGraphButton;
    this.octaveTypeButton = octaveTypeButton;
    this.octaveTypeButtonText = octaveTypeButtonText;
    this.prevGraphButton = prevGraphButton;
    this.resetButton = resetButton;
    this.resetMaxAndPeakButton = resetMaxAndPeakButton;
    this.saveButton = saveButton;
    this.savePercentLabel = savePercentLabel;
    this.scaleChartView = scaleChartView;
    this.scaleRefButton = scaleRefButton;
    this.scaleTypeButton = scaleTypeButton;
    this.scaleTypeButtonText = scaleTypeButtonText;
    this.startStopBkgView = startStopBkgView;
    this.startStopButton = startStopButton;
    this.startStopSeekbar = startStopSeekbar;
    this.summaryButton = summaryButton;
    this.themeButton = themeButton;
    this.topGraphViewPager = topGraphViewPager;
    this.upgradeButton = upgradeButton;
  }

  public static SplMeterFragmentBinding inflate(LayoutInflater inflater,
      ViewGroup root, boolean attachToRoot) {
    // Uses the library's default component, which is null when none has been set.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static SplMeterFragmentBinding inflate(LayoutInflater inflater,
      ViewGroup root, boolean attachToRoot, Object component) {
    // The layout constant is written with its full package because this file has no import for it.
    // If the binding for this layout does not extend this class, the cast throws
    // ClassCastException.
    return (SplMeterFragmentBinding) ViewDataBinding.inflateInternal(inflater, com.solvevia.decibel.R.layout.fragment_spl_meter, root, attachToRoot, component);
  }
}
