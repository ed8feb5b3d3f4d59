/*
 * Holds one question: its QuestionType, message text, id and the QuestionValue choices offered.
 */
package com.solvaza.clarizen.data.question;

import java.util.List;

public class QuestionData {
    public QuestionType type;
    public String message;
    public String id;
    public List<QuestionValue> values;
}
