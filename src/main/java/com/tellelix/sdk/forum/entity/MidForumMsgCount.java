/*
 * Result holder whose public total field a forum count response fills by name.
 */
package com.tellelix.sdk.forum.entity;

public class MidForumMsgCount {
    public int total;
}
