/*
 * Holds the counter that NewsType's constructors read and advance, starting at 0.
 */
package com.dranefen.kaidianbao.enums;

class EnumsNewsType {
    public static int _basecode = 0;
}
