/*
 * Inflates the dialog_overlay_configs layout and holds final references to thirteen of its views:
 * ten AppCompat check boxes, two AppCompat radio buttons and one RadioGroup. A subclass supplies
 * the views through the protected constructor. The class attaches no values or listeners, so
 * callers work with the widgets directly through the public fields.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.solvevia.decibel.R;

public abstract class OverlayConfigsBinding extends ViewDataBinding {
  public final AppCompatCheckBox enabledCheckBox;

  public final AppCompatRadioButton modeRadioButton;

  public final AppCompatCheckBox showCheckBox;

  public final AppCompatCheckBox hideCheckBox;

  public final AppCompatCheckBox lockCheckBox;

  public final AppCompatRadioButton altRadioButton;

  public final RadioGroup modeGroup;

  public final AppCompatCheckBox optionOneCheckBox;

  public final AppCompatCheckBox optionTwoCheckBox;

  public final AppCompatCheckBox optionThreeCheckBox;

  public final AppCompatCheckBox optionFourCheckBox;

  public final AppCompatCheckBox optionFiveCheckBox;

  public final AppCompatCheckBox optionSixCheckBox;

  /**
   * Each view argument is stored unchanged in the field of the same name. The arguments are
   * positional, so a subclass must pass them in exactly this order; two views of the same type,
   * such as two check boxes, would otherwise swap silently.
   */
  protected OverlayConfigsBinding(Object _bindingComponent, View _root, int _localFieldCount,
      AppCompatCheckBox enabledCheckBox, AppCompatRadioButton modeRadioButton,
      AppCompatCheckBox showCheckBox, AppCompatCheckBox hideCheckBox,
      AppCompatCheckBox lockCheckBox, AppCompatRadioButton altRadioButton, RadioGroup modeGroup,
      AppCompatCheckBox optionOneCheckBox, AppCompatCheckBox optionTwoCheckBox,
      AppCompatCheckBox optionThreeCheckBox, AppCompatCheckBox optionFourCheckBox,
      AppCompatCheckBox optionFiveCheckBox, AppCompatCheckBox optionSixCheckBox) {
    // _localFieldCount is the number of observable fields the base class tracks for this binding.
    super(_bindingComponent, _root, _localFieldCount);
    this.enabledCheckBox = enabledCheckBox;
    this.modeRadioButton = modeRadioButton;
    this.showCheckBox = showCheckBox;
    this.hideCheckBox = hideCheckBox;
    this.lockCheckBox = lockCheckBox;
    this.altRadioButton = altRadioButton;
    this.modeGroup = modeGroup;
    this.optionOneCheckBox = optionOneCheckBox;
    this.optionTwoCheckBox = optionTwoCheckBox;
    this.optionThreeCheckBox = optionThreeCheckBox;
    this.optionFourCheckBox = optionFourCheckBox;
    this.optionFiveCheckBox = optionFiveCheckBox;
    this.optionSixCheckBox = optionSixCheckBox;
  }

  public static OverlayConfigsBinding inflate(LayoutInflater inflater,
      ViewGroup root, boolean attachToRoot) {
    // Delegates with the library's default component, so a component set globally through
    // DataBindingUtil is used here.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static OverlayConfigsBinding inflate(LayoutInflater inflater,
      ViewGroup root, boolean attachToRoot, Object component) {
    // Inflates dialog_overlay_configs, adding the tree to root when attachToRoot is true; the cast
    // requires the binding the library creates for this layout to extend this class.
    return (OverlayConfigsBinding) ViewDataBinding.inflateInternal(inflater, R.layout.dialog_overlay_configs, root, attachToRoot, component);
  }
}
