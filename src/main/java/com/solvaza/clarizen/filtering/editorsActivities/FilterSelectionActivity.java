/*
 * Base for filter editors whose value is a set of chosen strings. Subclasses fill selectedItems,
 * and getFilterValueOnEditorDone turns it into {"collection": [{"data": key}, ...]}, or null when
 * nothing is chosen.
 */
package com.solvaza.clarizen.filtering.editorsActivities;

import android.os.Bundle;

import com.solvaza.clarizen.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FilterSelectionActivity extends FilterEditorViewActivity {
    /**
     * Keys are item values; only entries mapped to true count as selected.
     */
    protected Map<String, Boolean> selectedItems;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        selectedItems = new HashMap<>();
        filterValueServerType = "BCS.Presentation.View.PicklistFilterValue,BCS.Presentation.GenericLogic";
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_filter_date;
    }

    @Override
    protected Object getFilterValueOnEditorDone() {
        // Key order follows HashMap iteration, not list order. For example, {A=true, B=false}
        // gives {"collection": [{"data":"A"}]}.
        List <Map<String, String>> tmp = new ArrayList<>();
        for (String key : selectedItems.keySet()) {
            if (selectedItems.get(key).booleanValue()) {
                Map <String, String> valueMap = new HashMap<>();
                valueMap.put("data", key);
                tmp.add(valueMap);
            }
        }
        Map <String, List<Map<String, String>>> result = null;
        if (tmp.size() > 0) {
            result = new HashMap<>();
            result.put("collection", tmp);
        }
        return result;
    }

    /**
     * Hook that lets subclasses exclude values; here every item is accepted.
     */
    protected boolean itemsArrayShouldAddItem(String item) {
        return true;
    }
}
