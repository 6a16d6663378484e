package com.galvovex.fbncoursierapp.entity;

/** 刷新token返回数据
 *
 */
public class WxRefreshTokenBean {

    /**
     * access_token :
     * expires_in : 7200
     * refresh_token :
     * openid :
     * scope : snsapi_userinfo
     */

    public String access_token;
    /**
     * Lifetime in seconds, held as text. For example, 7200 is two hours.
     */
    public String expires_in;
    public String refresh_token;
    public String openid;
    public String scope;
}
