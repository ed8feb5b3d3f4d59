package com.solvaza.clarizen.interfaces;

import android.app.Activity;
import android.view.View;

import com.solvaza.clarizen.GenericEntity;
import com.solvaza.clarizen.actionHandlers.BaseActionHandler;
import com.solvaza.clarizen.data.view.definitions.collections.ModuleViewDefinition;

public class ActivityStateHelper {
    /**
     * Not synchronized: the first caller wins the instance.
     */
    private static ActivityStateHelper ourInstance;
    private static ActivityStateListener listener;

    /**
     * Singleton accessor. The listener is only stored on the first call; later calls
     * may pass null as argument.
     */
    public static ActivityStateHelper getInstance(ActivityStateListener stateListener) {
        if (ourInstance == null){
            ourInstance = new ActivityStateHelper();
            listener = stateListener;
        }
        return ourInstance;
    }

    private ActivityStateHelper() {
    }


    /**
     * Callbacks for changes in the activity state.
     */
    public interface ActivityStateListener {
        public boolean filtersViewHasActiveFilters();

        public ModuleViewDefinition getHeadersViewDefinition();

        public void onListItemClick(GenericEntity item);

        public void actionHandlerReadyForExecute(BaseActionHandler actionHandler);

        public void fragmentFinishedWithView(Activity activity , View view);

    }

}
