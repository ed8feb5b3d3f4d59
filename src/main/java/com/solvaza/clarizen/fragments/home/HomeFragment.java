/*
 * Home screen with an activities area and a recent-items list, both filled from a single
 * HomeRequest. onCreateView wires the fetching list and the activities control, builds a small
 * view definition for recent rows, then sends the request with a progress overlay shown. On
 * success the activities are built (or their container hidden), the recent items load as one page
 * with no more to fetch, the overlay is removed and the containers are shown. On failure only the
 * overlay is removed. Clicks on rows and activities go to listener, which must be set before the
 * response arrives.
 */
package com.solvaza.clarizen.fragments.home;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.solvaza.clarizen.APP;
import com.solvaza.clarizen.Constants;
import com.solvaza.clarizen.FetchingList.FetchingListView;
import com.solvaza.clarizen.GenericEntity;
import com.solvaza.clarizen.R;
import com.solvaza.clarizen.adapters.home.RecentItemAdapter;
import com.solvaza.clarizen.adapters.list.BaseListAdapter;
import com.solvaza.clarizen.controls.controls.home.HomeActivitiesControl;
import com.solvaza.clarizen.data.query.HomeData;
import com.solvaza.clarizen.data.query.Paging;
import com.solvaza.clarizen.data.view.definitions.collections.ModuleViewDefinition;
import com.solvaza.clarizen.data.view.definitions.units.MobileHeader;
import com.solvaza.clarizen.dataObjects.ActivityItemData;
import com.solvaza.clarizen.entityRightSideView.EntityCellDetailView;
import com.solvaza.clarizen.helpers.UIHelper;
import com.solvaza.clarizen.network.base.ResponseError;
import com.solvaza.clarizen.network.query.HomeRequest;

public class HomeFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, FetchingListView.FetchingListListener, FetchingListView.FetchingListDataListener, HomeRequest.HomeRequestListener, HomeActivitiesControl.HomeActivitiesListener {

	private View view;
	private LayoutInflater inflater;

	private ModuleViewDefinition recentItemsDefinition;
	private FragmentManager fragmentManager;

	/**
	 * Also asked for the parent activity when recent items load, so a null listener fails in
	 * homeRequestSuccess.
	 */
	public HomeFragmentListener listener;

	private FetchingListView fetchingList; 
	private HomeActivitiesControl homeActivities;

	public interface HomeFragmentListener {
		public void homeFragmentOnItemClicked(GenericEntity entity);
		public Activity homeFragmentGetParentActivity();
		public void homeFragmentOnActivitySelected(ActivityItemData data);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState ) {

		this.inflater = inflater;

		view = inflater.inflate(R.layout.fragment_home, container, false);

		// Fetching List

		fetchingList = (FetchingListView) view.findViewById(R.id.home_fetching_list);
		fetchingList.listener = this;
		fetchingList.dataListener = this;
		fetchingList.adapter = new RecentItemAdapter();
		// The swipe gesture is off, so a refresh comes only from onRefresh being invoked.
		fetchingList.disableSwipeToRefreshGesture();


		// Rows take their icon from "implicitIcon" and their main text from "name"; this
		// definition is passed to reloadWithFetchedItems.
		recentItemsDefinition  = new ModuleViewDefinition();
		recentItemsDefinition.iconField = new MobileHeader();
		recentItemsDefinition.iconField.fieldApiName = "implicitIcon";
		recentItemsDefinition.primaryField = new MobileHeader();
		recentItemsDefinition.primaryField.fieldApiName = "name";


		// Activities

		homeActivities = (HomeActivitiesControl) view.findViewById(R.id.home_activities_control);
		homeActivities.listener = this;

		// A new request goes out each time the view is created.
		sendHomeRequest();

		return view;
	}


	/**
	 * Should be called before the response arrives, because fragmentManager is passed to the
	 * activities control there.
	 */
	public void init(FragmentManager fragmentManager) {
		this.fragmentManager = fragmentManager;
	}

