/*
 * Finds the binding class for four layouts whose ids come from BindingIds, so Android data binding
 * can build the right ViewDataBinding for an inflated view. A static SparseIntArray turns each
 * layout id into a local index from 1 to 4. The single-view getDataBinder reads that index, checks
 * the view's tag against the one accepted string for that layout, and constructs the matching
 * binding. It throws when the tag is missing or different. collectDependencies names the library's
 * base adapters mapper as this mapper's only dependency.
 */
package com.solvevia.base;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.ViewDataBinding;
import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;

import java.util.ArrayList;
import java.util.List;

import resources.BindingIds;

import bindings.DialogScaleChartReferencesBinding;
import bindings.ListItemScaleChartBinding;
import bindings.DialogSummaryReportBinding;
import bindings.ListItemExposureLevelBinding;

public class DataBinderMapperImpl extends DataBinderMapper {
    // Layout resource id -> index of the binding handled in getDataBinder
    private static final SparseIntArray layoutIds;

    static {
        // The capacity of 4 equals the number of entries. Indices start at 1 because
        // SparseIntArray.get returns 0 for an absent key, so 0 can only mean "not a layout of this
        // mapper".
        SparseIntArray sparseIntArray = new SparseIntArray(4);
        layoutIds = sparseIntArray;
        sparseIntArray.put(BindingIds.DIALOG_SCALE_CHART_REFERENCES, 1);
        layoutIds.put(BindingIds.DIALOG_SUMMARY_REPORT, 2);
        layoutIds.put(BindingIds.LIST_ITEM_EXPOSURE_LEVEL, 3);
        layoutIds.put(BindingIds.LIST_ITEM_SCALE_CHART, 4);
    }

    @Override
    public List<DataBinderMapper> collectDependencies() {
        // A one-element list holding a new base adapters mapper is built on each call.
        ArrayList mappers = new ArrayList(1);
        mappers.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
        return mappers;
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId) {
        // An id that is not one of the four keys gives 0, which skips to the final return null. A
        // key such as BindingIds.LIST_ITEM_EXPOSURE_LEVEL gives 3.
        int localizedLayoutId = layoutIds.get(layoutId);
        if (localizedLayoutId > 0) {
            // A known layout must carry a tag. Without one, control falls through to the
            // RuntimeException below.
            Object tag = view.getTag();
            if (tag != null) {
                // The nested tests check indices 1, 2, 3 and 4 in turn. Each branch accepts only
                // the tag "layout/<name>_0" for its own layout and throws IllegalArgumentException
                // for any other tag, naming the tag it received.
                if (localizedLayoutId != 1) {
                    if (localizedLayoutId != 2) {
                        if (localizedLayoutId != 3) {
                            if (localizedLayoutId != 4) {
                                return null;
                            }
                            if ("layout/list_item_scale_chart_0".equals(tag)) {
                                return new ListItemScaleChartBinding(bindingComponent, view);
                            }
                            throw new IllegalArgumentException("The tag for list_item_scale_chart is invalid. Received: " + tag);
                        } else if ("layout/list_item_exposure_level_0".equals(tag)) {
                            return new ListItemExposureLevelBinding(bindingComponent, view);
                        } else {
                            throw new IllegalArgumentException("The tag for list_item_exposure_level is invalid. Received: " + tag);
                        }
                    } else if ("layout/dialog_summary_report_0".equals(tag)) {
                        return new DialogSummaryReportBinding(bindingComponent, view);
                    } else {
                        throw new IllegalArgumentException("The tag for dialog_summary_report is invalid. Received: " + tag);
                    }
                } else if ("layout/dialog_scale_chart_references_0".equals(tag)) {
                    return new DialogScaleChartReferencesBinding(bindingComponent, view);
                } else {
                    throw new IllegalArgumentException("The tag for dialog_scale_chart_references is invalid. Received: " + tag);
                }
            }
            throw new RuntimeException("view must have a tag");
        }
        return null;
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views, int layoutId) {
        // The array version never builds a binding. It returns null for a null or empty array, an
        // unknown layout, or a tagged first view, and throws only when the layout is known and
        // views[0] has no tag.
        if (views == null || views.length == 0 || layoutIds.get(layoutId) <= 0 || views[0].getTag() != null) {
            return null;
        }
        throw new RuntimeException("view must have a tag");
    }

    @Override
    public int getLayoutId(String tag) {
        // Layouts are found through their ids alone here; no tag names a layout.
        return 0;
    }

    @Override
    public String convertBrIdToString(int localId) {
        // Returns null for every id; no BR id names are kept here.
        return null;
    }
}
