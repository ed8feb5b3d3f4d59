/*
 * Base for every network request. A subclass names its message with messageType and its reply type
 * with responseType, and may change the method, service, privacy and URL parameters. The sender
 * builds the URL with addMessagePathToUrl and addParamsToUrl, and the body with getBody, which
 * serializes the request object itself. Replies return through onSuccess, which decodes the bytes
 * and calls onResponse, or through onError, which either calls onErrorResponse or shows the
 * server's question. An accepted answer adds an execution option and resends the same object
 * through APP.network().
 */
package com.solvaza.clarizen.network.base;

import android.text.TextUtils;

import com.solvaza.clarizen.APP;
import com.solvaza.clarizen.controls.controls.alerts.QuestionValues;
import com.solvaza.clarizen.controls.controls.alerts.QuestionView;
import com.solvaza.clarizen.data.metadata.describeMetadata.FieldValue;
import com.solvaza.clarizen.data.question.QuestionData;
import com.solvaza.clarizen.data.question.QuestionType;
import com.solvaza.clarizen.network.bulk.RestRequest;
import com.solvaza.clarizen.resultHandlers.ResultHandlerInterface;
import com.solvaza.clarizen.resultHandlers.ResultHandlersFactory;
import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.GsonBuilder;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public abstract class BaseRequest implements QuestionValues.QuestionValuesListener  , QuestionView.QuestionViewListener {

    //region Response listeners
    public boolean ignoreCache = false;
    /**
     * Subclasses cast this to their own listener interface inside onResponse and onErrorResponse.
     */
    protected BaseRequestListener listener;
    private String eTagKey;
    private String eTagVersion;
    /**
     * Holds the answers to server questions and grows over resend rounds. As a field of the
     * request, Gson writes it into the body when it is not null.
     */
    private List<FieldValue> executionOptions;
    //endregion

    public QuestionListener questionListener;

    public Object externalData;

    public BaseRequest(BaseRequestListener listener){
        this.listener = listener;
    }

    public abstract String messageType();

    public abstract Type responseType();

    public void onResponse(Object response, boolean cached){

    }

    public void onErrorResponse(ResponseError error){

    }

    public String getCacheKey(){
        return null;
    }

    public int responseIsStaticForTime(){
        return 0;
    }

    public void addHeadersToMap(HashMap<String, String> map){

    }

    public String getUrlParams(){
        return null;
    }

    // Method codes: 0 GET, 1 POST, 2 PUT, 3 DELETE, 5 OPTIONS
    public String getMethodStr(){
        switch (this.getMethod()){
            case 0:
                return "Get";
            case 1:
                return "Post";
            case 2 :
                return "Put";
            case 3 :
                return "Delete";
            case 5 :
                return "Options";

        }

        // Any other code, such as 4, yields null.
        return null;
    }

    public int getMethod(){
        // The default of 1 means POST, so getBody produces a JSON body unless a subclass overrides
        // this.
        return 1;
    }

    public boolean isPrivate(){
        return false;
    }

    public String getETagKey(){
        return eTagKey;
    }

    public void setETagKey(String eTagKey){
        this.eTagKey = eTagKey;
    }

    public String getETagVersion(){
        return eTagVersion;
    }

    public void setETagVersion(String eTagVersion){
        this.eTagVersion = eTagVersion;
    }

    public boolean optionsAreSupported(){
        return false;
    }

    public String service(){
        return null;
    }

    /**
     * No separator is added before the path, so baseUrl must already end with one. With base "B",
     * a private request with no service gives "Bprivate/mobile/executeaction", and a public one
     * with service "data" gives "Bdata/changestate".
     */
    public String addMessagePathToUrl(String baseUrl){
        String url = baseUrl;
        if(this.isPrivate()) url += "private/mobile/";
        String service = this.service();
        if(service != null) url += service + "/";
        url += this.messageType();

        return url;
    }

    public String addParamsToUrl(String baseUrl){
        String url = baseUrl;
        String params = this.getUrlParams();
        // Params are appended unchanged after "?", so they must already be encoded. When params is
        // null, no "?" is added.
        if(params != null) url += "?" + params;

        return url;
    }

    public Object getBodyForBulk(){
        return this;
    }

    public String getBody(){
        // GET requests carry no body.
        if(this.getMethod() == 0) return "";

        return new GsonBuilder()
                .addSerializationExclusionStrategy(new ExclusionStrategy() {
                    @Override
                    public boolean shouldSkipField(FieldAttributes f) {
                        return false;
                    }

                    @Override
                    public boolean shouldSkipClass(Class<?> clazz) {
                        // Fields whose type is a request listener or a bulk wrapper are skipped,
                        // so the callback object is never written into the JSON.
                        return BaseRequestListener.class.isAssignableFrom(clazz) || RestRequest.RequestWrapper.class.isAssignableFrom(clazz);
                    }
                })
                .create()
                .toJson(this);
    }

    public void setExecutionOptions(List<FieldValue> executionOptions){
        this.executionOptions = executionOptions;
    }

    public List<FieldValue> getExecutionOptions(){
        return this.executionOptions;
    }

    public Object getConvertedResponseBody(Object body){
        return null;
    }

    private Object deserializeResponse(byte[] response){
        Type type = this.responseType();
        // A null responseType means nothing is decoded and onResponse receives null.
        if (type == null) return null;

        GsonBuilder gsonBuilder = new GsonBuilder();
        // The bytes become text with the platform default charset, and Gson then parses that text
        // into the declared type.
        return gsonBuilder.create().fromJson(new String(response), type);
    }

    public void onSuccess(byte[] response, boolean cached){
        Object object = this.deserializeResponse(response);
        this.onResponse(object, cached);
    }

    public void onError(ResponseError error){
        // A question replaces the normal error path. onErrorResponse is not called, and the
        // top-level message becomes the question text.
        if(error.question != null){
            error.question.message = error.message;
            this.onQuestion(error.question);
        }else {
            if(error.messages != null && !error.messages.isEmpty()){
                // Several messages overwrite message. For example, ["A","B"] becomes "A#_#_#B".
                error.message = TextUtils.join("#_#_#", error.messages);
            }

            this.onErrorResponse(error);
        }
    }

    private void onQuestion(QuestionData question){
        if (this.questionListener != null) this.questionListener.willDisplayQuestion(question);

        // ListOfValues shows a picker, and the chosen value returns through
        // questionValueDidSelectValue.
        if (question.type != null && question.type.equals(QuestionType.ListOfValues)){
            QuestionValues questionValues = new QuestionValues(APP.getContext())
                    .initWithTextAndValues(question.message , question.values);
            questionValues.listener = this;
            questionValues.show();
        } else {
            List<String> answers = null;
            // Tag "1" marks a two-button dialog and "2" marks the Cancel/No/Yes dialog.
            // onButtonClicked reads the tag to turn a button index into an answer.
            String typeOfQuestion = "1";

            boolean skip = false;
            if (question.type != null && question.type.equals(QuestionType.YesNo)){
                answers = new ArrayList<String>();
                answers.add("No");
                answers.add("Yes");
            } else if (question.type != null && question.type.equals(QuestionType.YesNoCancel)){
                answers = new ArrayList<String>();
                answers.add("Cancel");
                answers.add("No");
                answers.add("Yes");
                typeOfQuestion = "2";
            } else {
                // Other question types first look for a handler registered under the question id.
                // If one exists, it takes over and no dialog is shown; otherwise a Cancel/Ok
                // dialog appears.
                ResultHandlerInterface handler = ResultHandlersFactory.getHandlerForQuestion(question.id);
                if (handler != null) {
                    skip = true;
                    handler.handleQuestion(this, question);
                } else {
                    answers = new ArrayList<String>();
                    answers.add("Cancel");
                    answers.add("Ok");
                }
            }

            if (! skip){
                QuestionView questionView = new QuestionView(APP.getContext()).initWithTextAndButtons(question.message, answers);
                // The question id becomes the name of the execution option when the user confirms.
                questionView.externalData = question.id;
                questionView.listener = this;
                questionView.setTag(typeOfQuestion);
                questionView.show();
            }
        }
    }

    /**
     * Cancelling the picker does nothing, so the request is neither resent nor reported as failed.
     */
    @Override
    public void questionValueDidCancel() {

    }

    @Override
    public void questionValueDidSelectValue(String value) {
        // The existing list is reused, so options from earlier rounds stay and the new one is
        // added after them.
        List<FieldValue> executionOptions = this.getExecutionOptions();
        if (executionOptions == null) {
            executionOptions = new ArrayList<FieldValue>();
        }

        FieldValue option = new FieldValue();
        option.fieldName = value;
        option.value = true;
        executionOptions.add(option);
        this.setExecutionOptions(executionOptions);

        if (this.questionListener != null) this.questionListener.requestWillBeResend(this);

        // The same request object is sent again, now carrying the option in its body.
        APP.network().sendRequest(this);
    }

    @Override
    public void onButtonClicked(QuestionView questionView, int buttonIndex, String buttonText) {
        Boolean result = null;
        // Under tag "1", index 0 (No or Cancel) leaves result null and nothing happens, while any
        // later index means true.
        if(questionView.getTag().toString().equals("1")){
            if(buttonIndex > 0) result = true;
        }else if(questionView.getTag().toString().equals("2")){
            // Under tag "2", index 0 (Cancel) gives null, index 1 (No) gives false, and index 2
            // (Yes) gives true.
            if(buttonIndex > 0) result = (buttonIndex == 1) ? false : true;
        }
        if(result != null){
            // A false answer returns without resending, so the option value set below is always
            // true. For example, Yes at index 2 adds {question id: true} and resends.
            if(result == false) return;

            List<FieldValue> executionOptions = this.getExecutionOptions();
            if(executionOptions == null) executionOptions = new ArrayList<FieldValue>();
            FieldValue option = new FieldValue();
            option.fieldName = questionView.externalData.toString();
            option.value = result;
            executionOptions.add(option);
            this.setExecutionOptions(executionOptions);

            if (this.questionListener != null) this.questionListener.requestWillBeResend(this);

            APP.network().sendRequest(this);
        }

    }
}
