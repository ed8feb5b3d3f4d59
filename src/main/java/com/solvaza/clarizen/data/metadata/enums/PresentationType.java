package com.solvaza.clarizen.data.metadata.enums;

/**
 * How a value is shown and edited, while FieldType gives its data type. Date, Boolean,
 * MultiPickList and Duration exist in both enums, but they are separate types, so they can be
 * matched only through name(), never with == or equals(). Boolean and Checkbox, and Percent and
 * PercentComplete, are distinct constants. FieldDescription and PredefinedFilter hold this in
 * their _PresentationType field.
 */
public enum PresentationType {

    /// <summary>
    /// Text string
    /// </summary>
    Text,

    /// <summary>
    /// a numeric value, without any currency, percent or other similar signs.
    /// </summary>
    Numeric,

    /// <summary>
    /// a date value, with no time.
    /// </summary>
    Date,

    /// <summary>
    /// a boolean value.
    /// </summary>
    Boolean,

    /// <summary>
    /// text value, will be edited as a multi-line text box.
    /// </summary>
    TextArea,

    /// <summary>
    /// <para>
    /// Basic &quot;wiki-text&quot;.
    /// </para>
    /// <para>
    /// List of supported &quot;wiki-text&quot; formatting
    /// </para>
    /// <para>
    /// <tt>
    /// '''''bold and italic''''' <br/>
    ///
    /// '''bold''' <br/>
    ///
    /// ''italic''<br/>
    ///
    /// Bulleted list <br/>
    ///    * One <br/>
    ///    * Two <br/>
    ///    * Three <br/>
    ///
    /// Numbered list:<br/>
    ///    # One <br/>
    ///    # Two <br/>
    ///    # Three <br/>
    /// Link. You can specify original string:<br/>
    /// [http://en.wikipedia.org]<br/>
    /// For links with pretty names you should use HTML format:<br/>
    /// {@literal <}a href=&quot;http://en.wikipedia.org&quot;{@literal >}Some hyperlink{@literal <}/a{@literal >}<br/>
    /// Image:<br/>
    /// [image http://en.wikipedia.org/wiki/File:JPEG-example-1.jpg|300px|Some text]<br/>
    /// </tt>
    /// </para>
    /// </summary>
    BasicRichText,

    /// <summary>
    /// Currency
    /// </summary>
    Currency,

    /// <summary>
    /// ReferenceToObject
    /// </summary>
    ReferenceToObject,

    /// <summary>
    /// ReferenceToDocument
    /// </summary>
    ReferenceToDocument,

    /// <summary>
    /// PickLists
    /// </summary>
    PickList,

    /// <summary>
    /// Url.
    /// </summary>
    Url,

    /// <summary>
    /// Percent.
    /// </summary>
    Percent,

    /// <summary>
    /// Checkbox.
    /// </summary>
    Checkbox,

    /// <summary>
    /// Represents Percent completion of task.
    /// </summary>
    PercentComplete,

    /// <summary>
    /// Counter object.
    /// </summary>
    Counter,

    /// <summary>
    /// MultiPickList.
    /// </summary>
    MultiPickList,

    /// <summary>
    /// Represents timesheet object.
    /// </summary>
    Timesheet,

    /// <summary>
    /// Type Role.
    /// </summary>
    Role,

    /// <summary>
    /// List of reference fields.
    /// </summary>
    List,

    /// <summary>
    /// Documents.
    /// </summary>
    Documents,

    /// <summary>
    /// Dependent list of entities.
    /// </summary>
    DependentList,

    /// <summary>
    /// Duration.
    /// </summary>
    Duration,

    /// <summary>
    /// Effort type.
    /// </summary>
    Effort,

    /// <summary>
    /// TimesheetDurationEditor type.
    /// </summary>
    TimesheetDuration,

    /// <summary>
    /// Timesheet date type.
    /// </summary>
    TimesheetDate,

    /// <summary>
    /// Dummy
    /// </summary>
    Dummy
}
