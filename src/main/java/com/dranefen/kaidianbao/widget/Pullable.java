/*
 * Lets a view report whether it can be pulled down or up.
 */
package com.dranefen.kaidianbao.widget;

public interface Pullable {

    boolean canPullDown();

    boolean canPullUp();
}
