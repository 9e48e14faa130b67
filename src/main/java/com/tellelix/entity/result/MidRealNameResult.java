/*
 * Real-name result: age, hasIdAuth and status as ints, alongside ret and msg.
 */
package com.tellelix.entity.result;

public class MidRealNameResult extends MidResult {
    public int age;
    public int hasIdAuth;
    public int status;
}
