/*
 * Runs single sign-on login from an organization ID or user name typed into one field. On creation
 * it finishes at once when a user id is already set, or logs in automatically with the
 * organization saved under "preferencesUserDataSSO". doLogin reuses a valid stored token together
 * with the stored API location, or has ServerDefinitionRequest resolve the server and
 * organization, and then opens SSOWebViewFragment inside this view for the web sign-in; the token
 * that comes back is stored encrypted in preferences. The tokenData field carries a still-valid
 * token across the server definition round trip, and null there means a web sign-in is needed.
 */
package com.solvaza.clarizen.fragments.login;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.solvaza.clarizen.APP;
import com.solvaza.clarizen.R;
import com.solvaza.clarizen.data.login.ServerDefinitionResponseData;
import com.solvaza.clarizen.dataObjects.TokenData;
import com.solvaza.clarizen.helpers.ObjectClassHelper;
import com.solvaza.clarizen.helpers.UIHelper;
import com.solvaza.clarizen.network.base.ResponseError;
import com.solvaza.clarizen.network.login.ServerDefinitionRequest;

import org.apache.commons.lang3.StringUtils;

public class LoginSSOFragment extends BaseLoginFragment implements ServerDefinitionRequest.Listener, SSOWebViewFragment.SSOWebViewListener {

    private View view;
    private LoginFragment.LoginListener listener;

    /**
     * Token held while a server definition request is pending; serverDefinitionRequestSuccess uses
     * it to skip the web view. Null means no token is held.
     */
    private TokenData tokenData = null;

    private ProgressBar progressBar;
    private EditText inputLogin;
    private Button loginButton;

    /**
     * Embedded web sign-in, kept so the finish and close callbacks can remove it.
     */
    private SSOWebViewFragment ssoWebViewFragment;


    /**
     * Writes the current token in encrypted form with a synchronous commit; does nothing when no
     * token is held.
     */
    public void storeTokenData() {
        if (tokenData != null) {
            APP.preferences().edit().putString("preferencesTokenData", tokenData.getEncryptedTokenString()).commit();
        }
    }

