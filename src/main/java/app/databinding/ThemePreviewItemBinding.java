/*
 * Holds the preview image view of the list_item_theme_preview layout and a protected click
 * listener for subclasses to bind. The inflate helpers forward DataBindingUtil's default component
 * and cast what inflateInternal returns for that layout.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import androidx.databinding.ViewDataBinding;

import com.solvevia.decibel.R;

public abstract class ThemePreviewItemBinding extends ViewDataBinding {
    public final ImageView themePreviewImage;
    /**
     * The subclass's executeBindings reads this and applies it to its card view; nothing in this
     * class assigns it.
     */
    protected View.OnClickListener mClickListener;
    protected ThemePreviewItemBinding(Object _bindingComponent, View _root,
        int _localFieldCount
        , ImageView themePreviewImage
        ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.themePreviewImage = themePreviewImage;
    }
    public static ThemePreviewItemBinding inflate(LayoutInflater inflater, android.view.ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    public static ThemePreviewItemBinding inflate(LayoutInflater inflater, android.view.ViewGroup root, boolean attachToRoot, Object component) {
        return (ThemePreviewItemBinding)inflateInternal(inflater, R.layout.list_item_theme_preview, root, attachToRoot, component);
    }
}
