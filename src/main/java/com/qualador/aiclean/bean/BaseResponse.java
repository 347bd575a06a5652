package com.qualador.aiclean.bean;

/**
 * The server's answer: code 0 is success, any other code an error described by msg.
 */
public class BaseResponse<T> {
    public static final int CODE_SUCCESS = 0;

    public int code = CODE_SUCCESS;
    public String msg;
    public T data;
}
