/*
 * Typed view holder for R.layout.list_item_user_review: eleven final fields keep its child views,
 * five star images among them, while the root view gets no field here. The three-argument inflate
 * adds DataBindingUtil's default component. The four-argument one lets
 * ViewDataBinding.inflateInternal inflate the layout and build the binding that fills these
 * fields.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.solvevia.decibel.R;

public abstract class UserReviewBinding extends ViewDataBinding {
  public final TextView fromTheText;

  public final TextView googlePlayStoreText;

  public final ImageView playStoreLogoImage;

  public final ImageView rateStar1Image;

  public final ImageView rateStar2Image;

  public final ImageView rateStar3Image;

  public final ImageView rateStar4Image;

  public final ImageView rateStar5Image;

  public final TextView reviewDateText;

  public final TextView reviewText;

  public final TextView reviewerNameText;

  /**
   * Parameters run in alphabetical order of field name by character code, which puts reviewText
   * before reviewerNameText. Several share a type, so an out-of-order argument would bind the
   * wrong view without error.
   */
  protected UserReviewBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView fromTheText, TextView googlePlayStoreText, ImageView playStoreLogoImage,
      ImageView rateStar1Image, ImageView rateStar2Image, ImageView rateStar3Image,
      ImageView rateStar4Image, ImageView rateStar5Image, TextView reviewDateText,
      TextView reviewText, TextView reviewerNameText) {
    super(_bindingComponent, _root, _localFieldCount);
    this.fromTheText = fromTheText;
    this.googlePlayStoreText = googlePlayStoreText;
    this.playStoreLogoImage = playStoreLogoImage;
    this.rateStar1Image = rateStar1Image;
    this.rateStar2Image = rateStar2Image;
    this.rateStar3Image = rateStar3Image;
    this.rateStar4Image = rateStar4Image;
    this.rateStar5Image = rateStar5Image;
    this.reviewDateText = reviewDateText;
    this.reviewText = reviewText;
    this.reviewerNameText = reviewerNameText;
  }

  public static UserReviewBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    return inflate(inflater, parent, attachToParent, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Inflates the layout with the given binding component.
   */
  @Deprecated
  public static UserReviewBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent, Object component) {
    // If the binding built for this layout id is of another class, the cast to UserReviewBinding
    // throws ClassCastException. The root joins parent only when attachToParent is true.
    return ViewDataBinding.inflateInternal(inflater, R.layout.list_item_user_review, parent, attachToParent, component);
  }
}
