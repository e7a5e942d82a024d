/*
 * Gives a scale chart list row typed access to its color swatch, level text and title. The views
 * are looked up once in the constructor, so a list can fill them on every bind without searching
 * again. inflate creates list_item_scale_chart.
 */
package bindings;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.DataBindingUtil;

import com.solvevia.decibel.R;

public class ListItemScaleChartBinding extends LayoutBinding {
    public final View colorView;
    public final TextView levelText;
    public final TextView titleText;

    public ListItemScaleChartBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root);
        // findViewById returns null for an absent id, and the field keeps it.
        colorView = root.findViewById(R.id.colorView);
        levelText = root.findViewById(R.id.levelText);
        titleText = root.findViewById(R.id.titleText);
    }

    public static ListItemScaleChartBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        return DataBindingUtil.inflate(inflater, R.layout.list_item_scale_chart, parent, attachToParent);
    }
}
