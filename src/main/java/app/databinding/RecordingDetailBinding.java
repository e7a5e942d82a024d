/*
 * Gives typed, final access to the twenty-nine views of the recording detail layout. These include
 * playback controls (a seek bar, a play button, elapsed and duration texts), four editable text
 * inputs, audio format texts, statistic labels, a custom HistogramView, and toolbar and save
 * controls. inflate hands the layout resource to the data binding library. A subclass then
 * supplies every view to the protected constructor in a single call, and each field is assigned
 * once.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.textfield.TextInputEditText;
import com.solvevia.base.ui.graphs.histogram.HistogramView;

public abstract class RecordingDetailBinding extends ViewDataBinding {

  public final AppBarLayout appBarLayout;

  public final TextView headerText;

  /**
   * This class only holds the reference. Seek listeners, progress updates and any link to
   * elapsedText or playButton are set up by the code that inflates the binding.
   */
  public final SeekBar playbackSeekBar;

  public final TextView elapsedText;

  public final ImageButton playButton;

  public final TextView durationText;

  public final TextView levelText;

  public final CoordinatorLayout rootLayout;

  public final Button saveButton;

  /**
   * The device, location, name and notes inputs are TextInputEditText views. Read their text from
   * the views themselves, since this binding holds no model to keep in sync.
   */
  public final TextInputEditText deviceEditText;

  public final TextView peakLabel;

  public final TextView averageLabel;

  public final TextView minLabel;

  public final TextView maxLabel;

  /**
   * HistogramView is a widget from the project's own UI package; this binding only stores the
   * instance.
   */
  public final HistogramView histogramView;

  public final TextInputEditText locationEditText;

  public final TextView dateText;

  public final TextView locationText;

  public final TextInputEditText nameEditText;

  public final TextInputEditText notesEditText;

  public final TextView bitDepthText;

  public final TextView sampleRateText;

  public final TextView channelsText;

  public final TextView formatText;

  public final ImageButton shareButton;

  public final TextView removeLabel;

  public final TextView infoText;

  public final MaterialToolbar titleToolbar;

  public final TextView subtitleText;

  /**
   * Argument order must match the subclass call exactly. Many neighbouring parameters share the
   * type TextView, so swapping two of them still compiles but binds the wrong view.
   */
  protected RecordingDetailBinding(Object _bindingComponent, View _root, int _localFieldCount,
      AppBarLayout appBarLayout, TextView headerText, SeekBar playbackSeekBar,
      TextView elapsedText, ImageButton playButton, TextView durationText, TextView levelText,
      CoordinatorLayout rootLayout, Button saveButton, TextInputEditText deviceEditText,
      TextView peakLabel, TextView averageLabel, TextView minLabel, TextView maxLabel,
      HistogramView histogramView, TextInputEditText locationEditText, TextView dateText,
      TextView locationText, TextInputEditText nameEditText, TextInputEditText notesEditText,
      TextView bitDepthText, TextView sampleRateText, TextView channelsText, TextView formatText,
      ImageButton shareButton, TextView removeLabel, TextView infoText, MaterialToolbar titleToolbar,
      TextView subtitleText) {
    super(_bindingComponent, _root, _localFieldCount);
    this.appBarLayout = appBarLayout;
    this.headerText = headerText;
    this.playbackSeekBar = playbackSeekBar;
    this.elapsedText = elapsedText;
    this.playButton = playButton;
    this.durationText = durationText;
    this.levelText = levelText;
    this.rootLayout = rootLayout;
    this.saveButton = saveButton;
    this.deviceEditText = deviceEditText;
    this.peakLabel = peakLabel;
    this.averageLabel = averageLabel;
    this.minLabel = minLabel;
    this.maxLabel = maxLabel;
    this.histogramView = histogramView;
    this.locationEditText = locationEditText;
    this.dateText = dateText;
    this.locationText = locationText;
    this.nameEditText = nameEditText;
    this.notesEditText = notesEditText;
    this.bitDepthText = bitDepthText;
    this.sampleRateText = sampleRateText;
    this.channelsText = channelsText;
    this.formatText = formatText;
    this.shareButton = shareButton;
    this.removeLabel = removeLabel;
    this.infoText = infoText;
    this.titleToolbar = titleToolbar;
    this.subtitleText = subtitleText;
  }

  /**
   * Delegates with the library's default binding component.
   */
  public static RecordingDetailBinding inflate(LayoutInflater inflater,
      ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static RecordingDetailBinding inflate(LayoutInflater inflater,
      ViewGroup root, boolean attachToRoot, Object component) {
    // Uses the fully qualified resource class, because this file does not import R.
    return ViewDataBinding.<RecordingDetailBinding>inflateInternal(inflater, com.solvevia.decibel.R.layout.fragment_recording_detail, root, attachToRoot, component);
  }
}
