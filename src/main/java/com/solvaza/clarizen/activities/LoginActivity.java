/*
 * Runs the login screen. It shows either a regular login fragment or an SSO fragment and walks a
 * successful login through a chain of listener callbacks: system settings load first, then type
 * metadata, then one bulk request for user info, organization info and the current stopwatch. Each
 * stage starts only when the previous one's success callback fires. Any stage error stops the
 * chain, resets the fragment's progress state and shows a toast. The loggedIn flag links
 * navigation to onResume, and a settings dialog switches the network layer between sandbox and
 * production servers.
 */
package com.solvaza.clarizen.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.Toast;

import com.solvaza.clarizen.APP;
import com.solvaza.clarizen.Constants;
import com.solvaza.clarizen.R;
import com.solvaza.clarizen.data.bulk.BulkResponseItem;
import com.solvaza.clarizen.data.metadata.Metadata;
import com.solvaza.clarizen.data.userInfo.OrganizationInfoResponseData;
import com.solvaza.clarizen.data.userInfo.StopWatchResponseData;
import com.solvaza.clarizen.data.userInfo.SystemSettings;
import com.solvaza.clarizen.data.userInfo.UserInfoResponseData;
import com.solvaza.clarizen.fragments.login.BaseLoginFragment;
import com.solvaza.clarizen.fragments.login.LoginFragment;
import com.solvaza.clarizen.fragments.login.LoginSSOFragment;
import com.solvaza.clarizen.helpers.UIHelper;
import com.solvaza.clarizen.network.base.BaseRequest;
import com.solvaza.clarizen.network.base.ResponseError;
import com.solvaza.clarizen.network.bulk.BulkExecuteRequest;
import com.solvaza.clarizen.network.userInfo.OrganizationInfoRequest;
import com.solvaza.clarizen.network.userInfo.StopWatchRequest;
import com.solvaza.clarizen.network.userInfo.UserInfoRequest;

import java.util.ArrayList;
import java.util.List;

