/*
 * Maps entity type names and icon colors to Android drawable resource ids, and picks the
 * status-based background drawable and border color for one field of an entity. The constructor
 * fills three static lookup tables, and every static method reads them, so an instance must be
 * constructed before any static lookup runs. Icon lookups build a string key from a type and a
 * suffix and return -1 when the key is missing. The field helpers first ask colorFieldForType
 * which field drives the coloring for an entity type, then index a per-field table by the text of
 * the field's pickup value.
 */
package com.solvaza.clarizen;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import com.solvaza.clarizen.data.view.definitions.NavigationPanelItem;
import com.solvaza.clarizen.valueTypes.PickupValue;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * All state is static, so every instance shares the same tables, and each new instance rebuilds
 * them from scratch.
 */
public class SystemPreferences {

    /**
     * Accepted by iconForTypeColorAndSize, but it takes no part in choosing the drawable.
     */
    public enum SystemIconSize {
        SystemIconSizeDefault,
        SystemIconSize96
    }

    /**
     * Shared by all instances and never touched by the constructor, so it stays null until
     * setNavigationItems is called and survives later constructions.
     */
    private static List<NavigationPanelItem> navigationItems;
    /**
     * Flat icon table keyed by strings such as "Topic-SystemIconColorWhite",
     * "Portfolio-/TrackStatus/On Track", "/TrackStatus/At Risk" or "CustomActions". Values are
     * drawable resource ids.
     */
    private static Map<String, Integer> values;
    /**
     * Keyed by field name, then by the text of the field's value, giving drawable resource ids.
     * Only "TrackStatus" is filled.
     */
    private static Map<String, Map<String, Integer>> backgroundDrawableFieldColor;
    /**
     * Same shape as backgroundDrawableFieldColor, but the inner values are color resource ids
     * (R.color), not drawable ids or packed ARGB values.
     */
    private static Map<String, Map<String, Integer>> fieldBorderColor;

    /**
     * The constant name becomes part of a lookup key, because string concatenation calls the
     * enum's default toString. Only White, Black and Blue have entries in values, so Green, Gold,
     * Brown and MorePanel make every icon lookup return -1.
     */
    public enum SystemIconColor {
        SystemIconColorWhite,
        SystemIconColorBlack,
        SystemIconColorBlue,
        SystemIconColorGreen,
        SystemIconColorGold,
        SystemIconColorBrown,
        SystemIconColorMorePanel
    }

