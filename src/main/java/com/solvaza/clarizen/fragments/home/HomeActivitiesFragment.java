/*
 * Shows activity items in a grid and passes the tapped item to listener. init must run before
 * onCreateView, because the adapter and the column count are built from items at that moment, and
 * a list passed later does not reach the adapter.
 */
package com.solvaza.clarizen.fragments.home;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.solvaza.clarizen.R;
import com.solvaza.clarizen.adapters.home.ActivityItemAdapter;
import com.solvaza.clarizen.dataObjects.ActivityItemData;

import java.util.List;

public class HomeActivitiesFragment extends Fragment implements AdapterView.OnItemClickListener {

	private LayoutInflater inflater;
	private View view;
	private GridView gridView;

	private List<ActivityItemData> items;
	private ActivityItemAdapter adapter;

	/**
	 * Must be set before the first tap, since onItemClick calls it without a null check.
	 */
	public HomeActivitiesFragmentListener listener;

	public interface HomeActivitiesFragmentListener {
		public void activityFragmentOnActivityItemClicked(ActivityItemData item);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState ) {

		this.inflater = inflater;

		view = inflater.inflate(R.layout.fragment_home_activities, container,false);

		gridView = (GridView) view.findViewById(R.id.activities_grid);

		gridView.setNumColumns(getColumnsSize());

		gridView.setOnItemClickListener(this);

		adapter = new ActivityItemAdapter(inflater, items);
		gridView.setAdapter(adapter);
		
		return view;
	}

	private int getColumnsSize() {
		// Two columns when there is at least one item; one column for a null or empty list.
		return items != null && items.size() > 0 ? 2 : 1; 
	}

	public void init(List<ActivityItemData> items) {
		this.items = items; 
	}

	// ============ Clicks ============

	@Override
	public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
		// The grid position indexes items directly, which holds because the adapter was built from
		// this same list.
		listener.activityFragmentOnActivityItemClicked(items.get(position));
	}

}
