/*
 * Settings for a floating action button menu: main type name, main icon, icon-change flag and the
 * action definitions it shows.
 */
package com.solvaza.clarizen.dataObjects;

import com.solvaza.clarizen.R;
import com.solvaza.clarizen.definitions.base.ActionDefinition;

import java.util.List;

public class FABControlData
{
    public String mainTypeName;
    public boolean menuChangeIconOnOpen;
    public Integer mainButtonIcon;
    public List<ActionDefinition> actionsDefinition;
    public boolean createMenuAnyway;
    public Integer moreActionIndex;

    /**
     * Starts with no more-action index and the white add icon as the main button icon.
     */
    public FABControlData()
    {
        moreActionIndex = null;
        mainButtonIcon = R.drawable.ic_add_simple_white;
    }
}
