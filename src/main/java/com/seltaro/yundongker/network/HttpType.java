package com.seltaro.yundongker.network;

/**
 * 请求方式枚举
 *
 */
public enum HttpType {
    /**
     * 1、Get请求
     * 2、Post请求
     */
    GET, POST
}
