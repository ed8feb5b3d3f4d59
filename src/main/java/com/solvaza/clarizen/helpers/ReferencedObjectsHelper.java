/*
 * Displays a filter value in a TextView and picks the editor activity for a referenced type. A
 * value with shortcutType shows a localized string. Otherwise the ids from each "collection"
 * entry's "data" are resolved through the referenced-objects cache and written asynchronously. A
 * null value clears the text.
 */
package com.solvaza.clarizen.helpers;

import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.solvaza.clarizen.APP;
import com.solvaza.clarizen.dataAccess.ReferencedObjectsCache;
import com.solvaza.clarizen.filtering.editorsActivities.FilterRefToObjectActivity;
import com.solvaza.clarizen.filtering.editorsActivities.FilterShortcutsActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class ReferencedObjectsHelper {
    /**
     * textView is final because the cache listener captures it and sets the text later; for
     * example, display values A and B become "A, B". When shortcutType is absent, "collection"
     * must be present.
     */
    public static void setFilterValueDisplay(Map<String, Object> filterValue, final TextView textView) {
        if (filterValue != null) {
            Object shortcutType = filterValue.get("shortcutType");
            if (shortcutType != null) {
                // The shortcut type's string form is used as a string resource identifier.
                textView.setText(UIHelper.getStringFromXMLByStringIdentifier(textView.getContext(), shortcutType.toString()));
            } else {
                List<String> ids = new ArrayList<>();
                List<Map<String, Object>> collection = (List<Map<String, Object>>) filterValue.get("collection");
                for (int i = 0; i < collection.size(); i++) {
                    ids.add((collection.get(i)).get("data").toString());
                }
                APP.referencedObjectsCache().displayValueFor(ids, new ReferencedObjectsCache.Listener() {
                    @Override
                    public void onCompleteFor(List<String> displayValues) {
                        textView.setText(StringUtils.join(displayValues, ", "));
                    }

                    @Override
                    public void onComplete() {

                    }
                });
            }
        } else {
            textView.setText("");
        }
    }

    /**
     * "User" opens the shortcuts editor configured with a handler class name; every other type
     * opens the reference picker with the related type name. typeName must be non-null.
     */
    public static Intent getEditorForType(Context context, String typeName) {
        if (typeName.equals("User")) {
            Intent intent = new Intent(context, FilterShortcutsActivity.class);
            intent.putExtra("shortcutsHandlerClassName", "RefToUserShortcutsHandler");
            return intent;
        }
        Intent intent = new Intent(context, FilterRefToObjectActivity.class);
        intent.putExtra("relatedTypeName", typeName);
        return intent;
    }
}
