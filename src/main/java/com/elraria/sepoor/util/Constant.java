/*
 * Gathers the fixed keys and values other classes share: intent and bundle keys, fragment tags,
 * preference keys, request type codes, the markers wrapped around request and response bodies, web
 * service hosts and paths, broadcast actions, booking page addresses and analytics category,
 * action and label texts. NetworkTools compares each request path with these values to choose how
 * a request is built and how its reply is decoded, so the values must match what callers pass in.
 */
package com.elraria.sepoor.util;

public class Constant {
	
    public static final String FRAGMENT_SOURCE = "fragment_source";

    public static final String FRAGMENT_SOURCE_FROM = "fragment_source_from";
    public static final String FRAGMENT_SOURCE_TO = "fragment_source_to";
    public static final String FRAGMENT_SOURCE_SEARCH_OUTWARD ="fragment_source_search_outward";
    public static final String FRAGMENT_SOURCE_PASSENGER ="fragment_source_passenger";

    public static final String DATE_PICKER_TAG = "DatePickerFragmentTag";
    public static final String PASSENGER_PICKER_TAG = "PassengerPickerFragmentTag";
    public static final String STATION_PICKER_FROM_TAG = "StationPickerFromFragmentTag";
    public static final String STATION_PICKER_TO_TAG = "StationPickerToFragmentTag";

    public static final String CURRENT_SELECTED_FROM_STATION_ID = "current_selected_from_station_id";
    public static final String CURRENT_SELECTED_TO_STATION_ID = "current_selected_to_station_id";
    public static final String CURRENT_SELECTED_DATE = "current_selected_date";


    /**
     * Codes passed to NetworkTools.clearEncryption to choose which header and trailer pair is
     * stripped; any other value makes it decode an empty string.
     */
    public static final int REQUEST_INFO = 1;
    public static final int REQUEST_TICKET = 2;

    public static final String FIRST_TIME_RUN = "first_time_run";
    public static final String LAUNCH_COUNTER = "launch_counter";

    /* Encryption Params */
    public static final String ENCRYPTION_HEADER_INFO = "I0AhaW5pZzN0aW5mMHNlcDAwcm55YW00c2IwZyFAIw==";
    /**
     * clearEncryption deletes every occurrence of the matching header and trailer, the INFO pair
     * for REQUEST_INFO and the TICKET pair for REQUEST_TICKET, before Base64-decoding what is
     * left.
     */
    public static final String ENCRYPTION_HEADER_TICKET = "aW5pIG1hc2JvZyB0aWtldG55YQ==";
    /**
     * makeEncryption puts PREPEND before and APPEND after the Base64 text of the ticket form data,
     * so both are part of every ticket request body.
     */
    public static final String ENCRYPTION_PREPEND = "4cb93ad9a72c049412d0e28c65b2fbc7";
    public static final String ENCRYPTION_APPEND = "ab43e01cc36889788d8e18eb5883f8dc";
    public static final String ENCRYPTION_TRAILER_INFO = "STBBaGFXNXBaek4wYVc1bU1ITmxjREF3Y201NVlXMDBjMkl3WnlGQUl3PT0=";
    public static final String ENCRYPTION_TRAILER_TICKET = "b3drZXkgdGVyaW1hIGthc2lo";

    /* Web Service Params */
    public static final String WEB_SERVICE_END_POINT_1 = "api1.example";
    /**
     * Hosts are tried in the order 1, 2, 3 by resolveAvailableEndPoint and by the error fallback
     * in stringRequest; NetworkTools starts on host 3.
     */
    public static final String WEB_SERVICE_END_POINT_2 = "api2.example";
    public static final String WEB_SERVICE_END_POINT_3 = "api3.example";
    public static final String WEB_SERVICE_END_POINT_PROTOCOL = "https://";
    public static final int WEB_SERVICE_END_POINT_PORT = 443;
    public static final String REQUEST_INFO_URL = "/getInfo.php";
    public static final String REQUEST_TICKET_URL = "/tiketSepoor.php";

    /* Data Params */
    public static final String SEND_FROM = "send_from";
    public static final String SEND_TO = "send_to";
    public static final String SEND_DATE = "send_date";
    public static final String SEND_DISPLAY_DATE = "send_display_date";
    public static final String SEND_ADULT = "send_adult";
    public static final String SEND_CHILD = "send_child";
    public static final String SEND_INFANT = "send_infant";
    
    
    public static final String UPDATE_TICKET_BROADCAST = "update_ticket_broadcast";
    public static final String DB_SYNC_COMPLETE = "db_sync_complete";
    
    public static final String ASK_SUPPORT = "ask_support";

    
    /**
     * When func equals this value, stringRequest uses it as the whole URL, sends the caller's
     * params with browser-style headers and the cookie, and hands the raw reply to the listener.
     */
    public static final String REQUEST_PAYMENT = "https://tiket.kereta-api.co.id/index.php?_it8tnz=Mw==&_8dnts=Ym9va2luZw==";
    public static final String REQUEST_BOOK_CODE = "https://tiket.kereta-api.co.id/index.php?_it8tnz=Mw==&_8dnts=Y2hlY2s=";
    
    //ANALYTICS
    public static final String ANALYTICS_MAIN_CATEGORY = "MAIN SCREEN";
    
    public static final String ANALYTICS_SELECTED_TAB = "SELECTED TAB";
    public static final String ANALYTICS_LABEL_TAB_TICKET = "TAB TICKET";
    public static final String ANALYTICS_LABEL_TAB_FAVORITE_RUTE = "TAB FAVORITE RUTE";
    public static final String ANALYTICS_LABEL_TAB_SEARCH_TICKET = "TAB SEARCH TICKET";
    public static final String ANALYTICS_SELECTED_FROM = "SELECTED FROM";
    public static final String ANALYTICS_SELECTED_TO = "SELECTED TO";
    public static final String ANALYTICS_SELECTED_DATE = "SELECTED DATE";
    public static final String ANALYTICS_SELECTED_ADULT = "SELECTED ADULT";
    public static final String ANALYTICS_SELECTED_INFANT = "SELECTED INFANT";
    public static final String ANALYTICS_SELECTED_CHILD = "SELECTED CHILD";
    
    public static final String ANALYTICS_SELECT_RUTE_FAVORITE = "SELECT RUTE FAVORITE";
    
    public static final String ANALYTICS_BOOK_CATEGORY = "BOOKING";
    public static final String ANALYTICS_DO_BOOKING = "DO BOOKING";
    public static final String ANALYTICS_CHECK_BOOKING = "CHECK BOOKING";
    public static final String ANALYTICS_CHECK_BOOKING_COUNTER = "CHECK BOOKING COUNTER";
    public static final String ANALYTICS_DO_BOOKING_COUNTER = "DO BOOKING COUNTER";


}
