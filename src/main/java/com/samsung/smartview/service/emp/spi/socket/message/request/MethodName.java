package com.samsung.smartview.service.emp.spi.socket.message.request;

/**
 * Method of an EMP request.
 */
public enum MethodName {
    GET,
    POST,
    PUT,
    DELETE
}
