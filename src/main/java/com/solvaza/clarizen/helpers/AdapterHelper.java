/*
 * Chooses a list cell layout for an entity type from a bit mask of three traits: the bottom
 * primary flag, an icon, and a detail line. getAdapterTypeForType turns the mask into a layout
 * resource, and getIntByTypeName turns the same mask into a small integer id. Both go through
 * getTypeMask, so their switches must list matching masks.
 */
package com.solvaza.clarizen.helpers;

import com.solvaza.clarizen.APP;
import com.solvaza.clarizen.R;

public abstract class AdapterHelper
{

    /**
     * Flag bits ORed together in getTypeMask. Each is a distinct power of two, so a mask can hold
     * any mix of them.
     */
    private static final int ICON_ADAPTER = 1;
    private static final int BOTTOM_PRIMARY_ADAPTER = 2;
    private static final int DETAIL_ADAPTER = 4;
    private static final int BOTTOM_DETAIL_ADAPTER = 16;

    public static final int typesCount = 13;



    public static Integer getAdapterTypeForType(String currentType,boolean hasDetail,boolean enalbeIconField){
        return getAdapterTypeForMask(getTypeMask(currentType,hasDetail,enalbeIconField));
    }

    /**
     * Maps each known mask to an id from 1 to 12 and anything else to 0; note that masks 3 and 4
     * give 5 and 4. Example: an Expense with detail and the icon field enabled has mask 2|1|4 = 7,
     * which gives 9 here and cell_icon_detail_path in getAdapterTypeForMask.
     */
    public static int getIntByTypeName(String currentType,boolean hasDetail,boolean enalbeIconField){
        int type = getTypeMask(currentType, hasDetail, enalbeIconField);
        switch (type){
            case 0:
                return 1;
            case 1:
                return 2;
            case 2:
                return 3;
            case 3:
                return 5;
            case 4:
                return 4;
            case 5:
                return 6;
            case 6:
                return 7;
            case 7:
                return 9;
            default:{
                switch (type){
                    case 21:
                        return 10;
                    case 20:
                        return 8;
                    case 22:
                        return 11;
                    case 23:
                        return 12;
                    default:
                        return 0;
                }
            }
        }
    }

    /**
     * Sets the bottom flag for Expense, User and ExpenseSheet, and for any type whose metadata
     * super class is Case or WorkItem. Sets the icon flag for Case, Document, types whose metadata
     * allows a custom image, or when the caller enables the icon field. Sets the detail flag when
     * hasDetail is true.
     */
    private static int getTypeMask(String currentType,boolean hasDetail,boolean enalbeIconField){
        int typeMask = 0;
        String superClass = APP.metadata().getSuperClassForType(currentType);
        if (currentType.equals("Expense") || currentType.equals("User") || currentType.equals("ExpenseSheet") || superClass.equals("Case") || superClass.equals("WorkItem")){
           typeMask = BOTTOM_PRIMARY_ADAPTER;
        }
        if (enalbeIconField || currentType.equals("Case") || currentType.equals("Document") || APP.metadata().typeSupportsCustomImage(currentType))
            typeMask |= ICON_ADAPTER;
        if (hasDetail)
            typeMask |= DETAIL_ADAPTER;
        return typeMask;
    }

    /**
     * Masks with no layout return null, so callers of getAdapterTypeForType have to handle a null
     * result.
     */
    private static Integer getAdapterTypeForMask(int mask){
        switch (mask){
            case 0:
                return R.layout.cell_label;
            case 1:
                return R.layout.cell_icon;
            case 2:
                return R.layout.cell_path;
            case 3:
                return R.layout.cell_icon_path;
            case 4:
                return R.layout.cell_detail;
            case 5:
                return R.layout.cell_icon_detail ;
            case 6:
                return R.layout.cell_detail_path;
            case 7:
                return R.layout.cell_icon_detail_path;
            default:
                switch (mask) {
                    case 20:
                        return R.layout.cell_detail_bottom;
                    case 21:
                        return R.layout.cell_icon_detail_bottom;
                    case 22:
                        return R.layout.cell_path_detail_bottom;
                    case 23:
                        return R.layout.cell_icon_path_detail_bottom;
                    default:
                        return null;
                }
        }
    }

}