    /**
     * Replaces the three static maps with fresh instances, so a lookup on another thread that runs
     * during construction may see partly filled tables. All puts use distinct keys, so no entry
     * overwrites another.
     */
    public SystemPreferences() {

        values = new HashMap<>();
        backgroundDrawableFieldColor = new HashMap<>();
        fieldBorderColor = new HashMap<>();

        // Key layout is type, a dash, then the color constant name, for example "Topic-" +
        // SystemIconColorWhite gives "Topic-SystemIconColorWhite". iconForTypeColorAndSize
        // rebuilds exactly this string. Some types have no Blue entry (Email, CustomItem,
        // ActionItem, Decision, RecurringTask, ShortcutLink, FloatingTask), so asking for Blue
        // returns -1.
        values.put("Topic-" + SystemPreferences.SystemIconColor.SystemIconColorWhite, R.drawable.ic_topic_white);
        values.put("Topic-" + SystemPreferences.SystemIconColor.SystemIconColorBlack, R.drawable.ic_topic);
        values.put("Topic-" + SystemPreferences.SystemIconColor.SystemIconColorBlue, R.drawable.ic_topic_108dc7);
        values.put("Note-" + SystemPreferences.SystemIconColor.SystemIconColorWhite, R.drawable.ic_note_white);
        values.put("Note-" + SystemPreferences.SystemIconColor.SystemIconColorBlack, R.drawable.ic_note);
        values.put("Note-" + SystemPreferences.SystemIconColor.SystemIconColorBlue, R.drawable.ic_note_108dc7);
        values.put("ExpenseSheet-" + SystemPreferences.SystemIconColor.SystemIconColorWhite, R.drawable.ic_expense_sheet_white);
        values.put("ExpenseSheet-" + SystemPreferences.SystemIconColor.SystemIconColorBlack, R.drawable.ic_expense_sheet);
        values.put("ExpenseSheet-" + SystemPreferences.SystemIconColor.SystemIconColorBlue, R.drawable.ic_expense_sheet_108dc7);
        values.put("Expense-" + SystemPreferences.SystemIconColor.SystemIconColorWhite, R.drawable.ic_expense_white);
        values.put("Expense-" + SystemPreferences.SystemIconColor.SystemIconColorBlack, R.drawable.ic_expense);
        values.put("Expense-" + SystemPreferences.SystemIconColor.SystemIconColorBlue, R.drawable.ic_expense_108dc7);
        values.put("Customer-" + SystemPreferences.SystemIconColor.SystemIconColorBlack, R.drawable.ic_customer);
        values.put("Customer-" + SystemPreferences.SystemIconColor.SystemIconColorWhite, R.drawable.ic_customer_white);
        values.put("Customer-" + SystemPreferences.SystemIconColor.SystemIconColorBlue, R.drawable.ic_customer_108dc7);
        values.put("ContactPerson-" + SystemPreferences.SystemIconColor.SystemIconColorBlack, R.drawable.ic_contact);
        values.put("ContactPerson-" + SystemPreferences.SystemIconColor.SystemIconColorWhite, R.drawable.ic_contact_white);
        values.put("ContactPerson-" + SystemPreferences.SystemIconColor.SystemIconColorBlue, R.drawable.ic_contact_main);
        values.put("Timesheet-" + SystemPreferences.SystemIconColor.SystemIconColorWhite, R.drawable.ic_time_white);
        values.put("Timesheet-" + SystemPreferences.SystemIconColor.SystemIconColorBlack, R.drawable.ic_time);
        values.put("Timesheet-" + SystemPreferences.SystemIconColor.SystemIconColorBlue, R.drawable.ic_time_108dc7);
        values.put("Report-" + SystemPreferences.SystemIconColor.SystemIconColorWhite, R.drawable.ic_report_white);
        values.put("Report-" + SystemPreferences.SystemIconColor.SystemIconColorBlack, R.drawable.ic_report);
        values.put("Report-" + SystemPreferences.SystemIconColor.SystemIconColorBlue, R.drawable.ic_report_108dc7);
        // FolderForReport and Dashboard share the same three drawables. Several other types share
        // one drawable set as well: Task and GenericTask, and the Group-style entries.
        values.put("FolderForReport-" + SystemPreferences.SystemIconColor.SystemIconColorWhite, R.drawable.ic_dash_white);
        values.put("FolderForReport-" + SystemPreferences.SystemIconColor.SystemIconColorBlack, R.drawable.ic_dash);
        values.put("FolderForReport-" + SystemPreferences.SystemIconColor.SystemIconColorBlue, R.drawable.ic_dash_108dc7);
        values.put("Dashboard-" + SystemPreferences.SystemIconColor.SystemIconColorWhite, R.drawable.ic_dash_white);
        values.put("Dashboard-" + SystemPreferences.SystemIconColor.SystemIconColorBlack, R.drawable.ic_dash);
        values.put("Dashboard-" + SystemPreferences.SystemIconColor.SystemIconColorBlue, R.drawable.ic_dash_108dc7);
        values.put("Email-" + SystemPreferences.SystemIconColor.SystemIconColorBlack, R.drawable.ic_mail);
        values.put("Email-" + SystemPreferences.SystemIconColor.SystemIconColorWhite, R.drawable.ic_mail_white);
        values.put("Case-" + SystemPreferences.SystemIconColor.SystemIconColorWhite, R.drawable.ic_case_white);
        values.put("Case-" + SystemPreferences.SystemIconColor.SystemIconColorBlack, R.drawable.ic_case);
        values.put("Case-" + SystemPreferences.SystemIconColor.SystemIconColorBlue, R.drawable.ic_case_108dc7);
        values.put("Issue-" + SystemPreferences.SystemIconColor.SystemIconColorWhite, R.drawable.ic_issue_white);
        values.put("Issue-" + SystemPreferences.SystemIconColor.SystemIconColorBlack, R.drawable.ic_issue);
        values.put("Issue-" + SystemPreferences.SystemIconColor.SystemIconColorBlue, R.drawable.ic_issue_108dc7);
        values.put("Bug-" + SystemPreferences.SystemIconColor.SystemIconColorWhite, R.drawable.ic_bug_white);
        values.put("Bug-" + SystemPreferences.SystemIconColor.SystemIconColorBlack, R.drawable.ic_bug);
        values.put("Bug-" + SystemPreferences.SystemIconColor.SystemIconColorBlue, R.drawable.ic_bug_108dc7);
        values.put("Risk-" + SystemPreferences.SystemIconColor.SystemIconColorWhite, R.drawable.ic_risk_white);
        values.put("Risk-" + SystemPreferences.SystemIconColor.SystemIconColorBlack, R.drawable.ic_risk);
        values.put("Risk-" + SystemPreferences.SystemIconColor.SystemIconColorBlue, R.drawable.ic_risk_108dc7);
        values.put("EnhancementRequest-" + SystemPreferences.SystemIconColor.SystemIconColorWhite, R.drawable.ic_request_white);
        values.put("EnhancementRequest-" + SystemPreferences.SystemIconColor.SystemIconColorBlack, R.drawable.ic_request);
        values.put("EnhancementRequest-" + SystemPreferences.SystemIconColor.SystemIconColorBlue, R.drawable.ic_request_108dc7);
        values.put("CustomItem-" + SystemPreferences.SystemIconColor.SystemIconColorWhite, R.drawable.ic_public_white);
        values.put("CustomItem-" + SystemPreferences.SystemIconColor.SystemIconColorBlack, R.drawable.ic_public);
        values.put("WorkItem-" + SystemPreferences.SystemIconColor.SystemIconColorWhite, R.drawable.ic_workitem_white);
        values.put("WorkItem-" + SystemPreferences.SystemIconColor.SystemIconColorBlack, R.drawable.ic_workitem);
        values.put("WorkItem-" + SystemPreferences.SystemIconColor.SystemIconColorBlue, R.drawable.ic_workitem_108dc7);
        values.put("GenericTask-" + SystemPreferences.SystemIconColor.SystemIconColorWhite, R.drawable.ic_task_white);
        values.put("GenericTask-" + SystemPreferences.SystemIconColor.SystemIconColorBlack, R.drawable.ic_task);
        values.put("GenericTask-" + SystemPreferences.SystemIconColor.SystemIconColorBlue, R.drawable.ic_task_108dc7);
        values.put("ActionItem-" + SystemPreferences.SystemIconColor.SystemIconColorWhite, R.drawable.ic_actionitem_white);
        values.put("ActionItem-" + SystemPreferences.SystemIconColor.SystemIconColorBlack, R.drawable.ic_actionitem_black);
        values.put("Decision-" + SystemPreferences.SystemIconColor.SystemIconColorWhite, R.drawable.ic_decision_white);
        values.put("Decision-" + SystemPreferences.SystemIconColor.SystemIconColorBlack, R.drawable.ic_decision_black);
        values.put("Portfolio-" + SystemPreferences.SystemIconColor.SystemIconColorWhite, R.drawable.ic_portfolio_white);
        values.put("Portfolio-" + SystemPreferences.SystemIconColor.SystemIconColorBlack, R.drawable.ic_portfolio_black);
        values.put("Portfolio-" + SystemPreferences.SystemIconColor.SystemIconColorBlue, R.drawable.ic_portfolio_blue);
        // Status keys for a type join the type and a full status path with a dash, for example
        // "Portfolio-/TrackStatus/At Risk", which is what iconForTypeWithValue builds. For each
        // type, all four statuses give that type's white icon.
        values.put("Portfolio" + "-/TrackStatus/Not Active", R.drawable.ic_portfolio_white);
        values.put("Portfolio" + "-/TrackStatus/At Risk", R.drawable.ic_portfolio_white);
        values.put("Portfolio" + "-/TrackStatus/Off Track", R.drawable.ic_portfolio_white);
        values.put("Portfolio" + "-/TrackStatus/On Track", R.drawable.ic_portfolio_white);

        values.put("RateCard-" + SystemPreferences.SystemIconColor.SystemIconColorWhite, R.drawable.ic_ratecard_white);
        values.put("RateCard-" + SystemPreferences.SystemIconColor.SystemIconColorBlack, R.drawable.ic_ratecard_black);
        values.put("RateCard-" + SystemPreferences.SystemIconColor.SystemIconColorBlue, R.drawable.ic_ratecard_blue);
        values.put("RateCard" + "-/TrackStatus/Not Active", R.drawable.ic_ratecard_white);
        values.put("RateCard" + "-/TrackStatus/At Risk", R.drawable.ic_ratecard_white);
        values.put("RateCard" + "-/TrackStatus/Off Track", R.drawable.ic_ratecard_white);
        values.put("RateCard" + "-/TrackStatus/On Track", R.drawable.ic_ratecard_white);

        values.put("Program-" + SystemPreferences.SystemIconColor.SystemIconColorWhite, R.drawable.ic_program_white);
        values.put("Program-" + SystemPreferences.SystemIconColor.SystemIconColorBlack, R.drawable.ic_program_black);
        values.put("Program-" + SystemPreferences.SystemIconColor.SystemIconColorBlue, R.drawable.ic_program_blue);
        values.put("Program" + "-/TrackStatus/Not Active", R.drawable.ic_program_white);
        values.put("Program" + "-/TrackStatus/At Risk", R.drawable.ic_program_white);
        values.put("Program" + "-/TrackStatus/Off Track", R.drawable.ic_program_white);
        values.put("Program" + "-/TrackStatus/On Track", R.drawable.ic_program_white);

        values.put("Project-" + SystemPreferences.SystemIconColor.SystemIconColorWhite, R.drawable.ic_project_white);
        values.put("Project-" + SystemPreferences.SystemIconColor.SystemIconColorBlack, R.drawable.ic_project);
        values.put("Project-" + SystemPreferences.SystemIconColor.SystemIconColorBlue, R.drawable.ic_project_108dc7);
        values.put("Project" + "-/TrackStatus/Not Active", R.drawable.ic_project_white);
        values.put("Project" + "-/TrackStatus/At Risk", R.drawable.ic_project_white);
        values.put("Project" + "-/TrackStatus/Off Track", R.drawable.ic_project_white);
        values.put("Project" + "-/TrackStatus/On Track", R.drawable.ic_project_white);

        values.put("Task-" + SystemPreferences.SystemIconColor.SystemIconColorWhite, R.drawable.ic_task_white);
        values.put("Task-" + SystemPreferences.SystemIconColor.SystemIconColorBlack, R.drawable.ic_task);
        values.put("Task-" + SystemPreferences.SystemIconColor.SystemIconColorBlue, R.drawable.ic_task_108dc7);
        values.put("Task" + "-/TrackStatus/Not Active", R.drawable.ic_task_white);
        values.put("Task" + "-/TrackStatus/At Risk", R.drawable.ic_task_white);
        values.put("Task" + "-/TrackStatus/Off Track", R.drawable.ic_task_white);
        values.put("Task" + "-/TrackStatus/On Track", R.drawable.ic_task_white);

        values.put("Milestone-" + SystemPreferences.SystemIconColor.SystemIconColorWhite, R.drawable.ic_milestone_white);
        values.put("Milestone-" + SystemPreferences.SystemIconColor.SystemIconColorBlack, R.drawable.ic_milestone);
        values.put("Milestone-" + SystemPreferences.SystemIconColor.SystemIconColorBlue, R.drawable.ic_milestone_108dc7);
        values.put("Milestone" + "-/TrackStatus/Not Active", R.drawable.ic_milestone_white);
        values.put("Milestone" + "-/TrackStatus/At Risk", R.drawable.ic_milestone_white);
        values.put("Milestone" + "-/TrackStatus/Off Track", R.drawable.ic_milestone_white);
        values.put("Milestone" + "-/TrackStatus/On Track", R.drawable.ic_milestone_white);

        values.put("RecurringTask-" + SystemPreferences.SystemIconColor.SystemIconColorWhite, R.drawable.ic_task_recur_white);
        values.put("RecurringTask-" + SystemPreferences.SystemIconColor.SystemIconColorBlack, R.drawable.ic_task_recur);
        values.put("RecurringTask" + "-/TrackStatus/Not Active", R.drawable.ic_task_recur_white);
        values.put("RecurringTask" + "-/TrackStatus/At Risk", R.drawable.ic_task_recur_white);
        values.put("RecurringTask" + "-/TrackStatus/Off Track", R.drawable.ic_task_recur_white);
        values.put("RecurringTask" + "-/TrackStatus/On Track", R.drawable.ic_task_recur_white);

        // OccuranceTask has only status keys and no color keys, so iconForTypeColorAndSize returns
        // -1 for it with any color.
        values.put("OccuranceTask" + "-/TrackStatus/Not Active", R.drawable.ic_task_occur_white);
        values.put("OccuranceTask" + "-/TrackStatus/At Risk", R.drawable.ic_task_occur_white);
        values.put("OccuranceTask" + "-/TrackStatus/Off Track", R.drawable.ic_task_occur_white);
        values.put("OccuranceTask" + "-/TrackStatus/On Track", R.drawable.ic_task_occur_white);

        values.put("ShortcutLink-" + SystemPreferences.SystemIconColor.SystemIconColorWhite, R.drawable.ic_create_shct_white);
        values.put("ShortcutLink-" + SystemPreferences.SystemIconColor.SystemIconColorBlack, R.drawable.ic_create_shct);
        values.put("FloatingTask-" + SystemPreferences.SystemIconColor.SystemIconColorWhite, R.drawable.ic_task_todo_white);
        values.put("FloatingTask-" + SystemPreferences.SystemIconColor.SystemIconColorBlack, R.drawable.ic_task_todo);
        values.put("FloatingTask" + "-/TrackStatus/Not Active", R.drawable.ic_task_todo_white);
        values.put("FloatingTask" + "-/TrackStatus/At Risk", R.drawable.ic_task_todo_white);
        values.put("FloatingTask" + "-/TrackStatus/Off Track", R.drawable.ic_task_todo_white);
        values.put("FloatingTask" + "-/TrackStatus/On Track", R.drawable.ic_task_todo_white);

        values.put("User-" + SystemPreferences.SystemIconColor.SystemIconColorWhite, R.drawable.ic_user_white);
        values.put("User-" + SystemPreferences.SystemIconColor.SystemIconColorBlack, R.drawable.ic_user);
        values.put("User-" + SystemPreferences.SystemIconColor.SystemIconColorBlue, R.drawable.ic_user_108dc7);
        values.put("ResourceEntity-" + SystemPreferences.SystemIconColor.SystemIconColorWhite, R.drawable.ic_group_white);
        values.put("ResourceEntity-" + SystemPreferences.SystemIconColor.SystemIconColorBlack, R.drawable.ic_group);
        values.put("ResourceEntity-" + SystemPreferences.SystemIconColor.SystemIconColorBlue, R.drawable.ic_group_108dc7);
        values.put("ResourceGroupEntity-" + SystemPreferences.SystemIconColor.SystemIconColorWhite, R.drawable.ic_group_white);
        values.put("ResourceGroupEntity-" + SystemPreferences.SystemIconColor.SystemIconColorBlack, R.drawable.ic_group);
        values.put("ResourceGroupEntity-" + SystemPreferences.SystemIconColor.SystemIconColorBlue, R.drawable.ic_group_108dc7);
        values.put("Group-" + SystemPreferences.SystemIconColor.SystemIconColorWhite, R.drawable.ic_group_white);
        values.put("Group-" + SystemPreferences.SystemIconColor.SystemIconColorBlack, R.drawable.ic_group);
        values.put("Group-" + SystemPreferences.SystemIconColor.SystemIconColorBlue, R.drawable.ic_group_108dc7);
        values.put("DiscussionGroup-" + SystemPreferences.SystemIconColor.SystemIconColorWhite, R.drawable.ic_groupdiscuss_white);
        values.put("DiscussionGroup-" + SystemPreferences.SystemIconColor.SystemIconColorBlack, R.drawable.ic_groupdiscuss);
        values.put("DiscussionGroup-" + SystemPreferences.SystemIconColor.SystemIconColorBlue, R.drawable.ic_groupdiscuss_108dc7);
        values.put("UserGroup-" + SystemPreferences.SystemIconColor.SystemIconColorWhite, R.drawable.ic_group_white);
        values.put("UserGroup-" + SystemPreferences.SystemIconColor.SystemIconColorBlack, R.drawable.ic_group);
        values.put("UserGroup-" + SystemPreferences.SystemIconColor.SystemIconColorBlue, R.drawable.ic_group_108dc7);
        values.put("Skill-" + SystemPreferences.SystemIconColor.SystemIconColorWhite, R.drawable.ic_skill_white);
        values.put("Skill-" + SystemPreferences.SystemIconColor.SystemIconColorBlack, R.drawable.ic_skill);
        values.put("Skill-" + SystemPreferences.SystemIconColor.SystemIconColorBlue, R.drawable.ic_skill_108dc7);
        values.put("JobTitle-" + SystemPreferences.SystemIconColor.SystemIconColorWhite, R.drawable.ic_job_white);
        values.put("JobTitle-" + SystemPreferences.SystemIconColor.SystemIconColorBlack, R.drawable.ic_job);
        values.put("JobTitle-" + SystemPreferences.SystemIconColor.SystemIconColorBlue, R.drawable.ic_job_108dc7);
        values.put("Profile-" + SystemPreferences.SystemIconColor.SystemIconColorWhite, R.drawable.ic_profile_white);
        values.put("Profile-" + SystemPreferences.SystemIconColor.SystemIconColorBlack, R.drawable.ic_profile);
        values.put("Profile-" + SystemPreferences.SystemIconColor.SystemIconColorBlue, R.drawable.ic_profile_108dc7);
        values.put("DiscussionPost-" + SystemPreferences.SystemIconColor.SystemIconColorWhite, R.drawable.ic_social_white);
        values.put("DiscussionPost-" + SystemPreferences.SystemIconColor.SystemIconColorBlack, R.drawable.ic_social);
        values.put("DiscussionPost-" + SystemPreferences.SystemIconColor.SystemIconColorBlue, R.drawable.ic_social_108dc7);
        values.put("DiscussionReply-" + SystemPreferences.SystemIconColor.SystemIconColorWhite, R.drawable.ic_social_white);
        values.put("DiscussionReply-" + SystemPreferences.SystemIconColor.SystemIconColorBlack, R.drawable.ic_social);
        values.put("DiscussionReply-" + SystemPreferences.SystemIconColor.SystemIconColorBlue, R.drawable.ic_social_108dc7);
        values.put("Document-" + SystemPreferences.SystemIconColor.SystemIconColorWhite, R.drawable.ic_file_white);
        values.put("Document-" + SystemPreferences.SystemIconColor.SystemIconColorBlack, R.drawable.ic_file);
        values.put("Document-" + SystemPreferences.SystemIconColor.SystemIconColorBlue, R.drawable.ic_file_color);
        // File-type entries use a path-like type, so callers pass a type such as "/FileType/PDF"
        // and the key becomes "/FileType/PDF-SystemIconColorBlack".
        values.put("/FileType/Document-" + SystemPreferences.SystemIconColor.SystemIconColorWhite, R.drawable.ic_file_white);
        values.put("/FileType/Document-" + SystemPreferences.SystemIconColor.SystemIconColorBlack, R.drawable.ic_file);
        values.put("/FileType/Document-" + SystemPreferences.SystemIconColor.SystemIconColorBlue, R.drawable.ic_file_color);
        // Colored file icons map all three colors to the same drawable, so the requested color
        // makes no difference for these types.
        values.put("/FileType/Word-" + SystemPreferences.SystemIconColor.SystemIconColorBlack, R.drawable.ic_file_doc_color);
        values.put("/FileType/Word-" + SystemPreferences.SystemIconColor.SystemIconColorWhite, R.drawable.ic_file_doc_color);
        values.put("/FileType/Word-" + SystemPreferences.SystemIconColor.SystemIconColorBlue, R.drawable.ic_file_doc_color);
        values.put("/FileType/Presentation-" + SystemPreferences.SystemIconColor.SystemIconColorBlack, R.drawable.ic_file_ppt_color);
        values.put("/FileType/Presentation-" + SystemPreferences.SystemIconColor.SystemIconColorWhite, R.drawable.ic_file_ppt_color);
        values.put("/FileType/Presentation-" + SystemPreferences.SystemIconColor.SystemIconColorBlue, R.drawable.ic_file_ppt_color);
        values.put("/FileType/Spreadsheet-" + SystemPreferences.SystemIconColor.SystemIconColorBlack, R.drawable.ic_file_xls_color);
        values.put("/FileType/Spreadsheet-" + SystemPreferences.SystemIconColor.SystemIconColorWhite, R.drawable.ic_file_xls_color);
        values.put("/FileType/Spreadsheet-" + SystemPreferences.SystemIconColor.SystemIconColorBlue, R.drawable.ic_file_xls_color);
        values.put("/FileType/Image-" + SystemPreferences.SystemIconColor.SystemIconColorBlack, R.drawable.ic_file_image_color);
        values.put("/FileType/Image-" + SystemPreferences.SystemIconColor.SystemIconColorWhite, R.drawable.ic_file_image_color);
        values.put("/FileType/Image-" + SystemPreferences.SystemIconColor.SystemIconColorBlue, R.drawable.ic_file_image_color);
        values.put("/FileType/PDF-" + SystemPreferences.SystemIconColor.SystemIconColorBlack, R.drawable.ic_file_pdf_color);
        values.put("/FileType/PDF-" + SystemPreferences.SystemIconColor.SystemIconColorWhite, R.drawable.ic_file_pdf_color);
        values.put("/FileType/PDF-" + SystemPreferences.SystemIconColor.SystemIconColorBlue, R.drawable.ic_file_pdf_color);
        values.put("/FileType/Calendar-" + SystemPreferences.SystemIconColor.SystemIconColorBlack, R.drawable.ic_file_ics_color);
        values.put("/FileType/Calendar-" + SystemPreferences.SystemIconColor.SystemIconColorWhite, R.drawable.ic_file_ics_color);
        values.put("/FileType/Calendar-" + SystemPreferences.SystemIconColor.SystemIconColorBlue, R.drawable.ic_file_ics_color);
        values.put("/FileType/Link-" + SystemPreferences.SystemIconColor.SystemIconColorBlack, R.drawable.ic_file_web_color);
        values.put("/FileType/Link-" + SystemPreferences.SystemIconColor.SystemIconColorWhite, R.drawable.ic_file_web_color);
        values.put("/FileType/Link-" + SystemPreferences.SystemIconColor.SystemIconColorBlue, R.drawable.ic_file_web_color);
        values.put("/FileType/Text-" + SystemPreferences.SystemIconColor.SystemIconColorBlack, R.drawable.ic_file);
        values.put("/FileType/Text-" + SystemPreferences.SystemIconColor.SystemIconColorWhite, R.drawable.ic_file_white);
        values.put("/FileType/Text-" + SystemPreferences.SystemIconColor.SystemIconColorBlue, R.drawable.ic_file_color);
        values.put("/FileType/RoadmapWidget-" + SystemPreferences.SystemIconColor.SystemIconColorBlack, R.drawable.ic_roadmap);
        values.put("/FileType/RoadmapWidget-" + SystemPreferences.SystemIconColor.SystemIconColorWhite, R.drawable.ic_roadmap_white);
        values.put("/FileType/RoadmapWidget-" + SystemPreferences.SystemIconColor.SystemIconColorBlue, R.drawable.ic_roadmap);
        values.put("/FileType/GanttWidget-" + SystemPreferences.SystemIconColor.SystemIconColorBlack, R.drawable.ic_gantt);
        values.put("/FileType/GanttWidget-" + SystemPreferences.SystemIconColor.SystemIconColorWhite, R.drawable.ic_gantt_white);
        values.put("/FileType/GanttWidget-" + SystemPreferences.SystemIconColor.SystemIconColorBlue, R.drawable.ic_gantt);
        // Shortcut has no Blue entry, so Blue returns -1 here.
        values.put("/FileType/Shortcut-" + SystemPreferences.SystemIconColor.SystemIconColorBlack, R.drawable.ic_task_shct);
        values.put("/FileType/Shortcut-" + SystemPreferences.SystemIconColor.SystemIconColorWhite, R.drawable.ic_task_shct_white);

        values.put("Social-" + SystemPreferences.SystemIconColor.SystemIconColorBlack, R.drawable.ic_social);
        values.put("Social-" + SystemPreferences.SystemIconColor.SystemIconColorWhite, R.drawable.ic_social_white);
        values.put("Social-" + SystemPreferences.SystemIconColor.SystemIconColorBlue, R.drawable.ic_social_108dc7);
        values.put("Home-" + SystemPreferences.SystemIconColor.SystemIconColorBlack, R.drawable.ic_home);
        values.put("Home-" + SystemPreferences.SystemIconColor.SystemIconColorWhite, R.drawable.ic_home_white);
        values.put("Home-" + SystemPreferences.SystemIconColor.SystemIconColorBlue, R.drawable.ic_home_108dc7);

        values.put("NonLaborResource-" + SystemPreferences.SystemIconColor.SystemIconColorWhite, R.drawable.ic_nlr_white);
        values.put("NonLaborResource-" + SystemPreferences.SystemIconColor.SystemIconColorBlack, R.drawable.ic_nlr);
        values.put("NonLaborResource-" + SystemPreferences.SystemIconColor.SystemIconColorBlue, R.drawable.ic_nlr_108dc7);

        // This key has no dash suffix, so iconForTypeColorAndSize and iconForTypeWithValue can
        // never build it. Only a direct iconForConstant("CustomActions") reaches it.
        values.put("CustomActions", R.drawable.ic_custom_generic_infin_108dc7);

        // Bare status paths map to rounded background drawables for direct lookups through
        // iconForConstant. These TrackStatus entries repeat the ones in
        // backgroundDrawableFieldColor, so a change to one should be made in both places.
        values.put("/TrackStatus/At Risk", R.drawable.round_yellow_background);
        values.put("/TrackStatus/Off Track", R.drawable.round_red_background);
        values.put("/TrackStatus/On Track", R.drawable.round_green_background);
        values.put("/TrackStatus/Not Active", R.drawable.round_gray_background);
        values.put("/State/Draft", R.drawable.round_draft_backgroud);
        values.put("/State/Submitted", R.drawable.round_blue_background);
        values.put("/State/Un Submitted", R.drawable.round_yellow_background);
        values.put("/State/Approved", R.drawable.round_green_background);
        values.put("/State/Deferred", R.drawable.round_yellow_background);
        values.put("/State/Rejected", R.drawable.round_red_background);

        // The inner keys are the full status paths, not the short names.
        // backgroundDrawableColorForField matches them against value.toString(), so a value must
        // render as "/TrackStatus/At Risk" and not "At Risk".
        HashMap<String, Integer> trackStatuses = new HashMap<>();
        trackStatuses.put("/TrackStatus/At Risk", R.drawable.round_yellow_background);
        trackStatuses.put("/TrackStatus/On Track", R.drawable.round_green_background);
        trackStatuses.put("/TrackStatus/Off Track", R.drawable.round_red_background);
        trackStatuses.put("/TrackStatus/Not Active", R.drawable.round_gray_background);
        backgroundDrawableFieldColor.put("TrackStatus", trackStatuses);
        // Reassigns the variable to a fresh map rather than clearing it, because the first map is
        // already stored in backgroundDrawableFieldColor and clearing it would empty that entry.
        trackStatuses = new HashMap<>();
        trackStatuses.put("/TrackStatus/At Risk", R.color.c_object_yellow);
        trackStatuses.put("/TrackStatus/On Track", R.color.c_object_green);
        trackStatuses.put("/TrackStatus/Off Track", R.color.c_object_red);
        trackStatuses.put("/TrackStatus/Not Active", R.color.c_object_gray);
        fieldBorderColor.put("TrackStatus", trackStatuses);
    }

