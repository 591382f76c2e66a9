package org.ixvenex;

/**
 * 正在进行形状扫描，需要靠近，需要远离
 *
 */
public enum AutoFindState {
    /**
     * 搜寻合适的边框
     */
    Finding,
    /**
     * 找到合适的边框
     */
    FindOK,
    /**
     * 需要靠近一些
     */
    NeedNear,
    /**
     * 需要远离以下
     */
    NeedAway
}
