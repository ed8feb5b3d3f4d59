/*
 * Handles an incoming deep link by first sending the user through `LoginActivity` with a
 * "deepLinking" flag. It then waits for a "deepLinkingLogin" broadcast, passes the intent's data
 * URI to `ParseUrlHandler`, and the handler's callbacks open an item, a module or a web page
 * before this activity finishes.
 */
package com.solvaza.clarizen.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.solvaza.clarizen.GenericEntity;
import com.solvaza.clarizen.handlers.ParseUrlHandler;
import com.solvaza.clarizen.helpers.UIHelper;

public class MobileDeepLinkingActivity extends BaseActivity implements ParseUrlHandler.ParseUrlHandlerListener {
    private ParseUrlHandler parseUrlHandler;
    private LoginReceiver receiver;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setItemSelectedAsRoot(true);
        IntentFilter  filter = new IntentFilter("deepLinkingLogin");
        // A receiver is created only if none exists, so repeated creation registers a single
        // instance.
        if (receiver==null)
            receiver = new LoginReceiver();
        UIHelper.registerAppReceiver(this, receiver, filter);
        Intent i = new Intent(this,LoginActivity.class);
        i.putExtra("deepLinking",true);
        startActivity(i);
    }

    @Override
    public void onDestroy() {
        // `onReceive` may already have unregistered and cleared the receiver, so it is
        // unregistered here only if still set.
        if (receiver != null) {
            unregisterReceiver(receiver);
            receiver = null;
        }
        super.onDestroy();
    }

    private String getDeepLink() {
        Intent i = getIntent();
        String deepLink = null;
        // Only an intent carrying a data URI yields a deep link; otherwise the result is null.
        if (i != null)
            deepLink = (i.getData() == null) ? null : i.getDataString();
        return deepLink;
    }

    class LoginReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The receiver unregisters itself on the first broadcast, so the deep link is handled
            // once per login.
            unregisterReceiver(receiver);
            receiver = null;
            handleBroadcast();
        }
    }

    @Override
    public void parseUrlHandlerDidFinishWithDetails(String id) {
        GenericEntity genericEntity = new GenericEntity();
        // The parsed id is wrapped in an entity carrying only an "id" value and opened as a
        // selected item.
        genericEntity.setValue("id",id);
        onItemSelected(genericEntity, null);
        finish();
    }

    @Override
    public void parseUrlHandlerDidFinishWithModule(String typeName) {
        startActivityWithType(typeName);
        finish();
    }

    @Override
    public void parseUrlDidFinishWithPostSocial(String id) {

    }

    @Override
    public void parseUrlHandlerDidFinishWithCustomActions() {
    }


    @Override
    public void parseUrlHandleUrl(String url) {
        Intent i = new Intent(this,MainWebViewActivity.class);
        i.putExtra("url",url);
        startActivity(i);
        finish();
    }

    private void handleBroadcast(){
        String deepLink = getDeepLink();
        // With no deep link, no handler is created and this activity does not finish on its own.
        if (deepLink != null) {
            parseUrlHandler = new ParseUrlHandler(deepLink, this);
        }
    }
}
