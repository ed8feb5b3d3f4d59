/*
 * Stores, reads and clears login credentials through the Android AccountManager. The password goes
 * through ObjectClassHelper.StringHelper.encrypt before it is stored and through decrypt when it
 * is read. GetCreds prefers a username and password pair held in app preferences and falls back to
 * the first account of this app's type. ClearCreds wipes both places. SaveCreds updates the
 * account whose name matches, or, for a new username, clears every existing credential before
 * adding the new account.
 */
package com.solvaza.clarizen.auth;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.util.Pair;

import com.solvaza.clarizen.APP;
import com.solvaza.clarizen.helpers.ObjectClassHelper;

public class AuthHelper {
    private static String accountType = "com.solvaza.clarizen";

    static public boolean SaveCreds(String username, String password, Context context) {
        boolean changed = false;

        AccountManager manager = AccountManager.get(context);
        Account[] accounts = manager.getAccountsByType( accountType );
        Account account = null;
        // Linear search by exact, case-sensitive name; the first match wins.
        for (int i=0; i<accounts.length; i++) {
            if (accounts[i].name.equals(username))
            {
                account = accounts[i];
                break;
            }
        }

        if (account != null) {
            manager.setPassword(account, ObjectClassHelper.StringHelper.encrypt(password));
        } else {
            // A new username first removes all accounts and preference credentials, so earlier
            // logins do not outlive the switch.
            AuthHelper.ClearCreds(context);

            account = new Account( username, accountType );
            manager.addAccountExplicitly( account, ObjectClassHelper.StringHelper.encrypt(password), null );
        }

        return changed;
    }

    static public Pair<String, String> GetCreds(Context context) {
        Pair<String, String> results = null;

        String preferencesUsername = APP.preferences().getString("preferencesUsername", null);
        String preferencesPassword = APP.preferences().getString("preferencesPassword", null);

        // Both preference values must be present; if either is missing, the lookup goes to
        // AccountManager. Both preference values are decrypted, while the account name below is
        // used as stored.
        if (preferencesUsername != null && preferencesPassword != null) {
            results = new Pair<String, String>( ObjectClassHelper.StringHelper.decrypt(preferencesUsername), ObjectClassHelper.StringHelper.decrypt(preferencesPassword) );
        } else {
            AccountManager manager = AccountManager.get(context);
            Account[] accounts = manager.getAccountsByType( accountType );

            //there can be only one
            if (accounts.length > 0) {
                // When no account of this type exists, results stays null and null is returned.
                results = new Pair<String, String>( accounts[0].name, ObjectClassHelper.StringHelper.decrypt(manager.getPassword(accounts[0])) );
            }
        }

        return results;
    }

    static public void ClearCreds(Context context) {
        // Clear old account in order to set a new one
        AccountManager manager = AccountManager.get(context);
        Account[] accounts = manager.getAccountsByType( accountType );
        for (int i=0; i < accounts.length; i++) {
            manager.removeAccount(accounts[i], null, null);
        }

        // Writing null clears the keys GetCreds checks first, so later reads fall back to the
        // accounts.
        APP.preferences().edit().putString("preferencesUsername", null).putString("preferencesPassword",null).apply();
    }


}
