/*
 * Picks a list cell adapter for a view definition and a presentation handler for a header.
 * getAdapterForDefinition turns the definition's four optional fields into a bit mask, one bit per
 * field that is not null, and adapterForMask maps that mask to the adapter whose layout has
 * exactly those parts. handlerInstanceFromHeader checks the relation flag, then the dummy flag,
 * then looks a handler up by field and class API names.
 */
package com.solvaza.clarizen.adapters.list;

import com.solvaza.clarizen.data.metadata.enums.PresentationType;
import com.solvaza.clarizen.data.view.definitions.collections.ModuleViewDefinition;
import com.solvaza.clarizen.data.view.definitions.units.MobileHeader;
import com.solvaza.clarizen.presentationHandlers.DummyFieldHandler;
import com.solvaza.clarizen.presentationHandlers.PresentationHandler;
import com.solvaza.clarizen.presentationHandlers.PresentationHandlersFactory;

public class ListAdaptersFactory {
    /**
     * One bit per optional cell part; the values are distinct powers of two, so any set of parts
     * ORs into a unique number from 0 to 15.
     */
    static int CellPartsIcon =            0x01;
    static int CellPartsBottomPrimary =   0x02;
    static int CellPartsDetail =          0x04;
    static int CellPartsBottomDetail =    0x08;

    /**
     * Example: with iconField and detailField set and the other two null, the mask is 0x01 | 0x04
     * = 0x05, which adapterForMask returns as an IconDetailAdapter.
     */
    public static BaseListAdapter getAdapterForDefinition(ModuleViewDefinition definition){
        int adapterIndex = 0;
        if (definition.iconField != null){
            adapterIndex |= CellPartsIcon;
        }
        if (definition.bottomPrimaryField != null){
            adapterIndex |= CellPartsBottomPrimary;
        }
        if (definition.detailField != null){
            adapterIndex |= CellPartsDetail;
        }
        if (definition.bottomDetailField != null){
            adapterIndex |= CellPartsBottomDetail;
        }
        return adapterForMask(adapterIndex);
    }

    /**
     * The whole mask is compared by equality, so only the eleven listed combinations get a
     * dedicated adapter; any other mask, such as 0, 0x08 for a lone bottom detail or 0x09 for icon
     * plus bottom detail, falls through to LabelAdapter.
     */
    private static BaseListAdapter adapterForMask(int i){
        if (i == CellPartsIcon){
            return new IconAdapter();
        }
        else if (i == CellPartsBottomPrimary){
            return new PathAdapter();
        }
        else if (i == CellPartsDetail){
            return new DetailAdapter();
        }
        else if (i == (CellPartsBottomPrimary | CellPartsIcon)){
            return new IconPathAdapter();
        }
        else if (i == (CellPartsDetail | CellPartsIcon)){
            return new IconDetailAdapter();
        }
        else if (i == (CellPartsDetail | CellPartsBottomPrimary)){
            return new DetailPathAdapter();
        }
        else if (i == (CellPartsDetail | CellPartsBottomDetail)){
            return new DetailBottomAdapter();
        }
        else if (i == (CellPartsIcon | CellPartsDetail | CellPartsBottomPrimary)){
            return new IconDetailPathAdapter();
        }
        else if (i == (CellPartsIcon | CellPartsDetail | CellPartsBottomDetail)){
            return new IconDetailBottomAdapter();
        }
        else if (i == (CellPartsBottomPrimary | CellPartsDetail | CellPartsBottomDetail)){
            return new PathDetailBottom();
        }
        else if (i == (CellPartsIcon | (CellPartsBottomPrimary | CellPartsDetail | CellPartsBottomDetail))){
            return new IconPathDetailBottomAdapter();
        }
        return new LabelAdapter();
    }


    public static PresentationHandler handlerInstanceFromHeader(MobileHeader mobileHeader){
        // The relation flag is tested first, so a header that is both a relation and a dummy still
        // gets the list handler.
        if (mobileHeader._IsRelation){
            // all relations use the list handler
            return PresentationHandlersFactory.getHandlerByType(PresentationType.List);
        }

        if (mobileHeader.isDummy){
            return new DummyFieldHandler(mobileHeader.fieldApiName);
        }

        // Neither flag is set, so the handler is resolved from the field and class API names.
        return PresentationHandlersFactory.getHandlerForField(mobileHeader.fieldApiName, mobileHeader.classApiName);
    }
}
