/*
 * Base view for the cells shown beside a list row. Subclasses inflate their own layout and
 * override the fill hook to render one header field of an entity. Callers use
 * fillWithDataHeaderEmptyStringAndPosition, which stores the row position before the hook runs so
 * tap handlers can report it. It also keeps an identifier and display text for TimeEntryInterface.
 */
package com.solvaza.clarizen.entityRightSideView;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.solvaza.clarizen.GenericEntity;
import com.solvaza.clarizen.data.view.definitions.units.MobileHeader;
import com.solvaza.clarizen.interfaces.TimeEntryInterface;

public class EntityCellDetailView extends RelativeLayout implements TimeEntryInterface {
    /**
     * Subclasses call this on tap without a null check, so it must be set before any tap can
     * occur.
     */
    public EntityCellDetailViewListener listener;
    public CellDetailViewMode mode;
    protected String entityIdentifier;
    protected String entityDisplay;
    protected Context context;
    protected int itemPosition;
    public interface EntityCellDetailViewListener {
        public void entityCellDetailViewDidTapView(EntityCellDetailView view, int position);
    }

    public enum CellDetailViewMode
    {
        CellDetailViewModeTop,
        CellDetailViewModeCenter,
        CellDetailViewModeBottom,
        CellDetailViewModeStretchToContainer
    }

    public EntityCellDetailView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    /**
     * The position is stored first because subclass click handlers read itemPosition.
     */
    public void fillWithDataHeaderEmptyStringAndPosition(GenericEntity dataItem, MobileHeader header, String emptyString, int position, Object listConfig)
    {
        itemPosition = position;

        fillWithDataHeaderAndEmptyString(dataItem, header, emptyString, listConfig);
    }

    /**
     * Does nothing here and is meant to be overridden. listConfig is untyped; TimeEntryCellView
     * reads it as a relation name.
     */
    protected void fillWithDataHeaderAndEmptyString(GenericEntity dataItem, MobileHeader header, String emptyString, Object listConfig)
    {

    }

    @Override
    public void setEntityIdentifier(String id) {
        entityIdentifier = id;
    }

    @Override
    public void setEntityDisplay(String display) {
        entityDisplay = display;
    }

    @Override
    public String getEntityIdentifier() {
        return entityIdentifier;
    }

    @Override
    public String getEntityDisplay() {
        return entityDisplay;
    }

    public void setMode(CellDetailViewMode mode)
    {

    }

}