    /**
     * Writes a static field through an instance method, so the list is shared by every instance.
     * The reference is stored as given, so later changes the caller makes to the list are visible
     * through getNavigationItems.
     */
    public void setNavigationItems(List<NavigationPanelItem> navigationItems) {
        SystemPreferences.navigationItems = navigationItems;
    }

    /**
     * Returns null until setNavigationItems has been called. The stored list itself is returned,
     * so callers can change it.
     */
    public List<NavigationPanelItem> getNavigationItems() {
        return navigationItems;
    }

    /**
     * Direct lookup in the flat icon table. It returns -1 when the key is absent, and callers must
     * test for -1 before using the result as a resource id. A null key is accepted by HashMap and
     * simply gives -1. If no instance has been constructed yet, values is null and the call throws
     * NullPointerException.
     */
    public static int iconForConstant(String key) {
        int result = -1;
        // containsKey comes before get so that the Integer is never unboxed when it is missing.
        // Unboxing a null from get would throw.
        if (values.containsKey(key)) {
            result = values.get(key);
        }
        return result;
    }

    /**
     * Builds "type-ColorName", for example ("Task", SystemIconColorBlue) gives
     * "Task-SystemIconColorBlue", which maps to ic_task_108dc7. The size argument is not used, so
     * both sizes return the same id.
     */
    public static int iconForTypeColorAndSize(String type, SystemIconColor color, SystemIconSize size) {
        return iconForConstant(type + "-" + color);
    }

