package com.tellelix.request;

import java.util.Map;

public interface RequestSender {
    <R> void send(Object[] objArr, Class<R> cls, IMidRequestHandler<R> iMidRequestHandler);

    <R> void send(Object[] objArr, Map<String, Object> map, Class<R> cls, IMidRequestHandler<R> iMidRequestHandler);

    <R> void sendL(Object[] objArr, Class<R> cls, IMidRequestHandler<R> iMidRequestHandler);

    <R> void sendL(Object[] objArr, Map<String, Object> map, Class<R> cls, IMidRequestHandler<R> iMidRequestHandler);
}
