/*
 * Signs a user in with a user name and password, and logs in on its own when the view is created
 * if AuthHelper returns saved credentials. A login first needs an API location: if the preference
 * "preferencesApiLocation" holds one, a LoginRequest goes straight there; otherwise a
 * ServerDefinitionRequest carries the credentials, fetches and stores the server and app
 * locations, and its success callback then sends the login. On success the session id and user id
 * go to the shared network and settings objects, and the host activity, cast to LoginListener in
 * onAttach, is told through loginFinished. Every failure shows the form again and puts the error
 * message in a toast.
 */
package com.solvaza.clarizen.fragments.login;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.solvaza.clarizen.APP;
import com.solvaza.clarizen.R;
import com.solvaza.clarizen.auth.AuthHelper;
import com.solvaza.clarizen.data.login.LoginResponseData;
import com.solvaza.clarizen.data.login.ServerDefinitionResponseData;
import com.solvaza.clarizen.helpers.UIHelper;
import com.solvaza.clarizen.network.base.ResponseError;
import com.solvaza.clarizen.network.login.LoginRequest;
import com.solvaza.clarizen.network.login.ServerDefinitionRequest;

import org.apache.commons.lang3.StringUtils;

public class LoginFragment extends BaseLoginFragment implements ServerDefinitionRequest.Listener, LoginRequest.Listener {

    /**
     * Root view inflated in onCreateView; onLogout, onLoginProcess and the credential methods look
     * up their widgets through it, so they need onCreateView to have run.
     */
    private View view;
    /**
     * Host activity seen as LoginListener; it stays null when the activity does not implement the
     * interface.
     */
    private LoginListener listener;
    private ProgressBar progressBar;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view =  inflater.inflate(R.layout.fragment_login, container, false);

        progressBar = (ProgressBar) view.findViewById(R.id.progress_bar);

