/*
 * Timesheet response payload of raw entity maps, week and day totals and paging, where
 * convertEntities wraps each raw map in a GenericEntity.
 */
package com.solvaza.clarizen.data.query;

import com.solvaza.clarizen.GenericEntity;
import com.solvaza.clarizen.data.timeSheet.DayTotalData;
import com.solvaza.clarizen.data.timeSheet.WeekTotalData;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class GetTimesheetData {
    public List<Map<String, Object>> entities;
    public WeekTotalData weekTotal;
    public List<DayTotalData> daysTotal;
    public Paging paging;

    /**
     * Builds a new list in the same order as entities; entities must be non-null, since size() is
     * called on it unconditionally.
     */
    public List<GenericEntity> convertEntities() {
        List<GenericEntity> result = new ArrayList<>();
        int length = entities.size();
        for (int i = 0; i < length; i++) {
            GenericEntity entity = new GenericEntity(entities.get(i));
            result.add(entity);
        }

        return result;
    }
}
