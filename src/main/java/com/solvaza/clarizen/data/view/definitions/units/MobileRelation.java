/*
 * One relation panel in an object's details: its panel type, its names, an optional count and the
 * module view that lists its headers.
 */
package com.solvaza.clarizen.data.view.definitions.units;

import com.solvaza.clarizen.data.view.definitions.collections.ModuleViewDefinition;

public class MobileRelation {

    public enum PanelType {
        Relation,
        WBS,
        Roadmap,
        DocumentViewer,
        Discussions,
        Email,
        Dashboard,
        Custom,
        ProofStatus,
        Properties,
        LinkProperties,
        FileViewer,
        More,
    }

    /**
     * Integer rather than int, so the count may be null.
     */
    public Integer counter;

    public String classApiName;

    public String displayName;

    public PanelType type;

    public String  apiName;

    public ModuleViewDefinition moduleView;
}
