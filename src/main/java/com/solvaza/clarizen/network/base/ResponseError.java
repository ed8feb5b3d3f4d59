/*
 * Error the server reports for a failed request. BaseRequest.onError reads question and messages
 * from it to choose between a dialog and the error callback.
 */
package com.solvaza.clarizen.network.base;

import com.solvaza.clarizen.data.question.QuestionData;

import java.io.Serializable;
import java.util.List;

public class ResponseError implements Serializable{

    public enum ErrorCode {
        None,
        EntityNotFound,
        InvalidArgument,
        MissingArgument,
        InvalidOperation,
        DuplicateKey,
        InvalidField,
        InvalidType,
        FileNotFound,
        VirusCheckFailed,
        Unauthorized,
        UnsupportedClient,
        General,
        Internal,
        ValidationRuleError,
        LoginFailure,
        SessionTimeout,
        Redirect,
        InvalidQuery
    }

    public ErrorCode errorCode;
    public String message;
    public String referenceId;
    public List<String> messages;
    public QuestionData question;

    /**
     * Returns "" when no code is set, otherwise the constant's name; for example, SessionTimeout
     * gives "SessionTimeout".
     */
    public String getErrorCodeName(){
        if (this.errorCode == null){
            return "";
        }

        return this.errorCode.name();
    }
}
