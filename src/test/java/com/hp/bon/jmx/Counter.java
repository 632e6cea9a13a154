package com.hp.bon.jmx;

/**
 * Bean of JMXServerTest: a standard MBean for register, and a model MBean from CounterMBean.xml for registerModeler.
 */
public class Counter implements CounterMBean {
  public int getCount() {
    return 42;
  }
}
