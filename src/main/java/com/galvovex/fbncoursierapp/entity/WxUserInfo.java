package com.galvovex.fbncoursierapp.entity;

import java.util.List;

/** 微信头像等数据描述
 * access_token=ACCESS_TOKEN& openid=OPENID
 */
public class WxUserInfo {

	/**
	 * openid : OPENID
	 * nickname : NICKNAME
	 * sex : 1
	 * province : PROVINCE
	 * city : CITY
	 * country : COUNTRY
	 * headimgurl : http://thirdwx.qlogo.cn/mmopen/
	 * privilege : [PRIVILEGE1, PRIVILEGE2]
	 * unionid : UNIONID
	 */
	
	public String openid;
	public String nickname;
	/**
	 * sex is text although the sample shows 1.
	 */
	public String sex;
	public String province;
	public String city;
	public String country;
	public String headimgurl;
	/**
	 * privilege is a list of strings and may hold several entries.
	 */
	public List<String> privilege ;
	public String unionid;

}
