/*
 * Holds typed references to the twenty views of R.layout.fragment_subscription_paywall, among them
 * a BarGraphView, a WaveformView, a NestedScrollView and a RecyclerView alongside several buttons,
 * text views and linear layouts. The static inflate methods are the way in: the three-argument
 * form supplies DataBindingUtil's default component, and the four-argument form asks
 * ViewDataBinding.inflateInternal to inflate the layout and build the binding. That binding's
 * subclass passes the views, in parameter order, to the protected constructor, which stores each
 * in a final field.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.solvevia.base.ui.graphs.bar.BarGraphView;
import com.solvevia.base.ui.graphs.wave.WaveformView;
import com.solvevia.decibel.R;

public abstract class PaywallFragmentBinding extends ViewDataBinding {
  public final BarGraphView barGraphView;

  public final LinearLayout linearLayout;

  public final TextView titleText;

  public final ImageButton imageButton;

  public final NestedScrollView scrollView;

  public final Button button;

  public final LinearLayout linearLayout2;

  public final Button button2;

  public final TextView textView2;

  public final LinearLayout linearLayout3;

  public final Button button3;

  public final TextView textView3;

  public final Button button4;

  public final Button button5;

  public final TextView textView4;

  public final TextView textView5;

  public final TextView textView6;

  public final RecyclerView recyclerView;

  public final TextView textView7;

  public final WaveformView waveformView;

  /**
   * Parameter order is neither alphabetical nor grouped by type. With five Buttons, seven
   * TextViews and three LinearLayouts, two same-typed arguments passed in swapped positions would
   * compile and run yet bind fields to the wrong views.
   */
  protected PaywallFragmentBinding(Object _bindingComponent, View _root, int _localFieldCount,
      BarGraphView barGraphView, LinearLayout linearLayout, TextView titleText,
      ImageButton imageButton, NestedScrollView scrollView, Button button, LinearLayout linearLayout2,
      Button button2, TextView textView2, LinearLayout linearLayout3, Button button3,
      TextView textView3, Button button4, Button button5, TextView textView4, TextView textView5,
      TextView textView6, RecyclerView recyclerView, TextView textView7, WaveformView waveformView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.barGraphView = barGraphView;
    this.linearLayout = linearLayout;
    this.titleText = titleText;
    this.imageButton = imageButton;
    this.scrollView = scrollView;
    this.button = button;
    this.linearLayout2 = linearLayout2;
    this.button2 = button2;
    this.textView2 = textView2;
    this.linearLayout3 = linearLayout3;
    this.button3 = button3;
    this.textView3 = textView3;
    this.button4 = button4;
    this.button5 = button5;
    this.textView4 = textView4;
    this.textView5 = textView5;
    this.textView6 = textView6;
    this.recyclerView = recyclerView;
    this.textView7 = textView7;
    this.waveformView = waveformView;
  }

  public static PaywallFragmentBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // getDefaultComponent returns whatever DataBindingUtil.setDefaultComponent last set, or null.
    return inflate(inflater, parent, attachToParent, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Inflates the layout with the given binding component.
   */
  @Deprecated
  public static PaywallFragmentBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent, Object component) {
    // The binding built for this layout id is cast to PaywallFragmentBinding, so if it is another
    // class the cast throws ClassCastException.
    return ViewDataBinding.inflateInternal(inflater, R.layout.fragment_subscription_paywall, parent, attachToParent, component);
  }
}
