package com.telnorix.tools.tpool;

/**
 * Work run by a pool thread with no result (see ThreadPool.allocateOnewayService).
 */
public interface OnewayService {
    /**
     * @param argument
     *            the argument given to ThreadPool.allocateOnewayService
     */
    void service(Object argument);
}
