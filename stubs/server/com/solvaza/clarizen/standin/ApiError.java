// Stands in for the app's server: an error answered as a non-2xx ResponseError JSON body.
package com.solvaza.clarizen.standin;

import com.google.gson.JsonObject;

import java.util.List;

/**
 * Thrown by endpoint code to answer with the client's ResponseError shape
 * {@code {"errorCode", "message", "referenceId"?, "messages"?, "question"?}}.
 * Status is always 400 or 500: the client treats 404/501/502 with fixed texts and Volley
 * retries 401/403, so those are never used for application errors.
 */
public class ApiError extends RuntimeException {
    /** ResponseError.ErrorCode names the client knows. */
    public static final String ENTITY_NOT_FOUND = "EntityNotFound";
    public static final String INVALID_ARGUMENT = "InvalidArgument";
    public static final String MISSING_ARGUMENT = "MissingArgument";
    public static final String INVALID_OPERATION = "InvalidOperation";
    public static final String DUPLICATE_KEY = "DuplicateKey";
    public static final String INVALID_FIELD = "InvalidField";
    public static final String INVALID_TYPE = "InvalidType";
    public static final String FILE_NOT_FOUND = "FileNotFound";
    public static final String UNAUTHORIZED = "Unauthorized";
    public static final String GENERAL = "General";
    public static final String INTERNAL = "Internal";
    public static final String VALIDATION_RULE_ERROR = "ValidationRuleError";
    public static final String LOGIN_FAILURE = "LoginFailure";
    public static final String SESSION_TIMEOUT = "SessionTimeout";
    public static final String INVALID_QUERY = "InvalidQuery";

    public final int status;
    public final String errorCode;
    private String referenceId;
    private List<String> messages;
    private JsonObject question;

    public ApiError(int status, String errorCode, String message) {
        super(message);
        this.status = status;
        this.errorCode = errorCode;
    }

    /** 400 with the given code. */
    public static ApiError bad(String errorCode, String message) {
        return new ApiError(400, errorCode, message);
    }

    public static ApiError invalidArgument(String message) {
        return bad(INVALID_ARGUMENT, message);
    }

    public static ApiError missingArgument(String name) {
        return bad(MISSING_ARGUMENT, "Missing argument: " + name);
    }

    public static ApiError notFound(String entityId) {
        return bad(ENTITY_NOT_FOUND, "Entity " + entityId + " was not found");
    }

    /** Requests without a valid session: the client logs in again (or refreshes its token) and resends. */
    public static ApiError sessionTimeout() {
        return new ApiError(500, SESSION_TIMEOUT, "Session timed out, please log in again");
    }

    public ApiError withReferenceId(String referenceId) {
        this.referenceId = referenceId;
        return this;
    }

    /** Several messages: the client joins them and shows them instead of message. */
    public ApiError withMessages(List<String> messages) {
        this.messages = messages;
        return this;
    }

    /** A QuestionData object: the client shows it as a dialog and resends with executionOptions. */
    public ApiError withQuestion(JsonObject question) {
        this.question = question;
        return this;
    }

    /** The ResponseError body. */
    public JsonObject toJson() {
        JsonObject o = Json.obj("errorCode", errorCode, "message", getMessage(), "referenceId", referenceId);
        if (messages != null && !messages.isEmpty()) o.add("messages", Json.arr(messages));
        if (question != null) o.add("question", question);
        return o;
    }
}
