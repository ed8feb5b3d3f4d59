/*
 * Holds one choice's message text and id, as listed in QuestionData.values.
 */
package com.solvaza.clarizen.data.question;

public class QuestionValue
{
    public String message;
    public String id;
}
