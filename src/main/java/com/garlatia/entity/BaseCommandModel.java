/*
 * Serializes the fields of a subclass instance to JSON with Gson, for both toString and toBytes;
 * the bytes use the platform default charset.
 */
package com.garlatia.entity;

import com.google.gson.Gson;

import java.io.Serializable;

/**
 * 命令实体的基类，以JSON形式输出
 */
public class BaseCommandModel implements Serializable {
    @Override
    public String toString() {
        return new Gson().toJson(this);
    }

    /**
     * 得到本模型JSON字符串的字节数据
     *
     * @return 返回本模型的数据字节实现
     */
    public byte[] toBytes() {
        return toString().getBytes();
    }
}
