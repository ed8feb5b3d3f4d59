/*
 * Shared contract for login screens: show progress state, reset on logout.
 */
package com.solvaza.clarizen.fragments.login;

import android.app.Fragment;

public abstract class BaseLoginFragment extends Fragment {

    public abstract void onLoginProcess(boolean onProcess);

    public abstract void onLogout();


}
