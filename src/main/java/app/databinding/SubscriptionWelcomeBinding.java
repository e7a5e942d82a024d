/*
 * Holds final typed references to the welcome layout's views: an icon image, a message text, a
 * guideline, the root ConstraintLayout, and two continue views, one typed TextView and one Button.
 * inflate hands the layout resource to the data binding library. A subclass then fills these
 * fields once through the protected constructor.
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

import com.solvevia.decibel.R;

public abstract class SubscriptionWelcomeBinding extends ViewDataBinding {

  /**
   * Typed as TextView; continueButtonView is the Button-typed reference.
   */
  public final TextView continueButton;

  public final ImageView iconImage;

  public final ConstraintLayout rootLayout;

  public final Button continueButtonView;

  public final Guideline guideline;

  public final TextView messageText;

  protected SubscriptionWelcomeBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView continueButton, ImageView iconImage, ConstraintLayout rootLayout,
      Button continueButtonView, Guideline guideline, TextView messageText) {
    super(_bindingComponent, _root, _localFieldCount);
    this.continueButton = continueButton;
    this.iconImage = iconImage;
    this.rootLayout = rootLayout;
    this.continueButtonView = continueButtonView;
    this.guideline = guideline;
    this.messageText = messageText;
  }

  /**
   * Delegates with the library's default binding component; with attachToRoot false, root only
   * supplies layout parameters.
   */
  public static SubscriptionWelcomeBinding inflate(LayoutInflater inflater,
      ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static SubscriptionWelcomeBinding inflate(LayoutInflater inflater,
      ViewGroup root, boolean attachToRoot, Object component) {
    return ViewDataBinding.<SubscriptionWelcomeBinding>inflateInternal(inflater, R.layout.fragment_subscription_welcome, root, attachToRoot, component);
  }
}
