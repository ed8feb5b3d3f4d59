/*
 * Builds a bottom sheet of tappable actions inside this RelativeLayout. init inflates the layout
 * into the view only when the given activity is alive, then wires the overlay and the list.
 * getActionSheetView fills the list from ActionSheetData, slides the list's container up and
 * returns the view for the caller to show. A tap on the overlay or on a row ends in
 * ActivitiesDataManager.handleShownViews(); a row tap first reports its position to listener.
 */
package com.solvaza.clarizen.controls.controls.actionsSheet;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.solvaza.clarizen.R;
import com.solvaza.clarizen.adapters.actionSheet.ActionSheetAdapter;
import com.solvaza.clarizen.data.actionSheet.ActionSheetData;
import com.solvaza.clarizen.helpers.ActivitiesDataManager;
import com.solvaza.clarizen.helpers.UIHelper;

public class ActionsSheet extends RelativeLayout implements AdapterView.OnItemClickListener {
    private View currentView;
    private Activity currentActivity;
    private RelativeLayout backgroundOverlay;
    private ListView listView;
    /**
     * Gets the tapped row's position. onItemClick calls it without a null check, so it must be set
     * before the sheet is shown.
     */
    public ActionSheetListener listener;

    public interface ActionSheetListener {
        public void onActionSheetItemClicked(int index);
    }

    /**
     * Takes both the context and the activity from ActivitiesDataManager, so the top activity
     * decides whether anything is inflated.
     */
    public ActionsSheet(){
        super(ActivitiesDataManager.getAppContext());
        this.init(ActivitiesDataManager.getAppContext(), ActivitiesDataManager.getTopActivity());
    }

    public ActionsSheet(Context context, Activity currentActivity) {
        super(context);
        this.init(context, currentActivity);
    }

    /**
     * Without a live activity no view is made, and getActionSheetView returns null.
     */
    private void init(Context context,final Activity activity){
        currentActivity = activity;

        if(UIHelper.isActivityAlive(currentActivity)) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflating with this as root attaches the layout to this view and returns this, so
            // currentView is the ActionsSheet itself.
            currentView = inflater.inflate(com.solvaza.clarizen.R.layout.custom_actions_sheet, this);
        }
        // When the activity is not alive, currentView and listView stay null and no listeners are
        // set.
        if (currentView == null) return;
        backgroundOverlay = (RelativeLayout) currentView.findViewById(R.id.actions_overlay_view);
        backgroundOverlay.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
               // An overlay tap dismisses through the same call a row tap ends with, but reports
               // no index.
               ActivitiesDataManager.handleShownViews();
            }
        });

        listView = (ListView) currentView.findViewById(R.id.actions_sheet_list);
        listView.setOnItemClickListener(this);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position is the adapter index, so the first action is 0.
        this.listener.onActionSheetItemClicked(position);
        ActivitiesDataManager.handleShownViews();
    }

    /*
        This method makes the initial view for the current action sheet and returns it.
        The user should then show this view when ready.
     */
    public View getActionSheetView(ActionSheetData actionSheetData){

        // A null listView means init skipped inflation, so the caller gets null and has nothing to
        // show.
        if (listView == null) return null;
        listView.setAdapter(new ActionSheetAdapter(actionSheetData,this.currentActivity));

        // Animates the list's parent rather than the list, so the whole sheet container slides up
        // together.
        ViewGroup parentToAnimate = (ViewGroup) listView.getParent();
        Animation slideUp = AnimationUtils.loadAnimation(this.getContext(), R.anim.slide_up);
        parentToAnimate.startAnimation(slideUp);

        parentToAnimate.setVisibility(View.VISIBLE);

        return this.currentView;
    }
}
