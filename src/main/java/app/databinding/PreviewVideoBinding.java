/*
 * Exposes the views of the video preview layout as final typed fields: app bar, toolbar, title, a
 * container layout, the video view and the share button. inflate passes the layout resource to the
 * data binding library, and a subclass constructor fills the fields once through the protected
 * constructor. Unlike the picture preview, the root view is not among the public fields.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.MaterialToolbar;
import com.solvevia.decibel.R;

public abstract class PreviewVideoBinding extends ViewDataBinding {

  public final AppBarLayout appBarLayout;

  public final VideoView capturedVideoView;

  public final ConstraintLayout containerLayout;

  public final ImageButton shareButton;

  public final TextView titleText;

  public final MaterialToolbar titleToolbar;

  protected PreviewVideoBinding(Object _bindingComponent, View _root, int _localFieldCount,
      AppBarLayout appBarLayout, VideoView capturedVideoView, ConstraintLayout containerLayout,
      ImageButton shareButton, TextView titleText, MaterialToolbar titleToolbar) {
    super(_bindingComponent, _root, _localFieldCount);
    this.appBarLayout = appBarLayout;
    this.capturedVideoView = capturedVideoView;
    this.containerLayout = containerLayout;
    this.shareButton = shareButton;
    this.titleText = titleText;
    this.titleToolbar = titleToolbar;
  }

  /**
   * Delegates with the library's default binding component. With attachToRoot false, root only
   * provides layout parameters for the inflated view.
   */
  public static PreviewVideoBinding inflate(LayoutInflater inflater,
      ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static PreviewVideoBinding inflate(LayoutInflater inflater,
      ViewGroup root, boolean attachToRoot, Object component) {
    return ViewDataBinding.<PreviewVideoBinding>inflateInternal(inflater, R.layout.fragment_preview_video, root, attachToRoot, component);
  }
}
