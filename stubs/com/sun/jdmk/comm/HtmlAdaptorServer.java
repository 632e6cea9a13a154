/*
 * Stand-in for com.sun.jdmk.comm.HtmlAdaptorServer of Java DMK (not served by any package registry):
 * an MBean that, once started, serves on its Port an HTML page listing the MBeans registered in
 * the MBean server it is registered in. With AuthInfo added, the page needs basic authentication.
 */
package com.sun.jdmk.comm;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

import javax.management.MBeanRegistration;
import javax.management.MBeanServer;
import javax.management.ObjectName;

import com.sun.net.httpserver.BasicAuthenticator;
import com.sun.net.httpserver.HttpContext;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

/**
 * Serves one HTML page on Port, from start() to stop(), listing the names of the MBeans in the
 * server it was registered in, which preRegister records. The page only lists names, unlike Java
 * DMK's adaptor, which also shows each MBean's attributes and operations and lets them be set or
 * invoked.
 */
public class HtmlAdaptorServer implements HtmlAdaptorServerMBean, MBeanRegistration {
  private int port = 8082;
  private MBeanServer mbs;
  private HttpServer server;
  private final List<AuthInfo> authInfos = new ArrayList<AuthInfo>();

  public void setPort(int port) {
    this.port = port;
  }

  public void addUserAuthenticationInfo(AuthInfo authInfo) {
    authInfos.add(authInfo);
  }

  public synchronized void start() {
    try {
      server = HttpServer.create(new InetSocketAddress(port), 0);
    } catch (IOException e) {
      throw new IllegalStateException("Can not listen on port " + port, e);
    }
    HttpContext context = server.createContext("/", new HttpHandler() {
      public void handle(HttpExchange exchange) throws IOException {
        StringBuilder html = new StringBuilder("<html><head><title>Agent View</title></head><body><ul>\n");
        for (ObjectName name : new TreeSet<ObjectName>(mbs.queryNames(null, null))) {
          html.append("<li>").append(name.toString().replace("&", "&amp;").replace("<", "&lt;")).append("</li>\n");
        }
        byte[] body = html.append("</ul></body></html>\n").toString().getBytes("UTF-8");
        exchange.getResponseHeaders().set("Content-Type", "text/html; charset=UTF-8");
        exchange.sendResponseHeaders(200, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
      }
    });
    if (!authInfos.isEmpty()) {
      context.setAuthenticator(new BasicAuthenticator("JDMK") {
        public boolean checkCredentials(String login, String password) {
          for (AuthInfo info : authInfos) {
            if (info.getLogin().equals(login) && info.getPassword().equals(password))
              return true;
          }
          return false;
        }
      });
    }
    server.start();
  }

  public synchronized void stop() {
    if (server != null) {
      server.stop(0);
      server = null;
    }
  }

  public ObjectName preRegister(MBeanServer server, ObjectName name) {
    mbs = server;
    return name;
  }

  public void postRegister(Boolean registrationDone) {
  }

  public void preDeregister() {
  }

  public void postDeregister() {
  }
}
