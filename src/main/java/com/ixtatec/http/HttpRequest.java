package com.ixtatec.http;

import java.io.Serializable;

import lombok.Data;

/**
 * The server's envelope {code, message, data}; code 0 means success. Result classes extend it,
 * either raw (their own fields come from data, or they declare their own data list) or typed with
 * themselves, so getData() returns the same class.
 */
@Data
public class HttpRequest<T> implements Serializable {
    private static final long serialVersionUID = 1L;
    private int code;
    private String message;
    private T data;
}
