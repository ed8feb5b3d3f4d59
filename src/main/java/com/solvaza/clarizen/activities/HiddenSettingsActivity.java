/*
 * Hidden settings screen that lists one action, Change Server, in an action-sheet list and shows
 * the installed version code. Choosing the action opens ChangeServerActivity for a result, and any
 * return from it closes this screen as well.
 */
package com.solvaza.clarizen.activities;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.solvaza.clarizen.Constants;
import com.solvaza.clarizen.R;
import com.solvaza.clarizen.adapters.actionSheet.ActionSheetAdapter;
import com.solvaza.clarizen.data.actionSheet.ActionSheetData;

import java.util.ArrayList;
import java.util.List;

public class HiddenSettingsActivity extends AppCompatActivity implements AdapterView.OnItemClickListener {

    private ListView listView;
    private List<String> actions;

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hidden_settings);
        listView = (ListView) findViewById(R.id.hidden_list);
        listView.setOnItemClickListener(this);
        actions = new ArrayList<>();
        actions.add("Change Server");
        // The sheet title is empty, and its only entry sits at position 0, which onItemClick
        // matches.
        ActionSheetData actionSheetData = new ActionSheetData("", actions);
        ActionSheetAdapter actionSheetAdapter = new ActionSheetAdapter(actionSheetData, this);
        listView.setAdapter(actionSheetAdapter);
        PackageManager pm = this.getPackageManager();
        if (pm != null) {
            TextView versionView = (TextView) findViewById(R.id.hidden_version);
            PackageInfo packageInfo = null;
            try {
                // Reads the version code of this app's own package. The view is made visible only
                // after the lookup succeeds; a NameNotFoundException just prints its trace.
                packageInfo = pm.getPackageInfo(this.getPackageName(),0);
                versionView.setVisibility(View.VISIBLE);
                versionView.setText("Clarizen app version: " + packageInfo.versionCode);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // Position 0 is the Change Server entry.
        if (i == 0){
            openActivityByType(ChangeServerActivity.class, Constants.REQUEST_CODE_CHANGE_SERVER);
        }
    }

    private void openActivityByType(Class activity, int requestCode) {
        Intent intent = new Intent(this, activity);
        startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Closes on any return from the change-server screen, whatever its result code, so this
        // screen does not stay behind it.
        if (requestCode == Constants.REQUEST_CODE_CHANGE_SERVER){
            finish();
        }
    }
}
