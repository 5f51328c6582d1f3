/*
 * Holds the counter that SMSCodeTypes' constructors read and advance, starting at 0.
 */
package com.dranefen.kaidianbao.enums;

/**
 *
 * 短信验证码
 *
 */
class EnumsSMSCodeTypes {
    public static int _basecode = 0;
}
