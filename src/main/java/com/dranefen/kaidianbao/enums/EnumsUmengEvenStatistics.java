/*
 * Holds the counter that UmengEvenStatistics' constructors read and advance, starting at 0.
 */
package com.dranefen.kaidianbao.enums;

/**
 *  友盟时间统计
 *
 */
class EnumsUmengEvenStatistics {
    public static int _basecode = 0;
}