    /**
     * Joins type and value with a dash, for example ("Project", "/TrackStatus/Off Track") gives
     * "Project-/TrackStatus/Off Track", which maps to ic_project_white. A value with no matching
     * key gives -1.
     */
    public static int iconForTypeWithValue(String type, String value) {
        return iconForConstant(type + "-" + value);
    }

    /**
     * Returns a real drawable in every path that completes: either the status-specific background
     * or round_blue_background as the fallback. The status background is used only when the field
     * passed in is the coloring field for the entity type and the value's text is one of the known
     * status paths.
     */
    public static Drawable backgroundDrawableColorForField(String field, String entityName, PickupValue value, Resources resources) {
        // Decides which field carries the color for this entity type: "State" for ExpenseSheet and
        // Timesheet, "TrackStatus" for work items, otherwise null.
        String activeField = colorFieldForType(entityName);
        // Calling equals on field means a null field throws, while a null activeField just fails
        // the match. For ExpenseSheet or Timesheet the active field is "State", which has no table
        // entry, so those entities always get the blue fallback.
        if (field.equals(activeField) && backgroundDrawableFieldColor.containsKey(field)) {
            Map<String, Integer> valuesRow = backgroundDrawableFieldColor.get(field);
            // The value is only dereferenced after the field matches, so a null value is tolerated
            // for non-coloring fields but throws for the coloring field.
            String valueName = value.toString();

            if (valuesRow != null && valuesRow.containsKey(valueName)) {
                Integer drawableInt = valuesRow.get(valueName);
                // A null theme loads the drawable without theme attributes applied.
                return resources.getDrawable(drawableInt, null);
            }
        }

        // Fallback for a non-coloring field, an entity type with no coloring field, or a status
        // text not found in the table.
        return resources.getDrawable(R.drawable.round_blue_background, null);
    }

