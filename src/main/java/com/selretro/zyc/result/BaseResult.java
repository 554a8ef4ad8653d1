/*
 * Server response base holding a code and a message; isSuccess is true only when code is 0.
 */
package com.selretro.zyc.result;

/**
 * 基础返回值：code 为 0 表示成功
 */
public class BaseResult {
    private int code;
    private String msg = "";

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public boolean isSuccess() {
        return code == 0;
    }
}
