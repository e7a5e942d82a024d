/*
 * Holds typed references to the title text and circular progress indicator of the
 * fragment_splash_screen layout, stored once by the protected constructor from views that a
 * subclass maps. The three-argument inflate supplies DataBindingUtil's default component to the
 * deprecated four-argument overload. That overload inflates the layout through inflateInternal and
 * casts the result, throwing ClassCastException if the runtime returns another binding type.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import com.google.android.material.progressindicator.CircularProgressIndicator;
import com.solvevia.decibel.R;

public abstract class SplashScreenBinding extends ViewDataBinding {
    public final TextView titleText;
    public final CircularProgressIndicator  progressIndicator;
    protected SplashScreenBinding(Object _bindingComponent, View _root,
        int _localFieldCount
        , TextView titleText, CircularProgressIndicator  progressIndicator
        ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.titleText = titleText;
        this.progressIndicator = progressIndicator;
    }
    public static SplashScreenBinding inflate(LayoutInflater inflater, android.view.ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    public static SplashScreenBinding inflate(LayoutInflater inflater, android.view.ViewGroup root, boolean attachToRoot, Object component) {
        return (SplashScreenBinding)inflateInternal(inflater, R.layout.fragment_splash_screen, root, attachToRoot, component);
    }
}
