package com.telnorix.tools.tpool;

/**
 * Work run by a pool thread that gives back a result (see ThreadPool.allocateService).
 */
public interface Service {
    /**
     * @param argument
     *            the argument given to ThreadPool.allocateService
     * @return the result
     */
    Object service(Object argument) throws Exception;
}
