/*
 * Exposes nine views of the subscription plan options layout as public final fields, including the
 * plan list RecyclerView and a WaveformView. The layout root is not one of these fields. A
 * subclass supplies the views through the protected constructor. inflate, with or without an
 * explicit binding component, inflates R.layout.fragment_subscription_plan_options and returns the
 * binding object for it.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.solvevia.base.ui.graphs.wave.WaveformView;
import com.solvevia.decibel.R;

public abstract class SubscriptionPlanOptionsBinding extends ViewDataBinding {
  @NonNull
  public final ImageButton backButton;

  @NonNull
  public final LinearLayout benefitsContainer;

  @NonNull
  public final TextView calibrationBenefitLabel;

  /**
   * Typed as ConstraintLayout, so only ConstraintLayout methods can be reached through this field
   * without a cast.
   */
  @NonNull
  public final ConstraintLayout containerMotionLayout;

  @NonNull
  public final TextView loudNoiseAlarmBenefitLabel;

  @NonNull
  public final RecyclerView planOptionsListView;

  @NonNull
  public final TextView tosLabel;

  @NonNull
  public final TextView tryXDaysText;

  @NonNull
  public final WaveformView waveGraphView;

  /**
   * Five of the nine views are TextViews or share another type with nothing else in this list, so
   * the order of the four TextView parameters must match the casts in
   * SubscriptionPlanOptionsBindingImpl, or the wrong labels get bound.
   */
  protected SubscriptionPlanOptionsBinding(Object _bindingComponent, View _root,
      int _localFieldCount, ImageButton backButton, LinearLayout benefitsContainer,
      TextView calibrationBenefitLabel, ConstraintLayout containerMotionLayout,
      TextView loudNoiseAlarmBenefitLabel, RecyclerView planOptionsListView, TextView tosLabel,
      TextView tryXDaysText, WaveformView waveGraphView) {
    // The shown subclass passes 0 here, because it watches no observable fields.
    super(_bindingComponent, _root, _localFieldCount);
    this.backButton = backButton;
    this.benefitsContainer = benefitsContainer;
    this.calibrationBenefitLabel = calibrationBenefitLabel;
    this.containerMotionLayout = containerMotionLayout;
    this.loudNoiseAlarmBenefitLabel = loudNoiseAlarmBenefitLabel;
    this.planOptionsListView = planOptionsListView;
    this.tosLabel = tosLabel;
    this.tryXDaysText = tryXDaysText;
    this.waveGraphView = waveGraphView;
  }

  /**
   * A non-null root with attachToRoot false applies the parent's layout params without adding the
   * view.
   */
  @NonNull
  public static SubscriptionPlanOptionsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This method receives DataBindingComponent instance as type Object.
   */
  @Deprecated
  @NonNull
  @SuppressWarnings("unchecked")
  public static SubscriptionPlanOptionsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // The unchecked cast holds only if this layout id maps to a SubscriptionPlanOptionsBinding
    // subclass.
    return ViewDataBinding.<SubscriptionPlanOptionsBinding>inflateInternal(inflater, R.layout.fragment_subscription_plan_options, root, attachToRoot, component);
  }
}
