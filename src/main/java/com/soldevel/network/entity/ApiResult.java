package com.soldevel.network.entity;

/**
 * The servers' answer around its data: code SUCCESS, or another code with a message.
 */
public class ApiResult<T> {
    public static final int SUCCESS = 200;

    public int code;
    public String message;
    public T data;
}
