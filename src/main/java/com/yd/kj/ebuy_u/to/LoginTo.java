package com.yd.kj.ebuy_u.to;

/**
 * 仅用于登录时，服务器的返回值的封装
 *
 */
public class LoginTo extends UserInfoTo {
}
