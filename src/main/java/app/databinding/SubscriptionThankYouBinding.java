/*
 * Holds final typed references to the thank-you layout's views: two images, a close button, title
 * and message texts, and the root ConstraintLayout. inflate passes the layout resource to the data
 * binding library. A subclass constructor then assigns each view once through the protected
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
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.solvevia.decibel.R;

public abstract class SubscriptionThankYouBinding extends ViewDataBinding {

  public final ImageView bannerImage;

  public final ImageView checkBadgeImage;

  public final Button closeButton;

  public final ConstraintLayout rootLayout;

  public final TextView messageText;

  public final TextView titleText;

  /**
   * titleText is the last parameter and messageText the one before it. The subclass must keep this
   * order, because both are TextView and a swap would still compile.
   */
  protected SubscriptionThankYouBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView bannerImage, ImageView checkBadgeImage, Button closeButton,
      ConstraintLayout rootLayout, TextView messageText, TextView titleText) {
    super(_bindingComponent, _root, _localFieldCount);
    this.bannerImage = bannerImage;
    this.checkBadgeImage = checkBadgeImage;
    this.closeButton = closeButton;
    this.rootLayout = rootLayout;
    this.messageText = messageText;
    this.titleText = titleText;
  }

  /**
   * Delegates with the library's default binding component.
   */
  public static SubscriptionThankYouBinding inflate(LayoutInflater inflater,
      ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static SubscriptionThankYouBinding inflate(LayoutInflater inflater,
      ViewGroup root, boolean attachToRoot, Object component) {
    return ViewDataBinding.<SubscriptionThankYouBinding>inflateInternal(inflater, R.layout.fragment_subscription_thank_you, root, attachToRoot, component);
  }
}
