package com.solvavo.middleware.jmx.mbeans;

/**
 * Management interface of ActiveServiceCount.
 */
public interface ActiveServiceCountMBean {
}
