/*
 * Stand-in for com.sun.jdmk.comm.AuthInfo of Java DMK (not served by any package registry):
 * a login and password that HtmlAdaptorServer accepts under basic authentication.
 */
package com.sun.jdmk.comm;

public class AuthInfo {
  private String login;
  private String password;

  public String getLogin() {
    return login;
  }

  public void setLogin(String login) {
    this.login = login;
  }

  public String getPassword() {
    return password;
  }

  public void setPassword(String password) {
    this.password = password;
  }
}
