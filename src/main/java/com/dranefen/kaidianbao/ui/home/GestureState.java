package com.dranefen.kaidianbao.ui.home;

/**
 * 区分移动、删除、滚动、快速滑动之类的手势的状态
 */
public enum GestureState {
    /**
     * 初始状态, 尚未发生任何手势
     */
    GS_None,
    /**
     * 编辑模式内移动状态
     */
    GS_Moving,
    /**
     * 编辑模式内删除状态
     */
    GS_Deleting,
    /**
     * 非编辑模式内滚动状态<br/>
     */
    GS_Scrolling,
    /**
     * 非编辑模式内快速滑动状态<br/>
     */
    GS_Fling
}
