/*
 * Gives an exposure level list row typed access to its container, level text and ExposureView,
 * each found once by id on the inflated root. inflate creates list_item_exposure_level through
 * DataBindingUtil and returns the binding for it.
 */
package bindings;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.DataBindingUtil;

import com.solvevia.decibel.R;

public class ListItemExposureLevelBinding extends LayoutBinding {
    public final View itemContainer;
    public final TextView levelText;
    public final app.exposure.ExposureView exposureView;

    public ListItemExposureLevelBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root);
        itemContainer = root.findViewById(R.id.itemContainer);
        levelText = root.findViewById(R.id.levelText);
        // An id missing from the layout leaves its field null.
        exposureView = root.findViewById(R.id.exposureView);
    }

    public static ListItemExposureLevelBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        return DataBindingUtil.inflate(inflater, R.layout.list_item_exposure_level, parent, attachToParent);
    }
}
