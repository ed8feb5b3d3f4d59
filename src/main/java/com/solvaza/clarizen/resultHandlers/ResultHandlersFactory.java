/*
 * Names the server question ids that count as rescheduling questions and maps them to a handler.
 * getHandlerForQuestion returns a Rescheduling handler for any of the ten ids and null for
 * anything else. Of these ids, Rescheduling shows a choice list only for the subtree, conflict and
 * user-defined-children ones; the rest get its Cancel/Ok dialog.
 */
package com.solvaza.clarizen.resultHandlers;

public class ResultHandlersFactory {

    public static final String RescheduleParentForwardWarning = "BCS.BusinessLogic.Errors.RescheduleParentForwardWarn";
    public static final String RescheduleParentBackwardWarning = "BCS.BusinessLogic.Errors.RescheduleParentBackwardWarn";

    public static final String RescheduleSubTreeForwardWarning = "BCS.BusinessLogic.Errors.RescheduleSubTreeForwardWarn";
    public static final String RescheduleSubTreeBackwardWarning = "BCS.BusinessLogic.Errors.RescheduleSubTreeBackwardWarn";

    public static final String RescheduleStartEndConflictWarning = "BCS.BusinessLogic.Errors.RescheduleStartEndConflictWarn";
    public static final String RescheduleEndStartConflictWarning = "BCS.BusinessLogic.Errors.RescheduleEndStartConflictWarn";

    public static final String SubProjectsWillRemainAsIsAtRescheduling = "BCS.BusinessLogic.Errors.SubProjectsWillRemainAsIsAtRescheduling";

    public static final String DueSubItemBecomeLargerOriginal = "BCS.BusinessLogic.Errors.DueSubItemBecomeLargerOriginal";
    public static final String StartSubItemBecomeLessOriginal = "BCS.BusinessLogic.Errors.StartSubItemBecomeLessOriginal";

    public static final String RescheduleUDChildren = "BCS.BusinessLogic.Errors.RescheduleUDChildren";

    /**
     * Exact, case-sensitive match against the ten constants; a null errorId throws
     * NullPointerException.
     */
    public static boolean isReschedulingQuestion(String errorId) {
        return errorId.equals(ResultHandlersFactory.RescheduleSubTreeForwardWarning) ||
                errorId.equals(ResultHandlersFactory.RescheduleSubTreeBackwardWarning) ||
                errorId.equals(ResultHandlersFactory.RescheduleStartEndConflictWarning) ||
                errorId.equals(ResultHandlersFactory.RescheduleEndStartConflictWarning) ||
                errorId.equals(ResultHandlersFactory.RescheduleParentBackwardWarning) ||
                errorId.equals(ResultHandlersFactory.RescheduleParentForwardWarning) ||
                errorId.equals(ResultHandlersFactory.DueSubItemBecomeLargerOriginal) ||
                errorId.equals(ResultHandlersFactory.StartSubItemBecomeLessOriginal) ||
                errorId.equals(ResultHandlersFactory.SubProjectsWillRemainAsIsAtRescheduling) ||
                errorId.equals(ResultHandlersFactory.RescheduleUDChildren);
    }

    /**
     * Builds a new handler on each call, so each question's handler keeps its own stored request.
     */
    public static ResultHandlerInterface getHandlerForQuestion(String errorId) {
        if (isReschedulingQuestion(errorId)) {
            return new Rescheduling();
        }

        // Callers must handle null for ids that are not rescheduling questions.
        return null;
    }
}
