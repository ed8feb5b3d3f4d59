/*
 * Inflates the new-discussion layout and keeps references to its item selector and text field; no
 * further behaviour is attached to them.
 */
package com.solvaza.clarizen.fragments.social;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.solvaza.clarizen.R;
import com.solvaza.clarizen.controls.controls.itemSelector.ItemSelectorControl;

public class NewDiscussionFragment extends Fragment {

    private View view;
    private ItemSelectorControl selectorControl;
    private EditText editText;
    public NewDiscussionListener listener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.fragment_new_discussion, container, false);
        // Both lookups depend on the ids in fragment_new_discussion, and the cast fails if that id
        // names a view of another type.
        selectorControl = (ItemSelectorControl)view.findViewById(R.id.discussion_selection);
        editText = (EditText)view.findViewById(R.id.discussion_edit_text);

        return view;
    }

    public interface NewDiscussionListener
    {

    }
}
