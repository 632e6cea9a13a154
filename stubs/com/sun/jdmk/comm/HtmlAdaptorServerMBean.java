/*
 * Stand-in for com.sun.jdmk.comm.HtmlAdaptorServerMBean of Java DMK (not served by any package
 * registry): the management interface JMXServer uses, the Port attribute and start/stop.
 */
package com.sun.jdmk.comm;

public interface HtmlAdaptorServerMBean {
  void setPort(int port);

  void start();

  void stop();
}
