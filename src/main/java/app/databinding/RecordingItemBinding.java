/*
 * Inflates the list_item_recording layout and holds final references to eight of its views,
 * including a SeekBar, a check box and a HistogramView. It also has a protected click listener
 * that subclasses receive through setClickListener. Views arrive through the protected constructor
 * and are never reassigned.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.solvevia.base.ui.graphs.histogram.HistogramView;
import com.solvevia.decibel.R;

public abstract class RecordingItemBinding extends ViewDataBinding {
  public final ImageView iconImage;

  public final SeekBar playbackSeekBar;

  public final TextView titleLabel;

  public final TextView durationLabel;

  public final HistogramView histogramView;

  public final TextView dateLabel;

  public final ImageButton moreButton;

  public final CheckBox selectCheckBox;

  protected View.OnClickListener clickListener;

  /**
   * Arguments are positional and stored as they are; the three TextViews share a type, so a
   * misordered call swaps them without any cast error.
   */
  protected RecordingItemBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView iconImage, SeekBar playbackSeekBar, TextView titleLabel, TextView durationLabel,
      HistogramView histogramView, TextView dateLabel, ImageButton moreButton,
      CheckBox selectCheckBox) {
    super(_bindingComponent, _root, _localFieldCount);
    this.iconImage = iconImage;
    this.playbackSeekBar = playbackSeekBar;
    this.titleLabel = titleLabel;
    this.durationLabel = durationLabel;
    this.histogramView = histogramView;
    this.dateLabel = dateLabel;
    this.moreButton = moreButton;
    this.selectCheckBox = selectCheckBox;
  }

  /**
   * The abstract setter leaves storing the listener, and scheduling any rebind, to the subclass.
   */
  public abstract void setClickListener(View.OnClickListener clickListener);

  public static RecordingItemBinding inflate(LayoutInflater inflater,
      ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static RecordingItemBinding inflate(LayoutInflater inflater,
      ViewGroup root, boolean attachToRoot, Object component) {
    // Inflates list_item_recording; the result must be a binding that extends this class, or the
    // cast throws.
    return (RecordingItemBinding) ViewDataBinding.inflateInternal(inflater, R.layout.list_item_recording, root, attachToRoot, component);
  }
}
