/*
 * Holds typed, non-null references to 31 views of the dosimeter screen layout, so fragment code
 * can reach its widgets without looking them up by id. A concrete subclass finds the views and
 * passes them to the protected constructor, which stores each one once in a public final field.
 * Callers get an instance through inflate. The three-argument form passes the library's default
 * binding component to the four-argument form, which inflates R.layout.fragment_dosimeter and
 * returns the binding object created for that layout.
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.MaterialToolbar;
import com.triggertrap.seekarc.SeekArc;

public abstract class DosimeterFragmentBinding extends ViewDataBinding {
  @NonNull
  public final AppBarLayout appBarLayout;

  @NonNull
  public final ImageView bottomContainer;

  @NonNull
  public final CoordinatorLayout coordinatorLayout;

  @NonNull
  public final TextView dBUnitText;

  @NonNull
  public final RecyclerView doseRangesListView;

  @NonNull
  public final SeekArc doseSeekArc;

  @NonNull
  public final LinearLayout doseValueContainer;

  @NonNull
  public final TextView doseValueText;

  @NonNull
  public final Button doublingRateButton;

  @NonNull
  public final View durationSeparator;

  @NonNull
  public final TextView durationText;

  @NonNull
  public final TextView durationUnitText;

  @NonNull
  public final TextView durationValueText;

  @NonNull
  public final ImageButton hearingInfoButton;

  @NonNull
  public final View instantaneousSeparator;

  @NonNull
  public final TextView instantaneousText;

  @NonNull
  public final TextView instantaneousUnitText;

  @NonNull
  public final TextView instantaneousValueText;

  @NonNull
  public final View projectedDoseSeparator;

  @NonNull
  public final TextView projectedDoseText;

  @NonNull
  public final TextView projectedDoseUnitText;

  @NonNull
  public final TextView projectedDoseValueText;

  @NonNull
  public final Button standardButton;

  @NonNull
  public final Button thresholdButton;

  @NonNull
  public final MaterialToolbar titleToolbar;

  @NonNull
  public final ImageView topContainer;

  @NonNull
  public final View twaSeparator;

  @NonNull
  public final TextView twaText;

  @NonNull
  public final TextView twaUnitText;

  @NonNull
  public final TextView twaValueText;

  @NonNull
  public final Button upgradeButton;

  /**
   * Each parameter after _localFieldCount is a separate view, and many share a type, such as the
   * fifteen TextViews. A subclass that swaps two same-typed arguments still compiles but binds the
   * wrong widget, so the order here must match the order of the casts in
   * DosimeterFragmentBindingImpl.
   */
  protected DosimeterFragmentBinding(Object _bindingComponent, View _root, int _localFieldCount,
      AppBarLayout appBarLayout, ImageView bottomContainer, CoordinatorLayout coordinatorLayout,
      TextView dBUnitText, RecyclerView doseRangesListView, SeekArc doseSeekArc,
      LinearLayout doseValueContainer, TextView doseValueText, Button doublingRateButton,
      View durationSeparator, TextView durationText, TextView durationUnitText,
      TextView durationValueText, ImageButton hearingInfoButton, View instantaneousSeparator,
      TextView instantaneousText, TextView instantaneousUnitText, TextView instantaneousValueText,
      View projectedDoseSeparator, TextView projectedDoseText, TextView projectedDoseUnitText,
      TextView projectedDoseValueText, Button standardButton, Button thresholdButton,
      MaterialToolbar titleToolbar, ImageView topContainer, View twaSeparator, TextView twaText,
      TextView twaUnitText, TextView twaValueText, Button upgradeButton) {
    // _localFieldCount is the number of observable fields the binding watches; the shown subclass
    // passes 0.
    super(_bindingComponent, _root, _localFieldCount);
    this.appBarLayout = appBarLayout;
    this.bottomContainer = bottomContainer;
    this.coordinatorLayout = coordinatorLayout;
    this.dBUnitText = dBUnitText;
    this.doseRangesListView = doseRangesListView;
    this.doseSeekArc = doseSeekArc;
    this.doseValueContainer = doseValueContainer;
    this.doseValueText = doseValueText;
    this.doublingRateButton = doublingRateButton;
    this.durationSeparator = durationSeparator;
    this.durationText = durationText;
    this.durationUnitText = durationUnitText;
    this.durationValueText = durationValueText;
    this.hearingInfoButton = hearingInfoButton;
    this.instantaneousSeparator = instantaneousSeparator;
    this.instantaneousText = instantaneousText;
    this.instantaneousUnitText = instantaneousUnitText;
    this.instantaneousValueText = instantaneousValueText;
    this.projectedDoseSeparator = projectedDoseSeparator;
    this.projectedDoseText = projectedDoseText;
    this.projectedDoseUnitText = projectedDoseUnitText;
    this.projectedDoseValueText = projectedDoseValueText;
    this.standardButton = standardButton;
    this.thresholdButton = thresholdButton;
    this.titleToolbar = titleToolbar;
    this.topContainer = topContainer;
    this.twaSeparator = twaSeparator;
    this.twaText = twaText;
    this.twaUnitText = twaUnitText;
    this.twaValueText = twaValueText;
    this.upgradeButton = upgradeButton;
  }

  /**
   * As with LayoutInflater, a non-null root with attachToRoot false gives the inflated view the
   * parent's layout params without adding it, while a null root ignores the parent.
   */
  @NonNull
  public static DosimeterFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This method receives DataBindingComponent instance as type Object.
   */
  @Deprecated
  @NonNull
  @SuppressWarnings("unchecked")
  public static DosimeterFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // inflateInternal inflates the layout and asks the data binding mapper for the binding tied to
    // that layout id. The unchecked cast holds only if that layout maps to a
    // DosimeterFragmentBinding subclass. A null component means no binding component is used.
    return ViewDataBinding.<DosimeterFragmentBinding>inflateInternal(inflater, com.solvevia.decibel.R.layout.fragment_dosimeter, root, attachToRoot, component);
  }
}
