/*
 * Holds typed references to the views of the picture preview layout, so callers reach the app bar,
 * toolbar, title, captured image and share button without looking them up by id. A caller gets an
 * instance through inflate, which hands the layout resource to the data binding library. A
 * subclass constructor then passes each located view into the protected constructor, which stores
 * it in a final field that is never reassigned.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.MaterialToolbar;
import com.solvevia.decibel.R;

public abstract class PreviewPictureBinding extends ViewDataBinding {

  public final AppBarLayout appBarLayout;

  public final ImageView capturedImageView;

  public final CoordinatorLayout rootLayout;

  public final ImageButton shareButton;

  public final TextView titleText;

  public final MaterialToolbar titleToolbar;

  protected PreviewPictureBinding(Object _bindingComponent, View _root, int _localFieldCount,
      AppBarLayout appBarLayout, ImageView capturedImageView, CoordinatorLayout rootLayout,
      ImageButton shareButton, TextView titleText, MaterialToolbar titleToolbar) {
    super(_bindingComponent, _root, _localFieldCount);
    this.appBarLayout = appBarLayout;
    this.capturedImageView = capturedImageView;
    this.rootLayout = rootLayout;
    this.shareButton = shareButton;
    this.titleText = titleText;
    this.titleToolbar = titleToolbar;
  }

  /**
   * Delegates with the library's default binding component. With attachToRoot true the inflated
   * view is added to root; otherwise root only supplies layout parameters.
   */
  public static PreviewPictureBinding inflate(LayoutInflater inflater,
      ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static PreviewPictureBinding inflate(LayoutInflater inflater,
      ViewGroup root, boolean attachToRoot, Object component) {
    return ViewDataBinding.<PreviewPictureBinding>inflateInternal(inflater, R.layout.fragment_preview_picture, root, attachToRoot, component);
  }
}
