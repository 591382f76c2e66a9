package com.zennetix.ui;

/**
 * 操作监听器
 */
public interface ActionListener {

    /**
     * 完成操作时使用
     */
    int FINISH = 1;
    /**
     * 取消操作时使用
     */
    int CANCEL = 2;

    /**
     * 完成之后执行的回调
     * 
     * @param actionTag
     *            表面该回调在ID为此TAG的Fragment中
     * @param object
     *            返回的对象
     */
    void actionFinish(String actionTag, Object object);

    /**
     * 取消之后执行的回调
     * 
     * @param actionTag
     *            表面该回调在ID为此TAG的Fragment中
     */
    void actionCancel(String actionTag);
}
