/*
 * Reuses the multiple-retrieve reply handling and listener, but sends drilldownretrieve, is marked
 * private and has an empty service name.
 */
package com.solvaza.clarizen.network.dataObjects;

public class DrillDownRetrieveRequest extends DataMultipleRetrieveRequest {
    public DrillDownRetrieveRequest(Listener listener) {
        super(listener);
    }

    @Override
    public String messageType() {
        return "drilldownretrieve";
    }

    @Override
    public boolean isPrivate(){
        return true;
    }

    @Override
    public String service() {
        return "";
    }
}
