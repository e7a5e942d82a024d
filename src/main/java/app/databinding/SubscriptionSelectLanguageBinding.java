/*
 * Exposes the language selection layout's root ConstraintLayout, continue button, radio group and
 * heading text as public final fields. A subclass passes the views to the protected constructor.
 * inflate, with or without an explicit component, inflates
 * R.layout.fragment_subscription_select_language and returns the binding object for it.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.solvevia.decibel.R;

public abstract class SubscriptionSelectLanguageBinding extends ViewDataBinding {
  /**
   * Unlike some other bindings here, the root view is a public field, which
   * SubscriptionSelectLanguageBindingImpl fills from slot 0.
   */
  @NonNull
  public final ConstraintLayout rootLayout;

  @NonNull
  public final Button continueButton;

  @NonNull
  public final RadioGroup languageRadioGroup;

  @NonNull
  public final TextView selectLanguageText;

  /**
   * The four views have different types, so the casts in the subclass catch a wrong order at run
   * time with ClassCastException.
   */
  protected SubscriptionSelectLanguageBinding(Object _bindingComponent, View _root,
      int _localFieldCount, ConstraintLayout rootLayout, Button continueButton,
      RadioGroup languageRadioGroup, TextView selectLanguageText) {
    super(_bindingComponent, _root, _localFieldCount);
    this.rootLayout = rootLayout;
    this.continueButton = continueButton;
    this.languageRadioGroup = languageRadioGroup;
    this.selectLanguageText = selectLanguageText;
  }

  /**
   * A non-null root with attachToRoot false applies the parent's layout params without adding the
   * view.
   */
  @NonNull
  public static SubscriptionSelectLanguageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This method receives DataBindingComponent instance as type Object.
   */
  @Deprecated
  @NonNull
  @SuppressWarnings("unchecked")
  public static SubscriptionSelectLanguageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // The unchecked cast holds only if this layout maps to a SubscriptionSelectLanguageBinding
    // subclass.
    return ViewDataBinding.<SubscriptionSelectLanguageBinding>inflateInternal(inflater, R.layout.fragment_subscription_select_language, root, attachToRoot, component);
  }
}
