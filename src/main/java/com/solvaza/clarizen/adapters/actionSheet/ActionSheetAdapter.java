/*
 * Feeds a list view with one text row per action string held by an ActionSheetData. It uses the
 * view-holder pattern: a recycled row keeps its holder in its tag, so only new rows are inflated
 * and searched for the label view. The inflater is obtained only if the activity is alive when the
 * adapter is built.
 */
package com.solvaza.clarizen.adapters.actionSheet;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.solvaza.clarizen.R;
import com.solvaza.clarizen.data.actionSheet.ActionSheetData;
import com.solvaza.clarizen.helpers.UIHelper;

public class ActionSheetAdapter extends BaseAdapter {

    private ActionSheetData actionSheetData;
    private LayoutInflater inflater = null;

    public ActionSheetAdapter(ActionSheetData actionSheetData, Activity activity) {
        this.actionSheetData = actionSheetData;
        // Without a live activity the inflater is left null, and getView needs it whenever it has
        // to inflate a new row.
        if (UIHelper.isActivityAlive(activity))
            inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return actionSheetData.getActionsSize();
    }

    @Override
    public Object getItem(int position) {
        // The item handed out is the position itself, not the action string.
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
            vi = inflater.inflate(R.layout.cell_action_sheet, parent, false);
            viewHolder = this.createViewHolder(vi);
            vi.setTag(viewHolder);
        }
        else
            viewHolder = vi.getTag();
        // New and recycled rows are both refilled, so a reused row never keeps the previous
        // position's action text.
        String action = actionSheetData.getActionAtIndex(position);
        this.fillViewHolder(viewHolder, action);

        return vi;
    }

    private ViewHolder createViewHolder(View vi){
        ViewHolder viewHolder = new ViewHolder();
        viewHolder.textView		=(TextView)vi.findViewById(R.id.action_name);
        return viewHolder;
    }

    private void fillViewHolder(Object holder, String action){

        ((ViewHolder)holder).textView.setText(action);
    }
    class ViewHolder{
        public TextView textView;
    }
}
