/*
 * Gives each command a numeric code through a counter, as the other enums here do, and also adds
 * every constant to EnumsNotificationCMD._enumArray as it is built, so createCMD can map a
 * received code back to its command. The codes run 0-1, 401-402, 101-103, 121-128, 201 and 151.
 */
package com.dranefen.kaidianbao.enums;

import java.util.Iterator;

/**
 *
 *  Notificattion命令
 *
 */
public enum NotificationCMD {

    CMD_7D_NOT_OPEN                     ,   /* 七天未打开            */
    CMD_NEW_VERSION                     ,   /* 检测到新版本          */
    /**
     * The explicit 401 moves the counter to 402, which the next constant takes.
     */
    CMD_ORDER_PAYMENTMADE        (401)  ,   /* 订单界面-已付款      */
    CMD_ORDER_PAYMENTDUE               ,   /* 订单界面-待付款      */
    CMD_EXTRA_ORDER_PAYMENTMADE (101)  ,
    CMD_EXTRA_ORDER_PAYMENTDUE         ,
    CMD_EXTRA_ORDER_SHIPMENTS          ,

    CMD_EXTRA_MY_UPDATE_SHOP     (121) ,   /* 额外的项目-更新微店   */
    CMD_EXTRA_MY_WALLET                ,   /* 额外的项目-我的钱包   */

    CMD_EXTRA_MY_SHARE                 ,   /* 额外的项目-分享给好友 */
    CMD_EXTRA_MY_SECRET                ,   /* 额外的项目-修改密码   */
    CMD_EXTRA_MY_STRATEGY              ,   /* 额外的项目-微店攻略   */
    CMD_EXTRA_MY_FEEDBACK              ,   /* 额外的项目-意见反馈   */
    CMD_EXTRA_MY_UPDATE                ,   /* 额外的项目-更新检测   */
    CMD_EXTRA_MY_ABOUT                 ,   /* 额外的项目-关于开点宝 */

    CMD_EXTRA_PRODUCT_BROWSER   (201)  ,   /* 产品界面-浏览        */

   /**
    * An explicit code may be lower than the one before it: 151 follows 201, and the counter drops
    * to 152.
    */
   CMD_EXTRA_PRODUCT_N            (151) ,  /* 额外的项目-N  */
    ;

    private int code;

    private NotificationCMD(int code) {
        this.code = code;
        EnumsNotificationCMD._basecode = this.code + 1;
        // Registration follows declaration order, so _enumArray ends up holding all 17 constants
        // in the same order as values().
        EnumsNotificationCMD._enumArray.add(this);
    }

    private NotificationCMD() {
        this.code = EnumsNotificationCMD._basecode;
        EnumsNotificationCMD._basecode = EnumsNotificationCMD._basecode + 1;
        EnumsNotificationCMD._enumArray.add(this);
    }

    public String getCode() {
        return String.valueOf(this.code);
    }

    /**
     * Walks the registry and returns the first constant whose code equals the argument, or null
     * when none does: createCMD(402) gives CMD_ORDER_PAYMENTDUE and createCMD(300) gives null.
     * Calling this static method initializes the enum first, so the list is already filled. If two
     * constants ever shared a code, the one declared earlier would win.
     */
    public static NotificationCMD createCMD(int code) {
        NotificationCMD cmd = null;
        Iterator<NotificationCMD> ite = EnumsNotificationCMD._enumArray.iterator();
        while (ite.hasNext()) {
            cmd = ite.next();
            if (cmd.code == code) {
                return cmd;
            }
        }
        return null;
    }

}
