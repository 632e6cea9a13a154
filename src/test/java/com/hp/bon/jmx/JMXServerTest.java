/*
 * Tests JMXServer: starting an RMI connector and an optional HTTP adaptor on given ports,
 * registering beans as standard or model MBeans, finding them, and stopping so that the registry,
 * the connector and the beans are gone. freePort supplies the ports, and httpGet reports the
 * status code of a plain GET, sending Basic credentials when given. Every test gets its server
 * from getInstance, and each test that starts the server stops it in a finally block.
 */
package com.hp.bon.jmx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.UnicastRemoteObject;
import java.util.Base64;

import javax.management.MBeanException;
import javax.management.MBeanServerConnection;
import javax.management.ObjectInstance;
import javax.management.ObjectName;
import javax.management.remote.JMXConnector;
import javax.management.remote.JMXConnectorFactory;
import javax.management.remote.JMXServiceURL;

import org.junit.Test;

public class JMXServerTest {
  static int freePort() throws IOException {
    // Port 0 makes the system pick a free port; the socket is closed so that the number can be
    // handed to the server.
    ServerSocket socket = new ServerSocket(0);
    int port = socket.getLocalPort();
    socket.close();
    return port;
  }

  static int httpGet(int port, String userPassword) throws IOException {
    HttpURLConnection conn = (HttpURLConnection) new URL("http://127.0.0.1:" + port + "/").openConnection();
    // Basic authentication sends "user:password", encoded as UTF-8 and then Base64, after "Basic
    // ".
    if (userPassword != null)
      conn.setRequestProperty("Authorization",
          "Basic " + Base64.getEncoder().encodeToString(userPassword.getBytes("UTF-8")));
    try {
      return conn.getResponseCode();
    } finally {
      // disconnect releases the connection after the status code has been read.
      conn.disconnect();
    }
  }

  @Test
  public void testStartRegisterAndStop() throws Exception {
    int rmiPort = freePort();
    int httpPort = freePort();
    JMXServer server = JMXServer.getInstance();
    server.start("Test", rmiPort, httpPort);
    JMXServiceURL url = server.getJmxURL();
    try {
      // The URL reaches the connector through the RMI registry on rmiPort, under the name given to
      // start.
      assertEquals("service:jmx:rmi:///jndi/rmi://localhost:" + rmiPort + "/Test", url.toString());
      Counter counter = new Counter();
      // register places the bean in the domain given to start, so it becomes Test:name=Counter,
      // and its Count attribute comes from getCount.
      assertTrue(server.register(counter, "Counter"));
      JMXConnector client = JMXConnectorFactory.connect(url);
      MBeanServerConnection conn = client.getMBeanServerConnection();
      assertEquals(42, conn.getAttribute(new ObjectName("Test:name=Counter"), "Count"));
      assertEquals(new ObjectName("Test:name=Counter"),
          ((ObjectInstance) server.findBean(Counter.class)).getObjectName());
      assertEquals(200, httpGet(httpPort, null));

      // Without a name, registerModeler uses the class name in the Models domain; with a name it
      // uses that name.
      assertTrue(server.registerModeler(counter));
      assertEquals(42, conn.getAttribute(new ObjectName("Models:name=com.hp.bon.jmx.Counter"), "Count"));
      assertTrue(server.registerModeler(counter, "CountById"));
      assertEquals(42, conn.getAttribute(new ObjectName("Models:name=CountById"), "Count"));

      assertTrue(server.unRegister("Test:name=Counter"));
      assertFalse(conn.isRegistered(new ObjectName("Test:name=Counter")));
      // After the first name is unregistered, findBean by class returns the bean under its new
      // name.
      assertTrue(server.register(counter, "Counter2"));
      assertEquals(new ObjectName("Test:name=Counter2"),
          ((ObjectInstance) server.findBean(Counter.class)).getObjectName());
      client.close();
    } finally {
      server.stop();
    }
    // Stopping unregisters the beans, unexports the registry and unbinds the connector, which the
    // three checks confirm.
    assertFalse(server.getMBeanServer().isRegistered(new ObjectName("Test:name=Counter2")));
    try {
      LocateRegistry.getRegistry("127.0.0.1", rmiPort).list();
      fail("registry still exported");
    } catch (RemoteException expected) {
    }
    try {
      JMXConnectorFactory.connect(url).close();
      fail("connector still bound");
    } catch (IOException expected) {
    }
  }

  @Test
  public void testStopEndsConnectorOnRegistryCreatedBefore() throws Exception {
    int rmiPort = freePort();
    // The registry exists before start, so stop must still end the connector even though the
    // server did not create this registry; the test unexports the registry itself.
    Registry registry = LocateRegistry.createRegistry(rmiPort);
    JMXServer server = JMXServer.getInstance();
    server.start("Pre", rmiPort, 0);
    MBeanServerConnection conn = JMXConnectorFactory.connect(server.getJmxURL()).getMBeanServerConnection();
    conn.getMBeanCount();
    try {
      server.stop();
      // The client connection opened before stop must fail afterwards.
      conn.getMBeanCount();
      fail("connector still serves its client");
    } catch (IOException expected) {
    } finally {
      UnicastRemoteObject.unexportObject(registry, true);
    }
  }

  @Test
  public void testJdmkAdaptorAnswersOnlyWithCredentials() throws Exception {
    int httpPort = freePort();
    JMXServer server = JMXServer.getInstance();
    // Uses the JDMK HTTP adaptor with credentials: no credentials or a wrong password get 401, and
    // the right pair gets 200.
    server.start("Jdmk", null, 0, JMXServer.HttpProvider.JDMK, httpPort, "admin", "secret");
    try {
      assertEquals(401, httpGet(httpPort, null));
      assertEquals(401, httpGet(httpPort, "admin:wrong"));
      assertEquals(200, httpGet(httpPort, "admin:secret"));
    } finally {
      server.stop();
    }
  }

  @Test
  public void testUndefinedManagedBean() {
    try {
      // Object has no managed-bean definition, so registerModeler throws an MBeanException whose
      // target exception names the class.
      JMXServer.getInstance().registerModeler(new Object());
      fail("registered without a definition");
    } catch (MBeanException e) {
      assertEquals("Undefined ManagedBean ID:java.lang.Object", e.getTargetException().getMessage());
    }
  }
}
