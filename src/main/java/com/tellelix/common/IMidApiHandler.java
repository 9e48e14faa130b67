/*
 * One callback that takes a single result of type T; MidBaseChannelApi's handlers use it to pass
 * results on.
 */
package com.tellelix.common;

public interface IMidApiHandler<T> {
    void onResult(T result);
}
