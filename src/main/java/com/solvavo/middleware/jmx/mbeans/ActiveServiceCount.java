package com.solvavo.middleware.jmx.mbeans;

/**
 * The MBean that MiddlewareValidationListener registers when mbeans.instantiation is true.
 */
public class ActiveServiceCount implements ActiveServiceCountMBean {
}
