/*
 * Sends a saverecentitem message for one entity id through the private API. responseType() returns
 * null, and the class overrides no success or error callbacks of its own.
 */
package com.solvaza.clarizen.network.userInfo;

import com.solvaza.clarizen.network.base.BaseRequestListener;
import com.solvaza.clarizen.network.base.PrivateApiRequest;

import java.lang.reflect.Type;

public class SaveRecentItemRequest extends PrivateApiRequest {

    /**
     * Package-private and set only in the constructor.
     */
    String entityId;

    public SaveRecentItemRequest(BaseRequestListener _listener, String _entityId) {
        super(_listener);
        entityId = _entityId;
    }

    @Override
    public String messageType() {
        return "saverecentitem";
    }

    @Override
    public Type responseType() {
        return null;
    }
}
