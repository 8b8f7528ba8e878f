package com.sydalor.tiygaMyTeleDiary;

/**
 * Fixed server endpoints and keys, exposed through static getters.
 */
public class RuntimeConfiguration {

	protected static final String kBaseDomain = "www.diary-service.example";
	protected static final String kUrlServiceEndPoint = "https://www.diary-service.example/cgi-bin/ws/service.cgi";
	protected static final String kFlurryKey = "YOUR_FLURRY_API_KEY";
	protected static final String kPushSenderId = "YOUR_PUSH_SENDER_ID";
	protected static final String kUrlSendLog = "https://www.diary-service.example/web/fileemail.php";
	/**
	 * isEulaAccepted in Settings compares against the eula_version resource, not this constant.
	 */
	protected static final Integer kEulaVersion = 1;
	
	public static Integer getEulaVersion() {
		return kEulaVersion;
	}
	
	public static String getBaseDomain() {
		return kBaseDomain;
	}

	public static String getFlurryKey() {
		return kFlurryKey;
	}

	public static String getPushSenderId() {
		return kPushSenderId;
	}

	public static String getUrlSendLog() {
		return kUrlSendLog;
	}

	public static String getUrlServiceEndPoint() {
		return kUrlServiceEndPoint;
	}
	

}
