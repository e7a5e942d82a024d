/*
 * Holds typed references to the close button and value label of the fragment_spl_minimal layout,
 * and offers inflate helpers for it. The three-argument inflate supplies DataBindingUtil's default
 * component to the four-argument one, which inflates the layout through inflateInternal and casts
 * the result. A subclass supplies the two views to the protected constructor.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import com.solvevia.decibel.R;

public abstract class MinimalSplBinding extends ViewDataBinding {
    public final ImageButton closeButton;
    public final TextView instantaneousValueLabel;
    protected MinimalSplBinding(Object _bindingComponent, View _root,
        int _localFieldCount
        , ImageButton closeButton, TextView instantaneousValueLabel
        ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.closeButton = closeButton;
        this.instantaneousValueLabel = instantaneousValueLabel;
    }
    public static MinimalSplBinding inflate(LayoutInflater inflater, android.view.ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    public static MinimalSplBinding inflate(LayoutInflater inflater, android.view.ViewGroup root, boolean attachToRoot, Object component) {
        return (MinimalSplBinding)inflateInternal(inflater, R.layout.fragment_spl_minimal, root, attachToRoot, component);
    }
}
