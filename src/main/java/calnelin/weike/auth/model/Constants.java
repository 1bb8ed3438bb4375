/*
 * Holds the protocol version, filter mode, preference file names, verify endpoint, charset and
 * form field keys as private static values, matching the literals the auth classes write inline.
 */
package calnelin.weike.auth.model;

public final class Constants {
	
	private static int protocolVersion = 1;

	private static int filterMode = 0;
	
	/**
	 * 写入sharedPreferences时的名称
	 * */
	private static String filterPrefName = "WKFilter";
	
	/**
	 * 写入sharedPreferences时的名称
	 * */
	private static String authPrefName = "WKAuthorization";

	//服务器端身份验证
	private static String verifyUrl = "https://api.pen-auth.example/api/verify";
	/*服务器提供的数据编码*/
	private static String charsetName = "utf-8";
	/*服务器接受的POST数据格式*/
	private static String uuidKey = "uuid";
	private static String dataKey = "data";

}
