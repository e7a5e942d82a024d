/*
 * Gives the scale chart references dialog typed access to its list and its close button. The
 * constructor looks each one up once by id. inflate builds the dialog_scale_chart_references
 * layout through DataBindingUtil and returns its binding.
 */
package bindings;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.DataBindingUtil;

import com.solvevia.decibel.R;

public class DialogScaleChartReferencesBinding extends LayoutBinding {
    public final androidx.recyclerview.widget.RecyclerView referencesList;
    public final android.widget.Button closeButton;

    public DialogScaleChartReferencesBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root);
        // findViewById returns null for an id the layout lacks, so a missing view leaves its field
        // null instead of failing here.
        referencesList = root.findViewById(R.id.referencesList);
        closeButton = root.findViewById(R.id.closeButton);
    }

    public static DialogScaleChartReferencesBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        return DataBindingUtil.inflate(inflater, R.layout.dialog_scale_chart_references, parent, attachToParent);
    }
}
