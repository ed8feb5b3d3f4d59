/*
 * Base for private requests. isPrivate returns true, so BaseRequest inserts "private/mobile/" into
 * the request path.
 */
package com.solvaza.clarizen.network.base;

public abstract class PrivateApiRequest extends BaseRequest{

    public PrivateApiRequest(BaseRequestListener listener) {
        super(listener);
    }

    //region Private Api request
    @Override
    public boolean isPrivate() {
        return true;
    }
    //endregion
}
