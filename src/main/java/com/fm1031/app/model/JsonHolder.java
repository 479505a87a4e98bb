/*
 * A generic envelope for API replies: status fields, a message and a payload of type T. toString
 * prints all four fields, using data's own toString.
 */
package com.fm1031.app.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * 接口返回: state 200 成功, code 310 token 过期
 */
public class JsonHolder<T> implements Serializable {
    @Expose
    public int state;
    @Expose
    public int code;
    @Expose
    public String msg;
    @Expose
    public T data;

    @Override
    public String toString() {
        return "JsonHolder{state=" + state + ", code=" + code + ", msg=" + msg + ", data=" + data + "}";
    }
}
