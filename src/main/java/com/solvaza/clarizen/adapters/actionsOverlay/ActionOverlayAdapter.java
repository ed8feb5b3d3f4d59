/*
 * Lists system actions followed by custom actions in one list view. Positions below actions.size()
 * map to actions and the rest map to customActions. Each row's text and icon come from the
 * action's handler, which is passed the public actionsData and objectPersonalData fields as they
 * stand when the row is drawn. Disabled actions are dimmed and made unclickable, and a divider
 * marks the first custom action.
 */
package com.solvaza.clarizen.adapters.actionsOverlay;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.solvaza.clarizen.R;
import com.solvaza.clarizen.data.actions.ObjectPersonalResponseData;
import com.solvaza.clarizen.dataObjects.OverlayActionsData;
import com.solvaza.clarizen.definitions.base.ActionDefinition;
import com.solvaza.clarizen.helpers.UIHelper;

import java.util.List;
import java.util.Map;

public class ActionOverlayAdapter extends BaseAdapter {

    public List<ActionDefinition> actions;
    public List<ActionDefinition> customActions;
    /**
     * Not set by the constructor; it is assigned from outside and passed to every handler call in
     * fillViewHolder, together with actionsData.
     */
    public List<ObjectPersonalResponseData> objectPersonalData;
    public OverlayActionsData actionsData;

    private LayoutInflater inflater = null;




    public ActionOverlayAdapter(List<ActionDefinition> actions, List<ActionDefinition> customActions, Activity activity) {
        this.actions = actions;
        this.customActions = customActions;
        if (UIHelper.isActivityAlive(activity))
            inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        // Both lists share one position range, so 3 system and 2 custom actions give 5 rows.
        return actions.size()+customActions.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View vi=convertView;
        Object viewHolder;
        if(convertView==null) {
            vi = inflater.inflate(R.layout.cell_action_overlay, parent, false);
            viewHolder = this.createViewHolder(vi);
            vi.setTag(viewHolder);
        }
        else
            viewHolder = vi.getTag();
        ActionDefinition action = getActionToFillView(position);
        this.fillViewHolder(viewHolder, action);

        //Show/Hide disabled actions:
        if(action.disabled) {
            // Alpha and enabled state are set in both branches because a recycled row may still
            // carry the state of a different action.
            vi.setAlpha(0.25f);
            vi.setEnabled(false);
        }
        else {
            vi.setAlpha(1.0f);
            vi.setEnabled(true);
        }

        //Show divider if a position is the len of the actions len, meaning that we passed the system actions and starting with the custom:
        if(position == actions.size())
            vi.findViewById(R.id.divider).setVisibility(View.VISIBLE);
        else
            vi.findViewById(R.id.divider).setVisibility(View.GONE);


        return vi;
    }

    /**
     * At or past actions.size() the position indexes customActions after subtracting the system
     * count. With 3 system actions, position 3 gives customActions[0], which is also the row where
     * getView shows the divider.
     */
    private ActionDefinition getActionToFillView(int position){
        ActionDefinition action;
        if (actions.size()<=position)
            action = customActions.get(position - actions.size());
        else
            action = actions.get(position);

        return action;
    }

    private ViewHolder createViewHolder(View vi){
        ViewHolder viewHolder = new ViewHolder();
        viewHolder.imageView		=(ImageView)vi.findViewById(R.id.icon);
        viewHolder.textView		=(TextView)vi.findViewById(R.id.action_name);
        return viewHolder;
    }

    private void fillViewHolder(Object holder, ActionDefinition action){

        // The handler returns a raw map: its "text" value becomes the label, and its "icon" value
        // is read as a string and parsed with Integer.parseInt, so it must hold a decimal drawable
        // resource id.
        Map attributesMap  = action.createHandler().getActionAttributes(action, actionsData, objectPersonalData);

        ((ViewHolder)holder).textView.setText(attributesMap.get("text").toString());
        ((ViewHolder)holder).imageView.setImageResource(Integer.parseInt(attributesMap.get("icon").toString()));
    }

    class ViewHolder{
        public TextView textView;
        public ImageView imageView;
    }
}
