/*
 * On each connectivity broadcast, shows an indefinite snackbar while the connection is down and
 * dismisses it once the connection is back. The snackbar is kept in UIHelper so later broadcasts
 * reuse it. It is cleared there on dismissal, so the next loss builds a new one on whatever view
 * is on top then.
 */
package com.solvaza.clarizen;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.design.widget.Snackbar;
import android.view.View;

import com.solvaza.clarizen.helpers.UIHelper;

public class NetworkChangeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(final Context context, final Intent intent) {
        Snackbar snackbar = UIHelper.getConnectionSnackbar();
        if (snackbar == null)  {
            // If there is no top view, no snackbar exists and this broadcast shows nothing.
            View view = UIHelper.getTopView();
            if (view != null) {
                snackbar = Snackbar.make(view, "Uh oh Looks like, your internet connection is down", Snackbar.LENGTH_INDEFINITE);
                UIHelper.setConnectionSnackbar(snackbar);
            }
        }

        if (!isNetworkAvailable(context, intent)) {
            // The isShown check keeps repeated loss broadcasts from showing it again.
            if (snackbar != null && !snackbar.isShown()) {
                snackbar.show();
            }
        } else {
            if (snackbar != null) {
                UIHelper.setConnectionSnackbar(null);
                snackbar.dismiss();
            }
        }

    }

    // Available only if the broadcast doesn't report lost connectivity and the active network is connected
    private boolean isNetworkAvailable(final Context context,final Intent intent) {
        boolean noConnectivity = intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return (!noConnectivity && networkInfo != null && networkInfo.isConnected());
    }
}
