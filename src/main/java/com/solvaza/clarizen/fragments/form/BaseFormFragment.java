/*
 * Abstract base for form screens that inflates the shared form layout and holds the state its
 * subclasses fill in and read. onCreateView keeps references to the row container, the scroll view
 * and a bottom text view. Subclasses supply the adapter, the Done action and the options-menu
 * step. Shared state includes mandatory flags by key, property groups, values for special fields,
 * invalid fields by key and collapse flags by section index.
 */
package com.solvaza.clarizen.fragments.form;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.solvaza.clarizen.R;
import com.solvaza.clarizen.formComponents.fields.FormBaseField;
import com.solvaza.clarizen.helpers.ObjectPropertiesGroup;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class BaseFormFragment extends Fragment {

	public String callerId;
	public String titleText;

	// Fields
	public Map<String, Boolean> mandatoryFields; // mandatory flag for fields 
	protected List<ObjectPropertiesGroup> originalGroups;
	protected List<ObjectPropertiesGroup> groups;
	/**
	 * Created eagerly, like invalidFields and collapsedSections, so subclasses can add entries
	 * without a null check; originalCollapsedSections and the group lists start null.
	 */
	protected Map<String, Object> valuesForSpecialFields = new HashMap<String, Object>();
	protected TextView fakeBottomTextView;
	protected LinearLayout formView; // the view contains the rows

	// Invalid fields
	protected Map<String, FormBaseField> invalidFields = new HashMap<String, FormBaseField>();

	// Collapse\Scroll\Focus
	protected Map<Integer, Boolean> originalCollapsedSections;
	protected Map<Integer, Boolean> collapsedSections = new HashMap<Integer, Boolean>();
	protected ScrollView scrollView;
	protected FormBaseField fieldToBeFocused;
	protected boolean viewFinishAnimation;
	protected boolean firstFieldFocused; 

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState ) {
		// attachToRoot is false because the framework adds the returned view to the container
		// itself.
		View view = inflater.inflate(R.layout.fragment_base_form_2, container, false);

		formView = (LinearLayout) view.findViewById(R.id.fragmentListLayout);
		scrollView = (ScrollView) view.findViewById(R.id.fragmentScrollView);

		fakeBottomTextView = (TextView) view.findViewById(R.id.fakeBottomTextView);

		return view;
	}

	/**
	 * Should be overwritten by inheritors
	 */
	abstract protected BaseAdapter createAdapter();

	/**
	 * Should be overwritten by inheritors
	 */
	public abstract void onActionDoneWasPressed() throws Exception;

	/**
	 * Should be overwritten by inheritors
	 */
	public abstract void onOptionsMenuCreated();


}
