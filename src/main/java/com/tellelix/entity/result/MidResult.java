/*
 * Base of the results: MidAbstractToMidResult sets ret from the JSON Code and msg from Message.
 */
package com.tellelix.entity.result;

public class MidResult {
    public int ret;
    public String msg;
}
