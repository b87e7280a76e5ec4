/* Stand-in for the Facebook SDK (the client of a sign-in service that is not reached here): the names of app events and their parameters. */
package com.facebook.appevents;

public class AppEventsConstants {
    public static final String EVENT_NAME_PURCHASED = "purchased";
    public static final String EVENT_PARAM_CURRENCY = "currency";
    public static final String EVENT_PARAM_CONTENT_TYPE = "content_type";
}