    /**
     * Writes null over the stored token, synchronously.
     */
    public void clearTokenData() {
        APP.preferences().edit().putString("preferencesTokenData", null).commit();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view =  inflater.inflate(R.layout.fragment_login_sso, container, false);

        inputLogin = (EditText) view.findViewById(R.id.login_sso_org_id);
        progressBar = (ProgressBar) view.findViewById(R.id.progress_bar);
        loginButton = (Button) view.findViewById(R.id.login_button);

        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loginPressed();
            }
        });
        view.findViewById(R.id.login_change_to_regular).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onRegularLoginTaped();
            }
        });

        // A user id that is already set ends the screen through loginFinished with no request at
        // all. Otherwise a saved organization starts an automatic login, and with neither the form
        // is shown.
        if (APP.userSettings().userId != null && APP.userSettings().userId.isEmpty() == false)
        {
            onLoginProcess(true);
            listener.loginFinished();
        } else {
            String orgId = APP.preferences().getString("preferencesUserDataSSO", null);
            // The parenthesised test is true for null or empty, so comparing it with false means a
            // non-empty saved value.
            if ((orgId == null || orgId.isEmpty()) == false) {
                onLoginProcess(true);
                doLogin(orgId);
            } else {
                onLoginProcess(false);
            }
        }
        return view;
    }

    /**
     * Forgets the token in memory, in preferences and in the network client, then shows an empty
     * form.
     */
    @Override
    public void onLogout()
    {
        tokenData = null;
        clearTokenData();
        APP.network().setAuthenticationTokeData(tokenData);

        onLoginProcess(false);
        inputLogin.setText(null);
    }

    /**
     * Same swap as the regular screen: true shows the spinner and hides the input, the button and
     * the switch to regular login.
     */
    @Override
    public void onLoginProcess(boolean onProcess)
    {
        int visibilityValue = (onProcess) ? View.VISIBLE : View.INVISIBLE,
                visibilityInvertValue = (onProcess) ? View.INVISIBLE : View.VISIBLE;

        progressBar.setVisibility(visibilityValue);

        inputLogin.setVisibility(visibilityInvertValue);
        loginButton.setVisibility(visibilityInvertValue);
        view.findViewById(R.id.login_change_to_regular).setVisibility(visibilityInvertValue);
    }

    private void loginPressed()
    {
        onLoginProcess(true);

        String input = inputLogin.getText().toString();

        // An empty field flips the form back at once, and a toast explains why.
        if (StringUtils.isEmpty(input))
        {
            onLoginProcess(false);
            Toast.makeText(getActivity().getApplicationContext(), "Please enter Organization ID or User Name in Clarizen", Toast.LENGTH_LONG).show();
            return;
        }

        hideKeyboard();
        doLogin(input);
    }

    private void hideKeyboard() {
        UIHelper.hideKeyboard(getActivity(), view);
    }

    /**
     * There are four outcomes, chosen by the stored token and API location. A valid token with a
     * location logs in directly, and a valid token without one keeps the token and resolves the
     * server. Without a valid token, a numeric input with a known location opens the web view at
     * once as an organization ID, and anything else, such as a user name, is resolved first.
     * Example: input 12345, no valid token and a stored location goes straight to the web view.
     */
    private void doLogin(String input)
    {
        TokenData oldTokenData = new TokenData(ObjectClassHelper.StringHelper.decrypt(APP.preferences().getString("preferencesTokenData", null)));
        String oldApiLocation = APP.preferences().getString("preferencesApiLocation", null);

        if (oldTokenData.isValid()) {
            if (StringUtils.isEmpty(oldApiLocation) == false) {
                APP.network().setAuthenticationTokeData(oldTokenData);
                APP.network().setServerLocation(oldApiLocation);
                // The organization is recorded only when the key is absent, so an existing saved
                // value is never replaced here.
                if (APP.preferences().contains("preferencesUserDataSSO") == false) {
                    APP.preferences().edit().putString("preferencesUserDataSSO", input).apply();
                }
                listener.loginFinished();
            } else {
                tokenData = oldTokenData;
                getServerDefinitionByOrgId(input);
            }
        } else {
            tokenData = null;

            if (StringUtils.isEmpty(oldApiLocation) == false && inputIsNumber(input)) {
                openWebViewForOrganizationOnServer(input, oldApiLocation);
            } else {
                getServerDefinitionByOrgId(input);
            }
        }
    }

    /**
     * StringUtils.isNumeric is false for an empty string and for signs or decimal points, so only
     * strings made entirely of digits count.
     */
    private boolean inputIsNumber(String input) {
        return StringUtils.isNumeric(input);
    }

    /**
     * The typed value goes in organizationId whether it is a number or a user name;
     * retrieveOrganizationId makes the response carry the organization id that the success
     * callback hands to the web view.
     */
    private void getServerDefinitionByOrgId(String orgId)
    {
        ServerDefinitionRequest serverDefinitionRequest = new ServerDefinitionRequest(this);
        serverDefinitionRequest.organizationId = orgId;
        serverDefinitionRequest.retrieveOrganizationId = true;
        APP.network().sendRequest(serverDefinitionRequest);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try
        {
            this.listener = (LoginFragment.LoginListener) activity;
        } catch (ClassCastException e) {

        }
    }

    /**
     * Saves both locations, then either finishes with the held token or, when none is held, opens
     * the web view for the returned organization id on the resolved server.
     */
    @Override
    public void serverDefinitionRequestSuccess(ServerDefinitionRequest request, ServerDefinitionResponseData responseData) {
        APP.preferences().edit()
                .putString("preferencesApiLocation", responseData.serverLocation)
                .putString("preferencesAppLocation", responseData.appLocation)
                .apply();

        if (tokenData != null) {
            APP.network().setAuthenticationTokeData(tokenData);
            APP.network().setServerLocation(responseData.serverLocation);
            listener.loginFinished();
        } else {
            openWebViewForOrganizationOnServer(responseData.organizationId.toString(), responseData.serverLocation);
        }
    }

    /**
     * Sets the server location first, then hides the form container, shows the web view container
     * and adds the SSO fragment there; orgId must be set before its onCreateView builds the
     * sign-in URL.
     */
    private void openWebViewForOrganizationOnServer(String orgId, String serverLocation) {
        APP.network().setServerLocation(serverLocation);
        ssoWebViewFragment = new SSOWebViewFragment();
        ssoWebViewFragment.listener = this;
        ssoWebViewFragment.orgId = orgId;

        view.findViewById(R.id.sso_login_container).setVisibility(View.GONE);
        view.findViewById(R.id.sso_login_web_view).setVisibility(View.VISIBLE);
        getFragmentManager().beginTransaction().add(R.id.sso_login_web_view, ssoWebViewFragment).commit();
    }

    @Override
    public void serverDefinitionRequestError(ServerDefinitionRequest request, ResponseError responseError) {
        onLoginProcess(false);

        Toast.makeText(getActivity().getApplicationContext(), responseError.message, Toast.LENGTH_LONG).show();
    }

    /**
     * Stores the token, switches the containers back and removes the web fragment, then reports
     * success; SSOWebViewFragment has already set the user id and the network token.
     */
    @Override
    public void ssoWebViewDidFinishedWithTokenData(TokenData data) {
        tokenData = data;
        storeTokenData();

        view.findViewById(R.id.sso_login_container).setVisibility(View.VISIBLE);
        view.findViewById(R.id.sso_login_web_view).setVisibility(View.GONE);
        getFragmentManager().beginTransaction().remove(ssoWebViewFragment).commit();
        listener.loginFinished();
    }

    /**
     * Closing without a token brings the form back; tokenData keeps its previous value.
     */
    @Override
    public void onCloseButtonClicked() {
        onLoginProcess(false);
        view.findViewById(R.id.sso_login_container).setVisibility(View.VISIBLE);
        view.findViewById(R.id.sso_login_web_view).setVisibility(View.GONE);
        getFragmentManager().beginTransaction().remove(ssoWebViewFragment).commit();
    }
}
