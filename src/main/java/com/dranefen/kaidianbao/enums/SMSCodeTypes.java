/*
 * Numbers its three constants through the counter in EnumsSMSCodeTypes, so Register is 0,
 * FindPassword 1 and SettingBank 2; getCode returns that number as a decimal string.
 */
package com.dranefen.kaidianbao.enums;

/**
 *
 * 短信验证码
 *
 */
public enum SMSCodeTypes {

    Register             ,
    FindPassword       ,
    SettingBank        ;

    private int code;

    private SMSCodeTypes(int code) {
        this.code = code;
        EnumsSMSCodeTypes._basecode = this.code + 1;
    }

    private SMSCodeTypes() {
        this.code = EnumsSMSCodeTypes._basecode;
        EnumsSMSCodeTypes._basecode = EnumsSMSCodeTypes._basecode + 1;
    }

    public String getCode() {
        return String.valueOf(this.code);
    }

}
