/*
 * Holds the summary report dialog's label and value views, one pair per reading: instantaneous,
 * average, minimum, maximum, peak, duration, calibration, frequency weighting and response time.
 * The constructor resolves every view once on the inflated root, so callers fill in texts through
 * these fields without searching again. inflate creates dialog_summary_report with
 * DataBindingUtil. When attachToParent is false, the root is not added to parent, which then only
 * supplies layout parameters.
 */
package bindings;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.DataBindingUtil;

import com.solvevia.decibel.R;

public class DialogSummaryReportBinding extends LayoutBinding {
    public final TextView instantaneousLabel;
    public final TextView instantaneousValue;
    public final TextView avgLabel;
    public final TextView avgValue;
    public final TextView minLabel;
    public final TextView minValue;
    public final TextView maxLabel;
    public final TextView maxValue;
    public final TextView peakLabel;
    public final TextView peakValue;
    public final TextView durationLabel;
    public final TextView durationValue;
    public final TextView calibrationLabel;
    public final TextView calibrationValue;
    public final TextView frequencyWeightingLabel;
    public final TextView frequencyWeightingValue;
    public final TextView responseTimeLabel;
    public final TextView responseTimeValue;

    public DialogSummaryReportBinding(DataBindingComponent bindingComponent, View root) {
        // The base constructor runs first and tags the root with this binding before any view is
        // looked up.
        super(bindingComponent, root);
        // Each lookup returns null when its id is missing from the layout, and the final field
        // keeps that null.
        instantaneousLabel = root.findViewById(R.id.instantaneousLabel);
        instantaneousValue = root.findViewById(R.id.instantaneousValue);
        avgLabel = root.findViewById(R.id.avgLabel);
        avgValue = root.findViewById(R.id.avgValue);
        minLabel = root.findViewById(R.id.minLabel);
        minValue = root.findViewById(R.id.minValue);
        maxLabel = root.findViewById(R.id.maxLabel);
        maxValue = root.findViewById(R.id.maxValue);
        peakLabel = root.findViewById(R.id.peakLabel);
        peakValue = root.findViewById(R.id.peakValue);
        durationLabel = root.findViewById(R.id.durationLabel);
        durationValue = root.findViewById(R.id.durationValue);
        calibrationLabel = root.findViewById(R.id.calibrationLabel);
        calibrationValue = root.findViewById(R.id.calibrationValue);
        frequencyWeightingLabel = root.findViewById(R.id.frequencyWeightingLabel);
        frequencyWeightingValue = root.findViewById(R.id.frequencyWeightingValue);
        responseTimeLabel = root.findViewById(R.id.responseTimeLabel);
        responseTimeValue = root.findViewById(R.id.responseTimeValue);
    }

    /**
     * attachToParent is passed through unchanged; either way the returned binding's root is the
     * inflated view.
     */
    public static DialogSummaryReportBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        return DataBindingUtil.inflate(inflater, R.layout.dialog_summary_report, parent, attachToParent);
    }
}
