package com.solvaza.clarizen.data.metadata.enums;

/**
 * For 1234567.5 shown with two decimals: None and DecimalDot give 1234567.50, DecimalComma gives
 * 1234567,50, ThousandsCommaDecimalDot gives 1,234,567.50 and ThousandsDotDecimalComma gives
 * 1.234.567,50.
 */
public enum NumericFormat {

    /// <summary>
    /// No separators are used, a period mark is used for decimals (eg. 123456.78)
    /// </summary>
    NumericFormatNone,

    /// <summary>
    /// A comma is used to separate thousands and a period for decimals (e.g. 123,456.78)
    /// </summary>
    //period for decimals : decimal-dot
    NumericFormatThousandsCommaDecimalDot,

    /// <summary>
    /// No thousands separator, a period for decimals mark (e.g. 123456.78)
    /// </summary>
    NumericFormatDecimalDot,

    /// <summary>
    /// No thousands separator, a comma for decimals mark (e.g. 123456,78)
    /// </summary>
    NumericFormatDecimalComma,

    /// <summary>
    /// A period is used to separate thousands and a comma for decimals (e.g. 123.456,78)
    /// </summary>
    //comma for decimals : decimal-comma
    NumericFormatThousandsDotDecimalComma
}
