/*
 * Shows selectable entities for BaseListAdapter. Each row has the entity's Name, an optional extra
 * line supplied by listener, and a check mark when the entity's id equals selectedIdent. The check
 * mark is recomputed each time a row is filled, so a change to selectedIdent shows when the rows
 * are next drawn.
 */
package com.solvaza.clarizen.adapters.itemSelector;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.solvaza.clarizen.GenericEntity;
import com.solvaza.clarizen.R;
import com.solvaza.clarizen.adapters.list.BaseListAdapter;

public class ItemSelectorAdapter extends BaseListAdapter {
    class ViewHolder {
        public TextView primaryField;
        public TextView extraField;
        public ImageView icon;
    }

    /**
     * Optional; while it is null the extra field keeps whatever the layout or the recycled row
     * last gave it.
     */
    public ItemSelectorAdapterListener listener;

    public String selectedIdent;

    public interface ItemSelectorAdapterListener {
        String getExtraFieldValue(GenericEntity item);
    }

    public ItemSelectorAdapter(String selectedIdent) {
        this.selectedIdent = selectedIdent;
    }
    @Override
    protected Object createViewHolder(View v) {
        ViewHolder viewHolder = new ViewHolder();

        viewHolder.primaryField = (TextView) v.findViewById(R.id.primary_field);
        viewHolder.icon = (ImageView) v.findViewById(R.id.icon);
        viewHolder.extraField = (TextView) v.findViewById(R.id.extra_field);

        return viewHolder;
    }

    @Override
    protected Object getHolderFromView(View v, int position) {
        ViewHolder viewHolder = (ViewHolder) super.getHolderFromView(v, position);
        return viewHolder;
    }

    @Override
    protected void fillViewHolder(View v, Object holder, GenericEntity data) {
        ViewHolder viewHolder = (ViewHolder) holder;

        viewHolder.primaryField.setText(data.getValue("Name").toString());
        if(listener != null){
            String extraText = listener.getExtraFieldValue(data);
            // Null or empty extra text hides the field with GONE, so it takes no space, and clears
            // its text so that a recycled row keeps none of its former value.
            if(extraText != null && !extraText.isEmpty()) {
                viewHolder.extraField.setVisibility(View.VISIBLE);
                viewHolder.extraField.setText(extraText);
            } else {
                viewHolder.extraField.setVisibility(View.GONE);
                viewHolder.extraField.setText(null);
            }
        }

        String ident = data.id();
        // equals is called on the entity id, so a null selectedIdent leaves every row unchecked.
        if(ident.equals(this.selectedIdent))
            viewHolder.icon.setImageResource(R.drawable.ic_done_white);
        else
            viewHolder.icon.setImageDrawable(null);
    }

    @Override
    protected int layout_resource(int position) {
        return R.layout.cell_selection_view;
    }
}
