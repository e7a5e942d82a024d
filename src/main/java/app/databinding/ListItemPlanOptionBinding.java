/*
 * Abstract data binding for a plan option list item. It exposes the buy button, background image,
 * popularity tag button and duration, price and saving labels as public final fields. It inflates
 * the list item layout through ViewDataBinding, using the default component unless one is given.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import com.solvevia.decibel.R;

public abstract class ListItemPlanOptionBinding extends ViewDataBinding {
  public final Button buyButton;

  public final ImageView cardBkgImage;

  public final Button mostPopularTag;

  public final TextView planDurationLabel;

  public final TextView planPriceLabel;

  public final TextView savePercentLabel;

  /**
   * Holds the listener for subclasses. It starts null and this class never assigns it, so setting
   * it is left to the subclass implementation of setClickListener.
   */
  protected View.OnClickListener clickListener;

  protected ListItemPlanOptionBinding(Object _bindingComponent, View _root, int _localFieldCount,
      Button buyButton, ImageView cardBkgImage, Button mostPopularTag, TextView planDurationLabel,
      TextView planPriceLabel, TextView savePercentLabel) {
    super(_bindingComponent, _root, _localFieldCount);
    this.buyButton = buyButton;
    this.cardBkgImage = cardBkgImage;
    this.mostPopularTag = mostPopularTag;
    this.planDurationLabel = planDurationLabel;
    this.planPriceLabel = planPriceLabel;
    this.savePercentLabel = savePercentLabel;
  }

  /**
   * Abstract, so each concrete binding decides how the listener reaches the views.
   */
  public abstract void setClickListener(View.OnClickListener listener);

  public static ListItemPlanOptionBinding inflate(LayoutInflater inflater,
      ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, androidx.databinding.DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ListItemPlanOptionBinding inflate(LayoutInflater inflater,
      ViewGroup root, boolean attachToRoot, Object component) {
    return (ListItemPlanOptionBinding) ViewDataBinding.inflateInternal(inflater, R.layout.list_item_plan_option, root, attachToRoot, component);
  }
}
