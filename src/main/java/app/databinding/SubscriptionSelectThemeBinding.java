/*
 * Holds typed references to the theme selection layout: a radio group with light, dark and red
 * theme buttons, a ViewPager2 for theme previews, a text label, a continue button and a guideline.
 * The inflate methods hand the layout resource to the data binding library. A subclass then passes
 * the located views into the protected constructor once.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.viewpager2.widget.ViewPager2;

import com.solvevia.decibel.R;

public abstract class SubscriptionSelectThemeBinding extends ViewDataBinding {

  public final ConstraintLayout rootLayout;

  public final Button continueButton;

  /**
   * Can be null, since the subclass passes no view for it; check it before use.
   */
  public final Guideline guideline;

  public final TextView selectLanguageText;

  public final RadioButton themeDarkRadioButton;

  public final RadioButton themeLightRadioButton;

  public final ViewPager2 themePreviewPager;

  /**
   * The binding stores references only. Listening for checked changes and reading the chosen theme
   * is left to the code that inflates it.
   */
  public final RadioGroup themeRadioGroup;

  public final RadioButton themeRedRadioButton;

  protected SubscriptionSelectThemeBinding(Object _bindingComponent, View _root,
      int _localFieldCount, ConstraintLayout rootLayout, Button continueButton, Guideline guideline,
      TextView selectLanguageText, RadioButton themeDarkRadioButton,
      RadioButton themeLightRadioButton, ViewPager2 themePreviewPager, RadioGroup themeRadioGroup,
      RadioButton themeRedRadioButton) {
    super(_bindingComponent, _root, _localFieldCount);
    this.rootLayout = rootLayout;
    this.continueButton = continueButton;
    this.guideline = guideline;
    this.selectLanguageText = selectLanguageText;
    this.themeDarkRadioButton = themeDarkRadioButton;
    this.themeLightRadioButton = themeLightRadioButton;
    this.themePreviewPager = themePreviewPager;
    this.themeRadioGroup = themeRadioGroup;
    this.themeRedRadioButton = themeRedRadioButton;
  }

  /**
   * Delegates with the library's default binding component; with attachToRoot true the inflated
   * view is added to root.
   */
  public static SubscriptionSelectThemeBinding inflate(LayoutInflater inflater,
      ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static SubscriptionSelectThemeBinding inflate(LayoutInflater inflater,
      ViewGroup root, boolean attachToRoot, Object component) {
    return ViewDataBinding.<SubscriptionSelectThemeBinding>inflateInternal(inflater, R.layout.fragment_subscription_select_theme, root, attachToRoot, component);
  }
}
