/*
 * Inflates the dialog_hearing_info layout into a data binding object and exposes its single close
 * ImageButton as a final field. The three-argument inflate passes the library's default binding
 * component to the four-argument form, which does the inflation.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.solvevia.decibel.R;

public abstract class HearingInfoDialogBinding extends ViewDataBinding {
  public final ImageButton closeButton;

  protected HearingInfoDialogBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageButton closeButton) {
    super(_bindingComponent, _root, _localFieldCount);
    this.closeButton = closeButton;
  }

  public static HearingInfoDialogBinding inflate(LayoutInflater inflater,
      ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static HearingInfoDialogBinding inflate(LayoutInflater inflater,
      ViewGroup root, boolean attachToRoot, Object component) {
    // The cast holds only if the library maps this layout to a binding that extends this class;
    // otherwise it throws ClassCastException.
    return (HearingInfoDialogBinding) ViewDataBinding.inflateInternal(inflater, R.layout.dialog_hearing_info, root, attachToRoot, component);
  }
}