        Button loginButton = (Button) view.findViewById(R.id.login_button);
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loginPressed();
            }
        });

        // Saved credentials start a login at once: the form is hidden behind the progress bar, and
        // the fields are filled so storeUserCredentials can read them back later.
        Pair<String,String> userCredentials = AuthHelper.GetCreds(getMyContext());
        if (userCredentials != null) {
            onLoginProcess(true);

            EditText user =(EditText)view.findViewById(R.id.login_username);
            user.setText(userCredentials.first);
            EditText pass =(EditText)view.findViewById(R.id.login_password);
            pass.setText(userCredentials.second);

            doLogin(userCredentials.first, userCredentials.second);
        }

        // The SSO switch is wired even when an automatic login has started, though
        // onLoginProcess(true) has already hidden it.
        view.findViewById(R.id.login_change_to_SSO).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onSSOLoginTaped();
            }
        });

        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // A host that is not a LoginListener leaves listener null instead of making attach fail.
        try
        {
            this.listener = (LoginListener) activity;
        } catch (ClassCastException e) {

        }
    }

    /**
     * Shows the form again and empties both fields; saved credentials stay until
     * clearUserCredentials is called.
     */
    @Override
    public void onLogout()
    {
        onLoginProcess(false);
        ((EditText) view.findViewById(R.id.login_username)).setText(null);
        ((EditText) view.findViewById(R.id.login_password)).setText(null);
    }

    /**
     * Swaps between progress bar and form: true shows the spinner and hides both fields, the login
     * button and the SSO switch, and false does the reverse. INVISIBLE keeps the layout space of
     * the hidden views.
     */
    @Override
    public void onLoginProcess(boolean onProcess)
    {
        int visibilityValue = (onProcess) ? View.VISIBLE : View.INVISIBLE,
                visibilityInvertValue = (onProcess) ? View.INVISIBLE : View.VISIBLE;

        progressBar.setVisibility(visibilityValue);

        view.findViewById(R.id.login_username).setVisibility(visibilityInvertValue);
        view.findViewById(R.id.login_password).setVisibility(visibilityInvertValue);
        view.findViewById(R.id.login_button).setVisibility(visibilityInvertValue);
        view.findViewById(R.id.login_change_to_SSO).setVisibility(visibilityInvertValue);
    }

    /**
     * Callbacks the host activity supplies: loginFinished after a successful login, plus the two
     * switches between the regular and SSO screens.
     */
    public interface LoginListener
    {
        void loginFinished();
        void onRegularLoginTaped();
        void onSSOLoginTaped();
    }

    /**
     * Application context for toasts and credential storage, taken from the activity while
     * attached and from APP otherwise, so callbacks that arrive after detach still get a context.
     */
    private Context getMyContext() {
        Activity activity  = getActivity();
        if (activity != null) {
            return activity.getApplicationContext();
        } else {
            return APP.getContext();
        }
    }

    /**
     * Shows the spinner first, so when validation fails the form is flipped straight back and a
     * toast explains why.
     */
    private void loginPressed()
    {
        onLoginProcess(true);

        String userName = ((EditText) view.findViewById(R.id.login_username)).getText().toString();
        String password = ((EditText) view.findViewById(R.id.login_password)).getText().toString();

        if (StringUtils.isEmpty(userName) ||
                StringUtils.isEmpty(password))
        {
            onLoginProcess(false);
            Toast.makeText(getMyContext(), "Please fill User or Password", Toast.LENGTH_LONG).show();
            return;
        }

        // in case we need to request server definition
        APP.preferences().edit().putString("preferencesApiLocation", null).apply();

        hideKeyboard();
        // The stored API location was just cleared, so a manual login always goes through
        // ServerDefinitionRequest, while the automatic login in onCreateView can reuse a stored
        // location.
        doLogin(userName, password);
    }

    private void hideKeyboard() {
        UIHelper.hideKeyboard(getActivity(), view);
    }

    /**
     * The route depends on the stored API location: with one, the login is sent directly; with
     * null, the credentials ride on a ServerDefinitionRequest and come back in
     * serverDefinitionRequestSuccess.
     */
    private void doLogin(String userName, String password)
    {
        String apiLocation = APP.preferences().getString("preferencesApiLocation", null);
        if (apiLocation != null) {
            sendLoginToServer(apiLocation, userName, password);
        } else {
            ServerDefinitionRequest request = new ServerDefinitionRequest(this);
            request.userName = userName;
            request.password = password;
            APP.network().sendRequest(request);
        }
    }

    /**
     * The shared network client is pointed at the location and its time zone offset is set before
     * sending, so the LoginRequest goes to the resolved server.
     */
    private void sendLoginToServer(String apiLocation, String userName, String password) {
        APP.network().setServerLocation(apiLocation);
        LoginRequest loginRequest = new LoginRequest(this, userName, password);

        APP.network().initClientTimeZoneOffset();

        APP.network().sendRequest(loginRequest);
    }

    /**
     * Stores both locations so later logins and the SSO web view can reuse them, then continues
     * the login with the credentials kept on the request.
     */
    @Override
    public void serverDefinitionRequestSuccess(ServerDefinitionRequest request, ServerDefinitionResponseData responseData) {
        APP.preferences().edit()
                .putString("preferencesApiLocation", responseData.serverLocation)
                .putString("preferencesAppLocation", responseData.appLocation)
                .apply();
        sendLoginToServer(responseData.serverLocation, request.userName, request.password);
    }

    @Override
    public void serverDefinitionRequestError(ServerDefinitionRequest request, ResponseError responseError) {
        onLoginProcess(false);

        Toast.makeText(getMyContext(), responseError.message, Toast.LENGTH_LONG).show();
    }

    /**
     * The session id and user id are set before loginFinished, so the host finds them when it goes
     * on. The form stays hidden after success.
     */
    @Override
    public void loginRequestSuccess(LoginRequest request, LoginResponseData responseData) {

        APP.network().setSessionId(responseData.sessionId);
        APP.userSettings().userId = responseData.userId;

        listener.loginFinished();
    }

    @Override
    public void loginRequestError(LoginRequest request, ResponseError responseError) {
        onLoginProcess(false);

        Toast.makeText(getMyContext(), responseError.message, Toast.LENGTH_LONG).show();
    }

    /**
     * Saves what is currently in the form, and only when both fields are non-empty; reading the
     * fields needs the view from onCreateView.
     */
    public void storeUserCredentials() {
        String userName = ((EditText) view.findViewById(R.id.login_username)).getText().toString();
        String password = ((EditText) view.findViewById(R.id.login_password)).getText().toString();
        if (userName.isEmpty() == false && password.isEmpty() == false)
        {
            AuthHelper.SaveCreds(userName, password, getMyContext());
        }
    }

    /**
     * Removes the credentials AuthHelper saved, using the same context lookup as saving.
     */
    public void clearUserCredentials() {
        AuthHelper.ClearCreds(getMyContext());

    }
}
