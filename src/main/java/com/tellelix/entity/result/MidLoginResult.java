/*
 * Login result: the base ret and msg, plus the user's uid and token.
 */
package com.tellelix.entity.result;

public class MidLoginResult extends MidResult {
    public String uid;
    public String token;
}
