/*
 * Sends a request built from par, and optionally a data map, and gives the handler a response of
 * type R; the sendL methods have the same signatures.
 */
package com.tellelix.request;

import java.util.Map;

public interface RequestSender {
    <R> void send(Object[] par, Class<R> responseClazz, IMidRequestHandler<R> handler);

    <R> void send(Object[] par, Map<String, Object> data, Class<R> responseClazz, IMidRequestHandler<R> handler);

    <R> void sendL(Object[] par, Class<R> responseClazz, IMidRequestHandler<R> handler);

    <R> void sendL(Object[] par, Map<String, Object> data, Class<R> responseClazz, IMidRequestHandler<R> handler);
}
