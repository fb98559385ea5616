/*
 * Holds the WX and QQ app ID strings as shared constants.
 */
package com.yd.kj.ebuy_u;

/**
 * 全局常量
 */
public class Constants {
    public static final String WX_APP_ID = "YOUR_WX_APP_ID";
    public static final String QQ_APP_ID = "YOUR_QQ_APP_ID";
}