    /**
     * Same matching rules as backgroundDrawableColorForField, but it returns a color resource id
     * from fieldBorderColor, or null when nothing matches. Callers must check for null and resolve
     * the id through Resources before using it as a color. For example, entity "Task" (whose
     * superclass is WorkItem), field "TrackStatus" and a value rendering as "/TrackStatus/Off
     * Track" give R.color.c_object_red.
     */
    public static Integer colorForField(String field, String entityName, PickupValue value, Resources resources) {
        String activeField = colorFieldForType(entityName);
        // As with backgrounds, only "TrackStatus" has a border table, so "State" fields fall
        // through to null.
        if (field.equals(activeField) && fieldBorderColor.containsKey(field)) {
            Map<String, Integer> valuesRow = fieldBorderColor.get(field);
            String valueName = value.toString();

            if (valuesRow != null && valuesRow.containsKey(valueName)) {
                return valuesRow.get(valueName);
            }
        }
        // Null rather than a default color, so the caller decides how an unmatched field is drawn.
        return null;
    }

    /**
     * Maps an entity type name to the name of the field whose value decides its coloring, or null
     * when the type has none.
     */
    private static String colorFieldForType(String type) {
        // Checked before the metadata call, so these two types never consult the metadata, and
        // their "State" result wins even if they inherit from WorkItem.
        if (type.equals("ExpenseSheet") || type.equals("Timesheet")) {
            return "State";
        } else if (APP.metadata().getSuperClassForType(type).equals("WorkItem")) {
            return "TrackStatus";
        } else return null;
    }
}
