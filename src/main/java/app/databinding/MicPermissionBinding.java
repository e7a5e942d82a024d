/*
 * Typed view holder for R.layout.fragment_subscription_mic_permission: eight final fields keep its
 * views, from the root ConstraintLayout to a WaveformView. The three-argument inflate adds
 * DataBindingUtil's default component. The four-argument one asks ViewDataBinding.inflateInternal
 * to inflate the layout and build the binding, whose subclass passes the views to the protected
 * constructor.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.solvevia.base.ui.graphs.wave.WaveformView;
import com.solvevia.decibel.R;

public abstract class MicPermissionBinding extends ViewDataBinding {
  public final ConstraintLayout rootLayout;

  public final Button continueButton;

  public final TextView dBUnitLabel;

  public final Guideline guidelineMidHeight;

  public final TextView instantaneousValueLabel;

  public final ImageView micImage;

  public final TextView micPermissionText;

  public final WaveformView waveGraphView;

  /**
   * rootLayout comes first and the rest follow in alphabetical order of field name. Three
   * parameters are TextViews, so passing them out of order would not fail but would put views in
   * the wrong fields.
   */
  protected MicPermissionBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ConstraintLayout rootLayout, Button continueButton, TextView dBUnitLabel,
      Guideline guidelineMidHeight, TextView instantaneousValueLabel, ImageView micImage,
      TextView micPermissionText, WaveformView waveGraphView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.rootLayout = rootLayout;
    this.continueButton = continueButton;
    this.dBUnitLabel = dBUnitLabel;
    this.guidelineMidHeight = guidelineMidHeight;
    this.instantaneousValueLabel = instantaneousValueLabel;
    this.micImage = micImage;
    this.micPermissionText = micPermissionText;
    this.waveGraphView = waveGraphView;
  }

  public static MicPermissionBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    return inflate(inflater, parent, attachToParent, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Inflates the layout with the given binding component.
   */
  @Deprecated
  public static MicPermissionBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent, Object component) {
    // With a null parent the root gets no layout parameters from it and is not attached, whatever
    // attachToParent says.
    return ViewDataBinding.inflateInternal(inflater, R.layout.fragment_subscription_mic_permission, parent, attachToParent, component);
  }
}
