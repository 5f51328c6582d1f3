/*
 * Holds the counter and the registration list that NotificationCMD's constructors fill and
 * createCMD searches.
 */
package com.dranefen.kaidianbao.enums;

import java.util.ArrayList;
import java.util.List;

/**
 *
 *  Notificattion命令
 *
 */
class EnumsNotificationCMD {
    public static int _basecode = 0;
    public static List<NotificationCMD> _enumArray = new ArrayList<NotificationCMD>();
}
