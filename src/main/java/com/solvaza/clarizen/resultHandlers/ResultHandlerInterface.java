/*
 * Contract for objects that react to a question returned for a request.
 */
package com.solvaza.clarizen.resultHandlers;

import com.solvaza.clarizen.data.question.QuestionData;
import com.solvaza.clarizen.network.base.BaseRequest;

public interface ResultHandlerInterface {
    public void handleQuestion(BaseRequest request, QuestionData questionData);
}
