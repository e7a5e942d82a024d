/*
 * Inflates the list_item_promo_card layout and exposes six of its views as final fields: two image
 * views, two labels, a button and a container View. It also declares a click listener that
 * subclasses store and apply when bindings run.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.solvevia.decibel.R;

public abstract class PromoCardBinding extends ViewDataBinding {
  public final View appContainer;

  public final TextView appDescLabel;

  public final ImageView appIcon;

  public final TextView appNameLabel;

  public final ImageView cardBkgImage;

  public final Button ctaButton;

  /**
   * Protected, so the subclass can read it during executeBindings; set it through
   * setClickListener, which also schedules the rebind.
   */
  protected View.OnClickListener clickListener;

  protected PromoCardBinding(Object _bindingComponent, View _root, int _localFieldCount,
      View appContainer, TextView appDescLabel, ImageView appIcon, TextView appNameLabel,
      ImageView cardBkgImage, Button ctaButton) {
    super(_bindingComponent, _root, _localFieldCount);
    this.appContainer = appContainer;
    this.appDescLabel = appDescLabel;
    this.appIcon = appIcon;
    this.appNameLabel = appNameLabel;
    this.cardBkgImage = cardBkgImage;
    this.ctaButton = ctaButton;
  }

  /**
   * The implementation in this document stores the listener and requests a rebind rather than
   * touching views immediately.
   */
  public abstract void setClickListener(View.OnClickListener clickListener);

  public static PromoCardBinding inflate(LayoutInflater inflater,
      ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static PromoCardBinding inflate(LayoutInflater inflater,
      ViewGroup root, boolean attachToRoot, Object component) {
    // As with the other inflate methods, the library's binding for this layout must extend this
    // class or the cast throws.
    return (PromoCardBinding) ViewDataBinding.inflateInternal(inflater, R.layout.list_item_promo_card, root, attachToRoot, component);
  }
}
