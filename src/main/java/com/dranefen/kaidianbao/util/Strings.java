package com.dranefen.kaidianbao.util;

/**
 * isEmpty, isNotEmpty and join come from droidparts' Strings.
 */
public class Strings extends org.droidparts.util.Strings {
}
