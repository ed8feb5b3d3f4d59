/*
 * Logs the user out in two steps. handleWithObjectPersonalData only fires the "didTapLogout" hook,
 * while doLogout starts the waiting state and sends a LogoutRequest. On success, the cache
 * directory is deleted; navigation items, the user id, preferences and stored credentials are
 * cleared; and "onLogOutDone" fires.
 */
package com.solvaza.clarizen.actionHandlers;

import android.util.Log;

import com.solvaza.clarizen.APP;
import com.solvaza.clarizen.auth.AuthHelper;
import com.solvaza.clarizen.controls.controls.alerts.ErrorMessage;
import com.solvaza.clarizen.data.actions.ObjectPersonalResponseData;
import com.solvaza.clarizen.network.base.ResponseError;
import com.solvaza.clarizen.network.login.LogoutRequest;

import java.io.File;
import java.util.List;

public class LogoutActionHandler extends BaseActionHandler implements LogoutRequest.Listener {

    public void doLogout() {

        this.invokeMethodByNameWithParams("actionHandlerDidStartWaiting", this);
        APP.dataAccess().retrieve(new LogoutRequest(this));
    }

    @Override
    public void handleWithObjectPersonalData(List<ObjectPersonalResponseData> objectPersonalData) {
        this.invokeMethodByNameWithParams("didTapLogout");
    }

    @Override
    public void logoutRequestSuccess(LogoutRequest request) {
        // Local data is cleared only after the server confirms the logout.
        deleteCache();
        APP.systemPreferences().setNavigationItems(null);
        APP.userSettings().userId = null;
        APP.preferences().edit().clear().commit();
        AuthHelper.ClearCreds(getAppContext());

        this.invokeMethodByNameWithParams("onLogOutDone");
    }

    @Override
    public void logoutRequestError(LogoutRequest request, ResponseError error) {
        // On failure cached data, preferences and credentials are kept. The waiting view ends and
        // the error is shown, so the user can try again.
        Log.i("Logout fail: ", error.message);
        this.invokeMethodByNameWithParams("actionHandlerDidFinishedWaiting", this);
        new ErrorMessage(getAppContext()).initWithErrorAndTitle(error.message, "Operation failed").show();
    }

    /**
     * Any exception while deleting is logged and swallowed, so the rest of the logout still runs.
     */
    private void deleteCache() {
        try {
            File dir = APP.getContext().getCacheDir();
            deleteDir(dir);
        } catch (Exception e) {
            Log.i("Clear cache fail: ", e.getMessage());
        }
    }

    /**
     * Deletes depth-first: each child must be removed before its directory, and the first failing
     * child stops the walk and returns false, leaving the remaining entries in place. A null path,
     * or one that is neither a file nor a directory, returns false.
     */
    private boolean deleteDir(File dir) {
        if (dir != null && dir.isDirectory()) {
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++) {
                boolean success = deleteDir(new File(dir, children[i]));
                if (!success) {
                    return false;
                }
            }
            return dir.delete();
        } else if (dir!= null && dir.isFile()) {
            return dir.delete();
        } else {
            return false;
        }
    }
}
