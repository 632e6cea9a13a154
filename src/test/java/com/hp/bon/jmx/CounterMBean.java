/*
 * Management interface of Counter, exposing its read-only Count attribute.
 */
package com.hp.bon.jmx;

public interface CounterMBean {
  int getCount();
}
