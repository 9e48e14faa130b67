/*
 * Login result on top of MidResult: credentials and token, contact details, identity-verification
 * flags, age, new-user and holiday flags, and a time value.
 */
package com.tellelix.sdk.entity;

import com.tellelix.entity.result.MidResult;

public class MidLoginInfo extends MidResult {
    public String authCode;
    public int age;
    public String password;
    public String userName;
    public String token;
    public String uid;
    public String phone;
    public String email;
    public String qq;
    public int idAuth;
    public int hasIdAuth;
    public boolean isNew;                   // 是否新用户
    public boolean isHoliday = false;       // 是否法定节假日
    public boolean isNewIdAuth = false;     // 是否刚刚认证的
    public int time;
}
