package com.dranefen.kaidianbao.helper;

/**
 * getDialIntent comes from droidparts' IntentFactory.
 */
public class IntentFactory extends org.droidparts.util.intent.IntentFactory {
}
