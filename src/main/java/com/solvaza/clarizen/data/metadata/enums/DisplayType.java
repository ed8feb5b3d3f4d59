/*
 * Enumerates three display modes: plain view, currency view and editor.
 */
package com.solvaza.clarizen.data.metadata.enums;

public enum DisplayType {
    View,
    CurrencyView,
    Editor
}
