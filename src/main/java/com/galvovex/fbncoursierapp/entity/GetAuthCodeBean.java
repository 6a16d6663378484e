package com.galvovex.fbncoursierapp.entity;

/**
* 验证码数据
*/
public class GetAuthCodeBean {
	
	/**
	 * returnCode : 1
	 * returnMsg : success
	 * data : {"expiresAt":1501902083,"smsId":"44064b3cf0bc456a"}
	 */
	
	public int returnCode;
	public String returnMsg;
	
		/**
		 * data is typed as a String, so expiresAt and smsId are not mapped to fields here.
		 */
		public String data ;

}
