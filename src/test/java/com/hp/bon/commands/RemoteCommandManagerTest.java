/*
 * Checks RemoteCommandManager through a JMX server's RMI registry. An observer with annotated
 * handlers is registered, the exported stub is looked up, and status and parameter commands are
 * called on it. After stop the stub must be unusable. A second test checks that registration
 * refuses a repeated observer and a handler that takes parameters.
 */
package com.hp.bon.commands;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.net.ServerSocket;
import java.rmi.NoSuchObjectException;
import java.rmi.registry.LocateRegistry;

import org.junit.Test;

import com.hp.bon.jmx.JMXServer;

public class RemoteCommandManagerTest {
  public static class Observer {
    /**
     * Volatile because the handler runs on an RMI call thread while the test thread reads the
     * count.
     */
    static volatile int timeoutCalls;

    @CommandChangeAppStatus('R')
    public char running() {
      return 'R';
    }

    @CommandParameterChanged(group = "db", name = "timeout")
    public void timeoutChanged() {
      timeoutCalls++;
    }
  }

  public static class ParameterisedObserver extends Observer {
    @CommandParameterChanged(group = "db", name = "size")
    public void sizeChanged(int size) {
    }
  }

  @Test
  public void testCommandsOverRmi() throws Exception {
    // Binding port 0 picks a free port. The socket is closed so the server can take that port.
    ServerSocket socket = new ServerSocket(0);
    int rmiPort = socket.getLocalPort();
    socket.close();
    JMXServer server = JMXServer.getInstance();
    server.start("Commands", rmiPort, 0);
    RemoteCommandInterface remote;
    try {
      RemoteCommandManager.getInstance().addObserver(new Observer());
      server.rmiBind(RemoteCommandManager.getInstance().getInterfaceImpl());
      remote = (RemoteCommandInterface) LocateRegistry.getRegistry("127.0.0.1", rmiPort).lookup("RemoteCommandImpl");

      assertEquals('R', remote.switchAppStatus('R'));
      try {
        remote.switchAppStatus('Q');
        fail("no method for status Q");
      } catch (IllegalArgumentException e) {
        assertEquals("Invalid command switchAppStatus(Q)", e.getMessage());
      }
      // The manager is a singleton that other tests may also feed, so the test checks that the
      // count grows rather than comparing an exact value.
      int calls = Observer.timeoutCalls;
      assertTrue(remote.onParameterChanged(1, "db", "timeout"));
      assertTrue(Observer.timeoutCalls > calls);
      // No handler is registered for that parameter, so the call reports false.
      assertFalse(remote.onParameterChanged(1, "db", "unknown"));
    } finally {
      server.stop();
    }
    // After stop the object is no longer exported, so the old stub must throw
    // NoSuchObjectException.
    try {
      remote.switchAppStatus('R');
      fail("still exported after stop");
    } catch (NoSuchObjectException expected) {
    }
  }

  @Test
  public void testObserverRefused() {
    Observer observer = new Observer();
    RemoteCommandManager.getInstance().addObserver(observer);
    try {
      RemoteCommandManager.getInstance().addObserver(observer);
      fail("same observer registered twice");
    } catch (IllegalArgumentException e) {
      assertTrue(e.getMessage().endsWith("has already registered to CommandChangeAppStatus!"));
    }
    try {
      // sizeChanged takes an int, which the manager rejects for parameter-change handlers.
      RemoteCommandManager.getInstance().addObserver(new ParameterisedObserver());
      fail("handler with a parameter registered");
    } catch (IllegalArgumentException e) {
      assertTrue(e.getMessage().endsWith("must not have any parameters!"));
    }
  }
}
