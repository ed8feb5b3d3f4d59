/*
 * Email items take the comment action set unchanged, including Delete.
 */
package com.solvaza.clarizen.definitions.comment;

public class EmailDefinitions extends CommentDefinitions {
}
