package com.galvovex.fbncoursierapp.entity;

/**
 * WeChat's answer to the oauth2/access_token call.
 */
public class WXCodeBean {
    public String access_token;
    public String refresh_token;
    public String openid;
    public String unionid;
}
