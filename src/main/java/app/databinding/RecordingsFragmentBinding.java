/*
 * Typed view holder for R.layout.fragment_data: nine final fields keep a CoordinatorLayout root,
 * an AppBarLayout with a Toolbar, a RecyclerView, a LinearLayout, three TextViews and a Button.
 * Instances come from the static inflate methods, which route through
 * ViewDataBinding.inflateInternal, and the subclass built there hands the views to the protected
 * constructor.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.AppBarLayout;
import com.solvevia.decibel.R;

public abstract class RecordingsFragmentBinding extends ViewDataBinding {
  public final AppBarLayout appBarLayout;

  public final CoordinatorLayout rootLayout;

  public final LinearLayout emptyContainer;

  public final TextView loadingText;

  public final RecyclerView recordingsListView;

  public final TextView tapToSave1Text;

  public final TextView tapToSave2Text;

  public final Toolbar titleToolbar;

  public final Button tryNowButton;

  /**
   * appBarLayout precedes rootLayout and the rest are not alphabetical, so a subclass must follow
   * this exact order. The three TextView parameters can be swapped without any error, leaving
   * fields on the wrong views.
   */
  protected RecordingsFragmentBinding(Object _bindingComponent, View _root, int _localFieldCount,
      AppBarLayout appBarLayout, CoordinatorLayout rootLayout, LinearLayout emptyContainer,
      TextView loadingText, RecyclerView recordingsListView, TextView tapToSave1Text,
      TextView tapToSave2Text, Toolbar titleToolbar, Button tryNowButton) {
    super(_bindingComponent, _root, _localFieldCount);
    this.appBarLayout = appBarLayout;
    this.rootLayout = rootLayout;
    this.emptyContainer = emptyContainer;
    this.loadingText = loadingText;
    this.recordingsListView = recordingsListView;
    this.tapToSave1Text = tapToSave1Text;
    this.tapToSave2Text = tapToSave2Text;
    this.titleToolbar = titleToolbar;
    this.tryNowButton = tryNowButton;
  }

  public static RecordingsFragmentBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // Delegates with the default component from DataBindingUtil, which is null unless one was set.
    return inflate(inflater, parent, attachToParent, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Inflates the layout with the given binding component.
   */
  @Deprecated
  public static RecordingsFragmentBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent, Object component) {
    // The root joins parent only when attachToParent is true and parent is not null.
    return ViewDataBinding.inflateInternal(inflater, R.layout.fragment_data, parent, attachToParent, component);
  }
}
