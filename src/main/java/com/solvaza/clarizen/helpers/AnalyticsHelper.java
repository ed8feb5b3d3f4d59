/*
 * Wraps the analytics library. registerService installs a singleton client built from the app
 * context and the write key. The other methods reach that client through Analytics.with, so
 * registerService has to run before them. identifyUser ties later events to the current user and
 * organization from user settings, and trackEvent sends named events, with or without properties.
 */
package com.solvaza.clarizen.helpers;

import android.util.Log;

import com.solvaza.clarizen.APP;
import com.solvaza.clarizen.valueConverters.DateTime;
import com.segment.analytics.Analytics;
import com.segment.analytics.Options;
import com.segment.analytics.Properties;
import com.segment.analytics.Traits;

import org.apache.commons.lang3.StringUtils;

public class AnalyticsHelper {

    private final static String segementKey = "YOUR_SEGMENT_WRITE_KEY";

    public static void registerService()
    {
        Analytics.setSingletonInstance(new Analytics.Builder(APP.getContext(), segementKey).build());
        // Only logs a message once the integration reports that it is ready.
        Analytics.with(APP.getContext()).onIntegrationReady("Segment.io", new Analytics.Callback() {
            @Override
            public void onReady(Object o) {
                Log.i("Analytics","Segement analytics attached");
            }
        });
    }

    /**
     * Queued events are flushed first. The identity is the user id, or the full name when the id
     * is null, and the organization id groups the user with the traits built below.
     */
    public static void identifyUser()
    {
        Analytics.with(APP.getContext()).flush();
        Analytics.with(APP.getContext()).identify(APP.userSettings().userId == null ? APP.userSettings().fullName : APP.userSettings().userId);
        Analytics.with(APP.getContext()).group(APP.userSettings().organizationId, getTraits(), new Options());

    }

    public static void trackEvent(String eventName) {
        Analytics.with(APP.getContext()).track(eventName);
    }
    public static void trackEvent(String eventName, Properties properties) {
        Analytics.with(APP.getContext()).track(eventName, properties);
    }

    /**
     * Only non-empty settings are added, apart from orgIsTrial, which is always put. The creation
     * date is parsed and rewritten in DateTime's full-month format.
     */
    private static Traits getTraits() {
        Traits traits = new Traits();
        if (APP.userSettings().licenseType != null) {
            traits.put("userType", APP.userSettings().licenseType.toString());
        }
        if (!StringUtils.isEmpty(APP.userSettings().organizationName)) {
            traits.put("orgName", APP.userSettings().organizationName);
        }
        if (!StringUtils.isEmpty(APP.userSettings().organizationId)) {
            traits.put("orgId", APP.userSettings().organizationId);
        }
        if (!StringUtils.isEmpty(APP.userSettings().organizationPackage)) {
            traits.put("orgType", APP.userSettings().organizationPackage);
        }
        if (!StringUtils.isEmpty(APP.userSettings().organizationCreationDate)) {
            traits.put("orgCreationDate", DateTime.toFullMonthString(DateTime.parseDate(APP.userSettings().organizationCreationDate)));
        }
        traits.put("orgIsTrial", APP.userSettings().organizationIsTrial);
        return traits;
    }
}
