/*
 * Holds a counter starting at 0 and an initially empty list typed for RestApiCode constants.
 */
package com.dranefen.kaidianbao.enums;

import java.util.ArrayList;
import java.util.List;

/**
 *
 * RestApiCode
 *
 */
class EnumsRestApiCode {
    public static int _basecode = 0;
    public static List<RestApiCode> _enumArray = new ArrayList<RestApiCode>();
}
