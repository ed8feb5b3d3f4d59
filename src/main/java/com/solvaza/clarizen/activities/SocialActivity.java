/*
 * Hosts the social feed fragment and turns its callbacks into screen launches. Feed items open a
 * drill-down, reply and the add button open the reply view, info taps go to the base item
 * handling, and adding a group opens the single selection picker. Results from launched screens
 * return through onActivityResult and reach the fragment by request code. The picker answers by
 * broadcast, so a SelectionReceiver is held only from the picker's launch until its broadcast
 * arrives or the activity is destroyed.
 */
package com.solvaza.clarizen.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;

import com.solvaza.clarizen.Constants;
import com.solvaza.clarizen.GenericEntity;
import com.solvaza.clarizen.R;
import com.solvaza.clarizen.data.activities.SelectionActivityData;
import com.solvaza.clarizen.data.social.FeedEntity;
import com.solvaza.clarizen.dataObjects.FABControlData;
import com.solvaza.clarizen.definitions.base.ActionDefinition;
import com.solvaza.clarizen.fragments.social.SocialFragment;
import com.solvaza.clarizen.helpers.UIHelper;
import com.solvaza.clarizen.social.SocialDrillDownActivity;

import java.util.ArrayList;
import java.util.List;

public class SocialActivity extends MainActivity implements SocialFragment.SocialFragmentListener
{
    /**
     * Created in fillContainer. The back key, results and broadcasts all go to it, so each of
     * these needs fillContainer to have run.
     */
    private SocialFragment socialFragment;
    private SelectionReceiver receiver;

    /**
     * The fragment gets the back key first. When it consumes the key, the activity does not close.
     */
    @Override
    public void onBackPressed()
    {
        if (this.socialFragment.onBackPressed())
        {
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void fillContainer(Object userData)
    {
        socialFragment = new SocialFragment();
        // Each call creates a new fragment, and its listener is assigned before the transaction
        // adds it.
        socialFragment.listener = this;
        getFragmentManager().beginTransaction().add(R.id.container, socialFragment).commit();
        showProgressBar(false);
    }
    @Override
    protected void onMenuItemCreated()
    {
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.action_bar_hamburger);
    }
    @Override
    protected void setupAddButton()
    {
        // The FAB carries one add action. onAddButtonClicked ignores which action fired and always
        // opens the reply view.
        if (fabControl != null)
        {
            FABControlData data = new FABControlData();
            List<ActionDefinition> actionsArr = new ArrayList<ActionDefinition>();
            ActionDefinition addAction = new ActionDefinition();
            addAction.icon = R.drawable.fab_add;
            actionsArr.add(addAction);
            data.actionsDefinition = actionsArr;
            fabControl.initWithFABData(data);
        }
    }
    @Override
    protected void onAddButtonClicked(View v, String actionApiName, String actionName, ActionDefinition actionDefinition)
    {
        openReplyView();
    }

    @Override
    public void onSocialItemSelected(FeedEntity selectedEntity)
    {
        Intent intent = new Intent(this.getActivity(), SocialDrillDownActivity.class);
        intent.putExtra("feedEntity", selectedEntity);
        // Request code SOCIAL_ITEM_DETAIL marks a drill-down, so onActivityResult refreshes the
        // selected post on return.
        this.startActivityForResult(intent, Constants.SOCIAL_ITEM_DETAIL);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // resultCode is not checked, so a cancelled screen triggers the same refresh. Any code
        // other than SOCIAL_ITEM_DETAIL or ITEM_DETAIL, including REQUEST_CODE_REPLY from the
        // reply view, updates the related entity.
        if (requestCode == Constants.SOCIAL_ITEM_DETAIL)
        {
            socialFragment.updateSelectedPost();
        }
        else if( requestCode == Constants.ITEM_DETAIL )
        {
            socialFragment.onSelectorDetailDone();
        }
        else
        {
            socialFragment.updateSelectedRelatedEntity();
        }
    }

    @Override
    public void socialFragmentDidPressInfoEntity(GenericEntity itemToShow)
    {
        // A null entity is ignored. Otherwise the base class's item handling opens it.
        if (itemToShow != null)
        {
            this.onItemSelected(itemToShow, null);
        }
    }

    @Override
    public void socialFragmentDidPressAddGroup(SocialFragment socialFragment)
    {
        // The receiver must be registered before the picker starts, because the picker reports
        // back by broadcast and not as an activity result. One left by a picker the user backed
        // out of is released first.
        if (receiver != null)
            unregisterReceiver(receiver);
        receiver = new SelectionReceiver();
        IntentFilter filter = new IntentFilter(UIHelper.getRefToObjectRegistrationAction());
        UIHelper.registerAppReceiver(this, receiver, filter);


        // The picker lists DiscussionGroup items, leaves out the groups the fragment already
        // holds, and accepts both UserGroup and DiscussionGroup rows. It is started without a
        // request code, because its answer comes by broadcast.
        Intent intentSelection = new Intent(this, SingleSelectionActivity.class);

        SelectionActivityData selectionData = new SelectionActivityData();
        selectionData.titleStr = "Choose Group";
        selectionData.typeName = "DiscussionGroup";
        selectionData.displayField = socialFragment.getGroupDisplayField();
        selectionData.queryName = "Subsystem";
        selectionData.excludeIds = socialFragment.getAllGroupsIds();

        List<String> allowedClassesForSelect = new ArrayList<String>();
        allowedClassesForSelect.add("UserGroup");
        allowedClassesForSelect.add("DiscussionGroup");
        selectionData.allowedClassesForSelect = allowedClassesForSelect;

        intentSelection.putExtra("selectionData", selectionData);

        this.startActivity(intentSelection);


    }

    @Override
    public void socialFragmentDidClickReply(SocialFragment socialFragment)
    {
        openReplyView();
    }

    private void openReplyView() {
        Intent intent = new Intent(this, ReplyActivity.class);
        this.startActivityForResult(intent,Constants.REQUEST_CODE_REPLY);
    }

    @Override
    protected void onDestroy() {
        // Releases a receiver that is still waiting when the activity goes, since the picker may
        // never have answered.
        if (receiver != null) {
            unregisterReceiver(receiver);
            receiver = null;
        }
        super.onDestroy();
    }

    private void onSelectionReceive(Context context, Intent intent)
    {
        // Unregistered first, so a picker's answer is handled once.
        this.unregisterReceiver(receiver);
        receiver = null;

        Bundle extra = intent.getExtras();
        GenericEntity groupEntity = (GenericEntity) extra.getSerializable("entity");

        // A group created inside the picker goes to updateSelectorAndViewWithItem. An existing
        // group goes to onGroupAddDone.
        if (intent.getBooleanExtra("newEntityCreated", false))
        {
            socialFragment.updateSelectorAndViewWithItem(groupEntity);
        }
        else
        {
            socialFragment.onGroupAddDone(groupEntity);
        }
    }


    /**
     * An inner, non-static class, so it can call the activity's onSelectionReceive.
     */
    class SelectionReceiver extends BroadcastReceiver{
        @Override
        public void onReceive(Context context, Intent intent) {
            onSelectionReceive(context, intent);
        }
    }
}
