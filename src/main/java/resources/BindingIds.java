/*
 * Collects the layout resource ids of two dialogs and two list items as plain constants, so Java
 * and Kotlin code can refer to them through one class.
 */
package resources;

import com.solvevia.decibel.R;

/** The layouts the base module binds. */
public final class BindingIds {
    public static final int DIALOG_SCALE_CHART_REFERENCES = R.layout.dialog_scale_chart_references;
    public static final int DIALOG_SUMMARY_REPORT = R.layout.dialog_summary_report;
    public static final int LIST_ITEM_EXPOSURE_LEVEL = R.layout.list_item_exposure_level;
    public static final int LIST_ITEM_SCALE_CHART = R.layout.list_item_scale_chart;
}
