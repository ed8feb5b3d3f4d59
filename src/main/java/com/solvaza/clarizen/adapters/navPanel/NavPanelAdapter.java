/*
 * Binds navigation panel items to rows that show a label and an icon, and highlights the row whose
 * item id equals the public navigationId field. getView inflates a new row or reuses a recycled
 * one, keeping its icon and text views in a ViewHolder stored as the row's tag. fillViewHolder
 * then picks the text color and the icon: a resource looked up in system preferences, a Base64
 * image for items whose id starts with "C_" and that carry image bytes, or a help icon otherwise.
 */
package com.solvaza.clarizen.adapters.navPanel;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.solvaza.clarizen.APP;
import com.solvaza.clarizen.R;
import com.solvaza.clarizen.SystemPreferences;
import com.solvaza.clarizen.data.view.definitions.NavigationPanelItem;
import com.solvaza.clarizen.helpers.UIHelper;

import java.util.List;

public class NavPanelAdapter extends BaseAdapter {
    /**
     * The caller's list is kept as is, not copied, and getCount and getView read it on each call.
     */
    private List<NavigationPanelItem> items;
    /**
     * Set only when the activity given to the constructor is alive at that moment.
     */
    private LayoutInflater inflater = null;
    /**
     * Id of the selected item, set directly by callers; a null value matches no row, because
     * equals(null) returns false.
     */
    public String navigationId;
    private Context context;

    public NavPanelAdapter(List<NavigationPanelItem> list, Activity activity) {
        items = list;

        if (UIHelper.isActivityAlive(activity)) {
            inflater = (LayoutInflater) activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        }

        // Only the application context is kept, for color lookups, so the adapter holds no
        // reference to the activity.
        context = activity.getApplicationContext();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        // Returns the position itself, not the item at that position.
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        View vi = convertView;
        Object holder;

        if (vi == null) {
            // The parent is passed with attachToRoot false, so the row gets the parent's layout
            // params without being added to it here.
            vi = inflater.inflate(R.layout.cell_navigation_item, viewGroup, false);
            holder = createViewHolder(vi);
            vi.setTag(holder);
        } else {
            holder = vi.getTag();
        }

        NavigationPanelItem item = items.get(i);
        fillViewHolder(holder, item);
        return vi;
    }

    private ViewHolder createViewHolder(View vi){
        ViewHolder holder = new ViewHolder();
        holder.imageView = (ImageView) vi.findViewById(R.id.nav_item_icon);
        holder.textView = (TextView) vi.findViewById(R.id.nav_item_text);
        return holder;
    }

    private void fillViewHolder(Object holderObj, NavigationPanelItem item) {
        ViewHolder holder = (ViewHolder) holderObj;
        holder.textView.setText(item.displayName);
        // Ends as a positive resource id, as the -2 marker for image bytes, or as any other value,
        // which selects the help icon.
        int resId = 0;
        SystemPreferences.SystemIconColor color = SystemPreferences.SystemIconColor.SystemIconColorWhite;

        if (item.navigationId.equals(navigationId)) {
            holder.textView.setTextColor(context.getResources().getColor(R.color.c_primary));
            color = SystemPreferences.SystemIconColor.SystemIconColorBlue;
        } else {
            holder.textView.setTextColor(context.getResources().getColor(R.color.c_white));
        }

        // The "CustomActions" item uses a constant lookup that takes no color, so its icon does
        // not turn blue when it is selected.
        if (item.navigationId.equals("CustomActions")) {
            resId = APP.systemPreferences().iconForConstant(item.navigationId);
        } else {
            resId = APP.systemPreferences().iconForTypeColorAndSize(item.navigationId, color, SystemPreferences.SystemIconSize.SystemIconSizeDefault);
        }

        // Replaces any resource found above, so an item with image bytes and an id starting with
        // "C_" always shows its own image.
        if (item.imageBytes != null && item.navigationId.startsWith("C_")) {
            resId = -2;
        }

        if (resId > 0) {
            holder.imageView.setImageResource(resId);
        } else if (resId == -2) { // icon delivered as Base64 image bytes
            byte[] decodedString = Base64.decode(item.imageBytes, Base64.DEFAULT);
            Bitmap decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
            // Scaled to 16 by 16 pixels with filtering off.
            Bitmap bmpScaled = Bitmap.createScaledBitmap(decodedByte, 16, 16, false);
            holder.imageView.setImageBitmap(bmpScaled);
        } else {
            holder.imageView.setImageResource(R.drawable.ic_help_white);
        }
    }

    class ViewHolder {
        public ImageView imageView;
        public TextView textView;
    }

}
