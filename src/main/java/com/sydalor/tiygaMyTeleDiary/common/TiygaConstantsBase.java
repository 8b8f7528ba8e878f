/*
 * Shared constants: the forced-login flag, the service endpoint and host, request result codes,
 * and request-progress stage codes passed to observers.
 */
package com.sydalor.tiygaMyTeleDiary.common;

public class TiygaConstantsBase {

    public static final boolean FORCE_LOGIN = false;

    public static final String SERVICE_END_POINT = "https://www.diary-service.example/cgi-bin/ws/service.cgi";

    public static final String BASE_DOMAIN = "www.diary-service.example";

    /**
     * Zero means success and every error code is negative, so a caller can detect failure with a
     * sign check.
     */
    public static final int RESPONSE_OK = 0;
    public static final int ERROR_LAST_COMMON_ERROR = -100;
    public static final int ERROR_NO_NETWORK_CONNECTIVITY = -1;
    public static final int ERROR_NETWORKING_DISABLED = -2;
    public static final int ERROR_BAD_SERVER_RESPONSE = -3;
    public static final int ERROR_BAD_CREDENTIALS = -4;
    public static final int ERROR_NULL_DATA = -5;
    public static final int ERROR_NULL_RESPONSE = -6;

    // Request types
    public static final int LOGIN_STARTED = 0;
    /**
     * Stage codes share values with the result codes above (0 is both RESPONSE_OK and
     * LOGIN_STARTED), so observers receive them in separate parameters.
     */
    public static final int LOGIN_RESP_RX = 1;
    public static final int LOGIN_SUCCEEDED = 2;
    public static final int CATEGORY_REQUESTED = 3;
    public static final int CATEGORY_RECEIVED = 4;
    public static final int CATEGORY_CACHED = 5;
    public static final int ACTIVITY_REQUESTED = 6;
    public static final int ACTIVITY_RECEIVED = 7;
    public static final int ACTIVITY_CACHED = 8;
    public static final int REQUEST_COMPLETE = 10;
}
