/*
 * Abstract data binding for the glossary settings layout, keeping its app bar, coordinator layout
 * and toolbar as public final fields set by the protected constructor. Both inflate overloads end
 * in ViewDataBinding.inflateInternal with the glossary layout resource, and the shorter one passes
 * DataBindingUtil's default component. The result is cast to this type, so the layout must
 * generate a binding of this class.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.MaterialToolbar;
import com.solvevia.decibel.R;

public abstract class FragmentSettingsGlossaryBinding extends ViewDataBinding {
  public final AppBarLayout appBarLayout;

  public final CoordinatorLayout coordinatorLayout;

  public final MaterialToolbar titleToolbar;

  protected FragmentSettingsGlossaryBinding(Object _bindingComponent, View _root,
      int _localFieldCount, AppBarLayout appBarLayout, CoordinatorLayout coordinatorLayout,
      MaterialToolbar titleToolbar) {
    super(_bindingComponent, _root, _localFieldCount);
    this.appBarLayout = appBarLayout;
    this.coordinatorLayout = coordinatorLayout;
    this.titleToolbar = titleToolbar;
  }

  public static FragmentSettingsGlossaryBinding inflate(LayoutInflater inflater,
      ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, androidx.databinding.DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FragmentSettingsGlossaryBinding inflate(LayoutInflater inflater,
      ViewGroup root, boolean attachToRoot, Object component) {
    return (FragmentSettingsGlossaryBinding) ViewDataBinding.inflateInternal(inflater, R.layout.fragment_settings_glossary, root, attachToRoot, component);
  }
}