public class LoginActivity
        extends BaseActivity
        implements
        LoginFragment.LoginListener,
        SystemSettings.SystemSettingsListener,
        Metadata.MetadataListener,
        BulkExecuteRequest.Listener {

    /**
     * The fragment currently in the login container. Callbacks cast it to choose which credentials
     * to store, so it must be replaced together with the container content, as the mode-switch
     * methods do.
     */
    private BaseLoginFragment loginFragment;
    /**
     * Set once navigation to the landing page starts; onResume uses it to reset the fragment a
     * single time when the user returns here.
     */
    private boolean loggedIn = false;

    @Override
    protected void onResume() {
        super.onResume();
        // Returning to this screen after navigation clears the fragment's in-progress state so
        // login can be retried; the flag stays set if there is no fragment yet.
        if (loggedIn) {
            if (loginFragment != null) {
                loginFragment.onLoginProcess(false);
                loggedIn = false;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The device id is stored globally before the layout is set, and it is refreshed each time
        // the activity is created.
        Constants.DEVICE_UID = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        setContentView(R.layout.activity_login);

        // On a fresh start a new fragment is chosen and added. After recreation the fragment
        // manager has already restored it, so it is only looked up by container id, which avoids
        // adding a duplicate.
        if (savedInstanceState == null) {
            String tokenDataString = APP.preferences().getString("preferencesTokenData", null);
            // Saved token data picks the SSO fragment; a null or empty string falls back to the
            // regular login fragment.
            if (tokenDataString != null && !tokenDataString.isEmpty()) {
                loginFragment = new LoginSSOFragment();
            } else {
                loginFragment = new LoginFragment();
            }
            loadFragment();
        } else {
            loginFragment = (BaseLoginFragment) getFragmentManager().findFragmentById(R.id.loginContainer);
        }
    }

    /**
     * Delegates to the fragment, so it needs loginFragment to be set, which onCreate guarantees on
     * both paths.
     */
    public void onLogout() {
        loginFragment.onLogout();
    }

    /************************************************************************************************************************/
    // Activity layout
    /************************************************************************************************************************/

    protected void loadFragment() {
        // Uses replace, so each switch of login mode swaps the fragment in the container.
        getFragmentManager().beginTransaction().replace(R.id.loginContainer, loginFragment).commit();
    }

    /************************************************************************************************************************/
    // Class Methods
    /************************************************************************************************************************/

    private void goToNextActivity() {
        // The landing page comes from the user-info item of the bulk response. If that item
        // failed, the value left from an earlier session is used.
        startActivityWithType(APP.userSettings().landingPage);
        loggedIn = true;
    }

    /************************************************************************************************************************/
    // Login Listener
    /************************************************************************************************************************/

    @Override
    public void loginFinished() {
        // Starts the post-login chain; this activity receives the settings callbacks.
        APP.systemSettings().loadSettings(this);
    }

    @Override
    public void onSSOLoginTaped() {
        // Each switch builds a new fragment, so any input in the previous one is discarded.
        loginFragment = new LoginSSOFragment();
        loadFragment();

    }

    @Override
    public void onRegularLoginTaped() {
        loginFragment = new LoginFragment();
        loadFragment();
    }

    /************************************************************************************************************************/
    // SystemSettings Listener
    /************************************************************************************************************************/

    @Override
    public void systemSettingsDidFinishLoad() {
        // The "Mobile login" setting decides whether the just-used credentials or token data are
        // saved for next time or wiped. If the fragment is neither known type, nothing is saved or
        // cleared, and metadata still loads below.
        boolean mobileLoginEnabled = APP.systemSettings().valueAsBoolean("Mobile login");

        if (loginFragment instanceof LoginFragment) {
            if (mobileLoginEnabled) {
                ((LoginFragment) loginFragment).storeUserCredentials();
            } else {
                ((LoginFragment) loginFragment).clearUserCredentials();
            }
        } else if (loginFragment instanceof LoginSSOFragment) {
            if (mobileLoginEnabled) {
                ((LoginSSOFragment) loginFragment).storeTokenData();
            } else {
                ((LoginSSOFragment) loginFragment).clearTokenData();
            }
        }

        // Metadata

        APP.metadata().loadTypes(this);
    }

    @Override
    public void systemSettingLoadWithError(ResponseError error) {
        // Ends the chain here; metadata and user data are not requested after a settings failure.
        loginFragment.onLoginProcess(false);
        Toast.makeText(getApplicationContext(), error.message, Toast.LENGTH_LONG).show();
    }

    /************************************************************************************************************************/
    // Metadata Listener
    /************************************************************************************************************************/

    @Override
    public void metadataLoadWithError(ResponseError error) {
        loginFragment.onLoginProcess(false);
        Toast.makeText(getApplicationContext(), error.message, Toast.LENGTH_LONG).show();
    }

    @Override
    public void metadataDidFinishLoad() {
        // The order of the requests matters: parseMetadataBulkExecuteData reads the responses by
        // index, with 0 as user info, 1 as organization info and 2 as stopwatch. The double-brace
        // form creates an anonymous ArrayList subclass.
        BulkExecuteRequest request = new BulkExecuteRequest(this, new ArrayList<BaseRequest>() {{
            add(new UserInfoRequest(null));
            add(new OrganizationInfoRequest(null));
            add(new StopWatchRequest(null, StopWatchRequest.STOPWATCH_ACTION_CURRENT_ID));
        }}, false);

        // Results arrive in bulkExecuteRequestSuccess, possibly twice: once from cache and once
        // fresh.
        APP.dataAccess().retrieve(request);
    }

    /************************************************************************************************************************/
    // BulkExecuteRequest Listener
    /************************************************************************************************************************/

    @Override
    public void bulkExecuteRequestSuccess(BulkExecuteRequest request, List<BulkResponseItem> items, boolean fromCache) {
        // Every response is applied. Navigation happens on the first delivery only, not on the
        // refresh that follows a cached one.
        parseMetadataBulkExecuteData(items, fromCache);
        // If the launching intent carries a true "deepLinking" extra, a "deepLinkingLogin"
        // broadcast is sent instead of opening the landing page. loggedIn is not set on that path,
        // so onResume won't reset the fragment.
        if (!fromCache) {
            if (getIntent() != null && getIntent().getExtras() != null && getIntent().getExtras().getBoolean("deepLinking")) {
                Intent clarizenDeepLinkingIntent = new Intent();
                clarizenDeepLinkingIntent.setAction("deepLinkingLogin");
                sendBroadcast(clarizenDeepLinkingIntent);
            } else {
                goToNextActivity();
            }
        }
    }

    @Override
    public void bulkExecuteRequestError(BulkExecuteRequest request, ResponseError error) {
        // A bulk failure leaves the settings and metadata already loaded in place and only resets
        // the login UI.
        loginFragment.onLoginProcess(false);
        Toast.makeText(getApplicationContext(), error.message, Toast.LENGTH_LONG).show();
    }


    /************************************************************************************************************************/
    // Bulk data parsing
    /************************************************************************************************************************/

    private void parseMetadataBulkExecuteData(List<BulkResponseItem> bulkResponseItemList, boolean fromCache) {


        // first
        BulkResponseItem dataResponseItem = bulkResponseItemList.get(0);
        // Each item is checked on its own, so a failed item keeps the earlier values of its
        // fields. The list must hold at least three items in request order, or get throws
        // IndexOutOfBoundsException. Each cast relies on the body type matching its request.
        if (dataResponseItem.success) {
            UserInfoResponseData data = (UserInfoResponseData) dataResponseItem.body;
            APP.userSettings().financial = data.financial;
            APP.userSettings().superUser = data.superUser;
            APP.userSettings().licenseType = data.licenseType;
            APP.userSettings().imageUrl = data.imageUrl;
            APP.userSettings().fullName = data.fullName;
            APP.userSettings().addableClasses = data.addableClasses;
            APP.userSettings().landingPage = data.landingPage;


        }

        // 2nd
        dataResponseItem = bulkResponseItemList.get(1);
        // The organization fields feed later currency, number-format and work-calendar handling
        // through userSettings.
        if (dataResponseItem.success) {
            OrganizationInfoResponseData data = (OrganizationInfoResponseData) dataResponseItem.body;

            APP.userSettings().managedCurrencies = data.managedCurrencies;
            APP.userSettings().defaultCurrency = data.defaultCurrency;
            APP.userSettings().allCompanyId = data.allCompanyId;
            APP.userSettings().allowUpload = data.allowUpload;
            APP.userSettings().hoursInDay = data.hoursInDay;
            APP.userSettings().daysInWeek = data.daysInWeek;
            APP.userSettings().daysInMonth = data.daysInMonth;
            APP.userSettings().numericFormat = data.numericFormat;
            APP.userSettings().organizationId = data.organizationId;
            APP.userSettings().organizationName = data.organizationName;
            APP.userSettings().organizationPackage = data.organizationPackage;
            // The response's creationDate is stored under the organization-prefixed name.
            APP.userSettings().organizationCreationDate = data.creationDate;
            APP.userSettings().organizationIsTrial = data.isTrial;
        }

        // 3rd
        dataResponseItem = bulkResponseItemList.get(2);
        // A failed stopwatch item leaves the current id and state unchanged instead of clearing
        // them.
        if (dataResponseItem.success) {
            StopWatchResponseData data = (StopWatchResponseData) dataResponseItem.body;
            APP.stopWatch().currentId = data.currentId;
            APP.stopWatch().state = data.state;
        }


    }

    /************************************************************************************************************************/
    // Settings Handling
    /************************************************************************************************************************/

    public void onSettingClick(View view) {
        // The container is passed only for layout parameters and not attached (false), because the
        // dialog hosts the view.
        RelativeLayout parent = (RelativeLayout) getLayoutInflater().inflate(R.layout.custom_change_server, getActivityContentView(), false);
        final Switch swt = (Switch) parent.findViewById(R.id.switch_server);
        // The switch starts from the live network state, not from the stored preference.
        swt.setChecked(APP.network().isConnectedToTB());

        new AlertDialog.Builder(this)
                .setView(parent)
                .setPositiveButton("Save", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The switch is read only when Save is pressed. Dismissing the dialog any
                        // other way changes nothing.
                        final boolean isChecked = swt.isChecked();
                        final String serverLocation;
                        if (isChecked) {
                            serverLocation = Constants.API_TB;
                            Snackbar.make(getActivityContentView(), "Connected to Sandbox", Snackbar.LENGTH_LONG).show();
                            // A red status bar marks the sandbox connection; the production branch
                            // clears the color again.
                            setStatusBarAsRed();
                        } else {
                            serverLocation = Constants.API_PRODUCTION;
                            UIHelper.clearStatusBarColor(getWindow());
                        }
                        APP.network().setServerLocation(serverLocation);
                        // Writing null for "preferencesApiLocation" removes that key, and the
                        // sandbox flag is saved so the choice survives restarts. commit writes
                        // synchronously on the UI thread.
                        APP.preferences().edit()
                                .putString("preferencesApiLocation", null)
                                .putBoolean("preferencesKeyConnectedToTb", isChecked)
                                .commit();
                    }
                })
                .create()
                .show();
    }
}