	public void toggleLoadingIcon(boolean show)
	{
		if (show) 
		{
			// The progress view covers this fragment's root view; removing it takes no view
			// argument.
			UIHelper.showWaitingProgressView(getActivity(), (ViewGroup) view);
		}
		else 
		{
			UIHelper.removeWaitingProgressView();
		}
	}

	// ============ Server ============

	private void sendHomeRequest()
	{
		toggleLoadingIcon(true);

		HomeRequest homeRequest = new HomeRequest(this);
		APP.dataAccess().retrieve(homeRequest);
	}

	// ============ FetchingListDataListener ============

	@Override
	public void fetchingListDidSelectEntityCellDetailView(FetchingListView fetchingListView, EntityCellDetailView detailView, int position) {

	}

	@Override
	public Object fetchingListGetAdditionalDataForDetailView(EntityCellDetailView detailView) {
		return null;
	}

	@Override
	public boolean isItemSelected(GenericEntity entity) {
		return false;
	}

	@Override
	public View fetchingListGetHeaderView(FetchingListView fetchingListView) {
		return null;
	}


	// ============ FetchingListListener ============

	@Override
	public void fetchingListOnItemClick(GenericEntity entity, int position, View anchor) {
		// The "entityId" and "displayName" values are copied under "id" and "Name", so the
		// listener can read them by those keys.
		entity.setValue("id", entity.getValue("entityId"));
		entity.setValue("Name", entity.getValue("displayName"));

		listener.homeFragmentOnItemClicked(entity);
	}

	@Override
	public boolean fetchingListOnLongItemClick(GenericEntity entity, int position, View view) {
		return false;
	}

	@Override
	public void fetchingListOnLongClickRemoved() {

	}

	@Override
	public void onStartScrolling() {

	}

	@Override
	public BaseListAdapter fetchingListGetAdapter(FetchingListView list) {
		// Returns a fresh adapter, separate from the one set in onCreateView.
		return new RecentItemAdapter();
	}

	// ============ OnRefreshListener ============

	@Override
	public void onRefresh() {
		sendHomeRequest();
	}

	// ============ HomeActivitiesListener ============

	@Override
	public void homeActivityOnActivityClicked(ActivityItemData item) {
		listener.homeFragmentOnActivitySelected(item);
	}

	// ============ HomeRequestListener ============

	@Override
	public void homeRequestSuccess(HomeRequest request, HomeData homeData) {

		// Activities
		if (homeData.myActivity.isEmpty()) {
			view.findViewById(R.id.home_activities_container).setVisibility(View.GONE);
		} else {
			homeActivities.buildWithActivities(homeData.myActivity, fragmentManager);
		}

		// Recent Items

		Paging paging = new Paging(0, Constants.DEFAULT_PAGING_SIZE);
		// The page starts at 0 with DEFAULT_PAGING_SIZE, and hasMore is false so every recent item
		// comes from this one response; fetchWithPaging is empty.
		paging.hasMore = false;

		fetchingList.reloadWithFetchedItems(homeData.convertRecentItems(), paging, recentItemsDefinition, listener.homeFragmentGetParentActivity(), false);

		// open views
		toggleLoadingIcon(false);
		// The activities container is shown only when there are activities, while recent items are
		// always shown.
		if (!homeData.myActivity.isEmpty()) {
			view.findViewById(R.id.home_activities_container).setVisibility(View.VISIBLE);
		}

		view.findViewById(R.id.home_recent_items_container).setVisibility(View.VISIBLE);
	}

	@Override
	public void homeRequestFail(HomeRequest request, ResponseError error) {
		// Containers keep their prior visibility, so after a first failed load the home content
		// stays as the layout left it.
		toggleLoadingIcon(false);
	}

	@Override
	public void fetchWithPaging(Paging paging, boolean fromUser)
	{}
}
