/*
 * Builds floating action buttons and menus from layout resources. getFloatingActionMenu inflates
 * the menu, then inflates one mini button per FabButtonData entry in list order, styles it, and
 * wires one click listener to the button and its label. The overload that takes menuIcon builds
 * the same menu and then swaps its menu icon.
 */
package com.solvaza.clarizen.helpers;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.solvaza.clarizen.R;
import com.solvaza.clarizen.dataObjects.FabButtonData;
import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.github.clans.fab.Label;

import java.util.List;

public final class FloatingActionButtonHelper {

    public static FloatingActionButton getFloatingActionButton(Context context, View.OnClickListener listener) {
        FloatingActionButton fab = getButton(context);
        fab.setOnClickListener(listener);
        return fab;
    }

    public static FloatingActionMenu getFloatingActionMenu(Context context, Object listener, View.OnClickListener buttonsListener, List<FabButtonData> menuButtonsList, int menuIcon) {
        FloatingActionMenu fam = getFloatingActionMenu(context, listener, buttonsListener, menuButtonsList);
        fam.getMenuIconView().setImageResource(menuIcon);
        return fam;
    }

    /**
     * listener is cast to OnMenuToggleListener, so passing any other object throws
     * ClassCastException. An empty list gives a menu with no buttons.
     */
    public static FloatingActionMenu getFloatingActionMenu(Context context, Object listener, View.OnClickListener buttonsListener, List<FabButtonData> menuButtonsList) {
        final FloatingActionMenu fam = (FloatingActionMenu) LayoutInflater.from(context).inflate(R.layout.fab_menu_layout, null);
        fam.setOnMenuToggleListener((FloatingActionMenu.OnMenuToggleListener) listener);
        if (menuButtonsList.size() > 0) {
            FloatingActionButton mfab;
            for (FabButtonData fabButtonData : menuButtonsList) {
                mfab = getButton(context);
                mfab.setImageResource(fabButtonData.icon);
                mfab.setButtonSize(FloatingActionButton.SIZE_MINI);
                mfab.setLabelText(fabButtonData.label);
                mfab.setEnabled(!fabButtonData.disabled);
                // backgroundColor is a color resource id, and without one the button uses
                // c_secondary. Either way the normal and pressed colors are the same.
                if (fabButtonData.backgroundColor != null) {
                    mfab.setBackgroundColor(context.getResources().getColor(fabButtonData.backgroundColor));
                    mfab.setColorNormalResId(fabButtonData.backgroundColor);
                    mfab.setColorPressedResId(fabButtonData.backgroundColor);
                } else {
                    mfab.setBackgroundColor(context.getResources().getColor(R.color.c_secondary));
                    mfab.setColorNormalResId(R.color.c_secondary);
                    mfab.setColorPressedResId(R.color.c_secondary);
                }
                // This plain tag is kept apart from the keyed fab_label tag read below, so setting
                // it does not hide the label.
                if (fabButtonData.tag != null) {
                    mfab.setTag(fabButtonData.tag);
                }
                mfab.setOnClickListener(buttonsListener);
                // When a label view is stored under the fab_label key, it gets the same listener,
                // so tapping the label acts like tapping the button.
                Label lable = (Label) mfab.getTag(R.id.fab_label);
                if (lable != null) {
                    lable.setOnClickListener(buttonsListener);
                }
                fam.addMenuButton(mfab);
            }
        }
        return fam;
    }

    /**
     * The button is inflated with no parent, so the layout params of the XML root only apply once
     * the view is added to a parent.
     */
    private static FloatingActionButton getButton(Context context) {
        return (FloatingActionButton) LayoutInflater.from(context).inflate(R.layout.fab_layout, null);
    }
}
