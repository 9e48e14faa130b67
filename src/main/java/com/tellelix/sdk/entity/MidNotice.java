/*
 * A result with only MidResult's ret and msg, adding no fields of its own.
 */
package com.tellelix.sdk.entity;

import com.tellelix.entity.result.MidResult;

public class MidNotice extends MidResult {
}
