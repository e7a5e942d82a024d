/*
 * Abstract data binding for a layout. Its constructor hands the binding component, root view and
 * local field count to ViewDataBinding. It then keeps the bottom navigation bar, root layout,
 * navigation host container and top banner layout as public final fields, so callers reach these
 * views without lookups.
 */
package app.databinding;

import android.view.View;
import android.widget.RelativeLayout;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;
import androidx.fragment.app.FragmentContainerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;

public abstract class ActivityMainBinding extends ViewDataBinding {
  public final BottomNavigationView bottomNavBar;

  public final ConstraintLayout rootLayout;

  public final FragmentContainerView navHost;

  public final RelativeLayout topBannerAdmob;

  protected ActivityMainBinding(Object _bindingComponent, View _root, int _localFieldCount,
      BottomNavigationView bottomNavBar, ConstraintLayout rootLayout,
      FragmentContainerView navHost, RelativeLayout topBannerAdmob) {
    super(_bindingComponent, _root, _localFieldCount);
    this.bottomNavBar = bottomNavBar;
    this.rootLayout = rootLayout;
    this.navHost = navHost;
    this.topBannerAdmob = topBannerAdmob;
  }
}
