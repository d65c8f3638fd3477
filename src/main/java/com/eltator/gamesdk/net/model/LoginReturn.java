/*
 * Plain holder for the openid, access_token and tencent_type values.
 */
package com.eltator.gamesdk.net.model;

/**
 * 登录扩展参数(extension)中的字段
 */
public class LoginReturn {
    public String openid;
    public String access_token;
    public String tencent_type;
}
