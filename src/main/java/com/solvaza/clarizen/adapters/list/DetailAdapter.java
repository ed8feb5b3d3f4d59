/*
 * Shows entity rows with a primary text and a detail view, both chosen by the
 * ModuleViewDefinition's primaryField and detailField headers. The inherited fill methods return
 * early on a null header and leave that part of the row unchanged.
 */
package com.solvaza.clarizen.adapters.list;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solvaza.clarizen.GenericEntity;
import com.solvaza.clarizen.R;
import com.solvaza.clarizen.entityRightSideView.EntityCellDetailView;

public class DetailAdapter extends BaseListAdapter {

    class ViewHolder {
        public TextView primaryField;
        public RelativeLayout detailField;
    }

    @Override
    protected Object createViewHolder(View v) {
        ViewHolder viewHolder = new ViewHolder();

        viewHolder.primaryField = (TextView) v.findViewById(R.id.primary_field);
        viewHolder.detailField = (RelativeLayout) v.findViewById(R.id.detail_field);

        return viewHolder;
    }

    @Override
    protected void fillViewHolder(View v, Object viewHolder, GenericEntity data) {
        ViewHolder holder = (ViewHolder)viewHolder;
        fillTextView(holder.primaryField, definition.primaryField, data, "");
        // The detail view is shown in centre mode and is built anew each time the row is filled.
        fillDetailViewWithHeaderAndData(holder.detailField, definition.detailField, data, EntityCellDetailView.CellDetailViewMode.CellDetailViewModeCenter);
    }

    @Override
    protected int layout_resource(int position) {
       return R.layout.cell_detail;
    }
}
