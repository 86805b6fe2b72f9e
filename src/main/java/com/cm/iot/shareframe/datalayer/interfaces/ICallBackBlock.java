/*
 * Outer holder for a nested callback that takes no arguments and returns nothing.
 */
package com.cm.iot.shareframe.datalayer.interfaces;

public interface ICallBackBlock {

    /**
     *
     * trigger block without param.
     *
     */
    public interface IVoidBlock{
        void triggerBlock();
    }
}
