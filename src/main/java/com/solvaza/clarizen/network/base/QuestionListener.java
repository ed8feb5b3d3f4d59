/*
 * Callbacks that BaseRequest fires before it shows a server question and before it resends the
 * request.
 */
package com.solvaza.clarizen.network.base;

public interface QuestionListener {

    public void willDisplayQuestion(Object result);

    public void requestWillBeResend(BaseRequest request);

}
