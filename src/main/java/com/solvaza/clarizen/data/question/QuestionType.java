/*
 * Lists five question kinds: yes/no, yes/no/cancel, value list, override/skip and parameters.
 */
package com.solvaza.clarizen.data.question;

public enum QuestionType
{
    YesNo,
    YesNoCancel,
    ListOfValues,
    OverrideSkip,
    Parameters
}
