package com.hp.bon.jmx;

import java.io.IOException;
import java.io.InputStream;
import java.lang.management.ManagementFactory;
import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.rmi.Naming;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.UnicastRemoteObject;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.management.Attribute;
import javax.management.MBeanException;
import javax.management.MBeanServer;
import javax.management.ObjectName;
import javax.management.modelmbean.ModelMBean;
import javax.management.remote.JMXConnectorServer;
import javax.management.remote.JMXConnectorServerFactory;
import javax.management.remote.JMXServiceURL;

import org.apache.commons.modeler.ManagedBean;

/**
 * JMX Server implementation refer to org.apache.commons.modeler.
 */
public class JMXServer {
  public static enum HttpProvider {
    @SuppressWarnings("serial")
    JDMK, @SuppressWarnings("serial")
    MX4J
  }

  /**
   * @return the instance
   */
  public static JMXServer getInstance() {
    return _instance;
  }

  private static JMXServer _instance = new JMXServer();

  private JMXServer() {
  }

  public void start(String serverName, int rmiPort, int httpPort) {
    start(serverName, null, rmiPort, HttpProvider.MX4J, httpPort, null, null);
  }

  public void start(String serverName, String rmiHost, int rmiPort, HttpProvider httpProvider, int httpPort) {
    start(serverName, rmiHost, rmiPort, httpProvider, httpPort, null, null);
  }

  /**
   * Start JMX Server.
   * 
   * @param serverName
   *          - to distinguish JMX Servers registered by multiple JMX servers
   * @param rmiHost
   *          - host name that expecting to register to rmi registry
   */
  public void start(String serverName, String rmiHost, int rmiPort, HttpProvider httpProvider, int httpPort, String user,
      String password) {
    _mbs = ManagementFactory.getPlatformMBeanServer();
    _serverName = serverName;
    _namePrefix = _serverName + ":name=";

    if (httpPort > 0)
      startHttp(httpPort, httpProvider, user, password);

    if (rmiPort > 0) {
      try {
        if (rmiHost == null) {
          rmiHost = "localhost";
        }
        System.setProperty("java.rmi.server.hostname", rmiHost);
        _rmiHost = rmiHost;
        _rmiPort = rmiPort;
        _jmxURL = new JMXServiceURL("service:jmx:rmi:///jndi/rmi://" + rmiHost + ":" + rmiPort + "/" + _serverName);
        _adapterRMI = JMXConnectorServerFactory.newJMXConnectorServer(_jmxURL, null, _mbs);
        try {
          _adapterRMI.start();
        } catch (IOException exc) {
          if (exc.getMessage().indexOf("Connection refused") >= 0) {
            // Create RMI registry when it doesn't exist.
            try {
              _rmiRegistryLocal = LocateRegistry.createRegistry(rmiPort);
            } catch (RemoteException exc2) {
              LOG.warning("Create registry on " + rmiPort + " error, maybe already created!");
              _rmiRegistryLocal = LocateRegistry.getRegistry("0.0.0.0", rmiPort);
            }
            LOG.info("Started RMI registry on port " + rmiPort);
            _adapterRMI.start();
          }else{
            throw exc;
          }
        }

        LOG.info("Started JMX RMI Adapter on " + _jmxURL);

        if (_rmiRegistryLocal == null) {
          _rmiRegistryLocal = LocateRegistry.getRegistry("localhost", rmiPort);
        }
        
        for(String key :_rmiRegistryLocal.list()) {
          LOG.info("Registered Name:"+ key);
        }
      } catch (Exception e) {
        LOG.log(Level.SEVERE, "Failed while starting JMX RMI on port " + rmiPort, e);
      }
    }
  }

  /**
   * Start HttpAdapter by using reflection to avoid dependency on JDMK.
   * 
   * @param httpPort
   * @param httpProvider
   * @param user
   * @param password
   */
  private void startHttp(int httpPort, HttpProvider httpProvider, String user, String password) {
    try {
      _httpAdapterName = new ObjectName(_namePrefix + "HttpAdaptor");
      switch (httpProvider) {
      case JDMK:
        // use reflection to avoid compilation dependency on JDMK library
        Object jdmkAdapter = Class.forName("com.sun.jdmk.comm.HtmlAdaptorServer").newInstance();
        _mbs.registerMBean(jdmkAdapter, _httpAdapterName);
        _mbs.setAttribute(_httpAdapterName, new Attribute("Port", new Integer(httpPort)));
        if (user != null && password != null) {
          Class jdmkAuthInfo = Class.forName("com.sun.jdmk.comm.AuthInfo");
          Object jdmkAuthInfoInstance = jdmkAuthInfo.newInstance();

          jdmkAuthInfo.getMethod("setLogin", new Class[] { String.class }).invoke(jdmkAuthInfoInstance, user);
          jdmkAuthInfo.getMethod("setPassword", new Class[] { String.class }).invoke(jdmkAuthInfoInstance, password);
          Method addAuthMethod = jdmkAdapter.getClass().getDeclaredMethod("addUserAuthenticationInfo",
              new Class[] { jdmkAuthInfo });
          addAuthMethod.invoke(jdmkAdapter, jdmkAuthInfoInstance);
          LOG.info("Added User Authentication to HttpAdapter for user " + user);
        }
        break;
      case MX4J:
        Object mx4jAdapter = Class.forName("mx4j.tools.adaptor.http.HttpAdaptor").newInstance();
        _mbs.registerMBean(mx4jAdapter, _httpAdapterName);
        _mbs.setAttribute(_httpAdapterName, new Attribute("Port", Integer.valueOf(httpPort)));
        _mbs.setAttribute(_httpAdapterName, new Attribute("Host", "0.0.0.0"));

        // Start XSLT stylesheet
        ObjectName processorName = new ObjectName("Http:name=XSLTProcessor");
        Object processor = Class.forName("mx4j.tools.adaptor.http.XSLTProcessor").newInstance();
        _mbs.registerMBean(processor, processorName);
        _mbs.setAttribute(_httpAdapterName, new Attribute("ProcessorName", processorName));
        _mbs.setAttribute(processorName, new Attribute("UseCache", Boolean.FALSE));

        if (user != null && password != null) {
          _mbs.setAttribute(_httpAdapterName, new Attribute("AuthenticationMethod", "basic"));
          _mbs.invoke(_httpAdapterName, "addAuthorization", new Object[] { user, password }, new String[] {
              "java.lang.String", "java.lang.String" });
          LOG.info("Added User Authentication to HttpAdapter for user " + user);
        }
        break;
      default:
        return;
      }

      _mbs.invoke(_httpAdapterName, "start", null, null);
      LOG.info("Started JMX HttpAdapter on port " + httpPort + " by provider " + httpProvider);
    } catch (Exception ex) {
      LOG.log(Level.SEVERE, "Failed while starting JMX HttpAdapter on port " + httpPort + " by provider " + httpProvider,
          ex);
    }
  }

  /**
   * Register JMXBean directly.
   * 
   * @param object
   * @return whether succeed or not.
   */
  public synchronized boolean register(Object object, String beanName) {
    ObjectName oname;
    try {
      oname = new ObjectName(_namePrefix + beanName);
      _mbs.registerMBean(object, oname);
    } catch (Exception ex) {
      LOG.log(Level.WARNING, "Fail to register into" + _serverName + "! ", ex);
      return false;
    }
    _mapBeanname2ObjectName.put(_namePrefix + beanName, oname);
    return true;
  }

  /**
   * Unregister JMXBean by the key it was stored under in register method (name prefix plus bean name), so that we can
   * find the ObjectName.
   * 
   * @param beanName
   * @return whether succeed or not
   */
  public synchronized boolean unRegister(String beanName) {
    try {
      _mbs.unregisterMBean(_mapBeanname2ObjectName.get(beanName));
      _mapBeanname2ObjectName.remove(beanName);
    } catch (Exception ex) {
      LOG.log(Level.WARNING, "Fail to unRegisted[" + beanName + "] from JMX! ", ex);
      return false;
    }
    return true;
  }

  /**
   * Find bean instance by class.
   * 
   * @param clazz
   * @return null if not found.
   */
  public synchronized Object findBean(Class clazz) {
    try {
      for (ObjectName name : new ArrayList<ObjectName>(_mapBeanname2ObjectName.values())) {
        if (_mbs.getMBeanInfo(name).getClassName().equals(clazz.getName())) {
          return _mbs.getObjectInstance(name);
        }
      }
    } catch (Exception ex) {
      LOG.log(Level.WARNING, "Fail to findMBean " + clazz, ex);
    }
    return null;
  }

  public MBeanServer getMBeanServer() {
    return _mbs;
  }

  public void stop() {
    if (_httpAdapterName != null) {
      LOG.info("Stopping JMX HttpAdapter:" + _httpAdapterName);
      try {
        _mbs.invoke(_httpAdapterName, "stop", null, null);
      } catch (Exception exc) {
        LOG.log(Level.WARNING, "Fail to stop JMX HttpAdapter ", exc);
      }
    }
    if (_adapterRMI != null) {
      try {
        // Unexport and Unbind all remote object that registered by current JVM.
        for (String name : _rmiRegistryLocal.list()) {
          LOG.info("Stopping service " + name);
          // The registry holds stubs, which can not be unexported; a service bound by rmiBind is taken from its own
          // record.
          Remote service = _mapNaming2Service.containsKey(name) ? _mapNaming2Service.remove(name) : _rmiRegistryLocal
              .lookup(name);
          _rmiRegistryLocal.unbind(name);
          try {
            UnicastRemoteObject.unexportObject(service, true);
          } catch (Exception e) {
            // ignore
          }
        }
        try {
          UnicastRemoteObject.unexportObject(_rmiRegistryLocal, true);
        } catch (Exception e) {
          // a registry this JVM did not create is a stub and can not be unexported
        }
        LOG.info("Stopping JMX RMI " + _adapterRMI);
        _adapterRMI.stop();
      } catch (Exception ex) {
      }
    }
    for (String beanName : new ArrayList<String>(_mapBeanname2ObjectName.keySet())) {
      unRegister(beanName);
      LOG.info("Stopped JMX MBean " + beanName);
    }
    LOG.info("Stopped JMX Server " + _serverName + ".");
  }

  /**
   * @see #registerModeler(String, Object, String, String)
   */
  public boolean registerModeler(Object object) throws MBeanException {
    return registerModeler(null, object, null, null);
  }

  /**
   * @see #registerModeler(String, Object, String, String)
   */
  public boolean registerModeler(Object object, String domain, String objectName) throws MBeanException {
    return this.registerModeler(null, object, domain, objectName);
  }

  /**
   * @see #registerModeler(String, Object, String, String)
   */
  public boolean registerModeler(Object object, String id) throws MBeanException {
    return this.registerModeler(id, object, null, null);
  }

  /**
   * Register Model Bean to JMX Server by Apache commons modeler. By default, the full class name of object is used to
   * find the ManagedBean metadata defined in MBeanDefinition, and also name in ObjectName of mbean. Sometimes, you may
   * want to use different full class name as ManagedBean ID identify the ManagedBean metadata (that will result a
   * different attribute and operation list), and don't use the full class name as the name in ObjectName, in this case,
   * you should call this API explicitly.
   * 
   * @param id
   *          , Managed Bean ID used find the ManagedBean metadata, if null, using full class name as bean ID.
   * @param object
   *          the model bean instance
   * @param domain
   *          The domain part that will be used in ObjectName, if null the domain of the metadata is used.
   * @param objectName
   *          The name part that will be used in ObjectName, if null the name of the metadata is used. You should
   *          change this so that the domain and name combine a unique ObjectName if you use the same class object in
   *          different JMX Server (like both Registry Server and Agent).
   * @return true when success
   * @throws MBeanException
   *           when any error
   */
  public boolean registerModeler(String id, Object object, String domain, String objectName) throws MBeanException {
    if (id == null)
      id = object.getClass().getName();
    ManagedBean mbeanMetaData = _mapID2MBeanMetadata.get(id);
    if (mbeanMetaData == null) {
      tryLoadMBeanDefinition(object.getClass());
      mbeanMetaData = _mapID2MBeanMetadata.get(id);
    }
    if (mbeanMetaData == null)
      throw new MBeanException(new IllegalArgumentException("Undefined ManagedBean ID:" + id));
    try {
      if (domain == null)
        domain = mbeanMetaData.getDomain();
      if (objectName == null) {
        objectName = mbeanMetaData.getName();
      }
      ObjectName oname = new ObjectName(domain + ":name=" + objectName);
      ModelMBean modelBean = mbeanMetaData.createMBean(object);
      _mbs.registerMBean(modelBean, oname);
    } catch (Exception ex) {
      if (ex instanceof MBeanException)
        throw (MBeanException) ex;
      LOG.log(Level.WARNING, "Fail to register MBean, ID:" + id + ",name=" + objectName + ",object=" + object, ex);
      throw new MBeanException(ex);
    }
    return true;
  }

  /**
   * Try load MBean definition as ClassName + MBean.xml from resource folder.
   * 
   * @param definitionClass
   *          The Bean definition class, as same as which class used to register Model MBean.
   */
  private void tryLoadMBeanDefinition(Class definitionClass) {
    String className = definitionClass.getName();
    String xmlForManagedObject = "/" + className.replace('.', '/') + "MBean.xml";
    try {
      loadMBeanDefinition(definitionClass.getResourceAsStream(xmlForManagedObject));
      LOG.info("Loaded MBean definition from " + definitionClass.getResource(xmlForManagedObject));
    } catch (IOException exc) {
      LOG.log(Level.WARNING, "Failed to load MBean definition from " + definitionClass.getResource(xmlForManagedObject));
    }
  }

  /**
   * Load Managed Bean definition from InputStream, this MBean definition can be defined as xml file, so that each Model
   * MBean can be easily understood by simple comments. If the Model MBean is registered as a Generic MBean, the
   * Attributes defined in MBean Definition is simple, it is just used to hold the AttributeName and MethodName of its
   * Getter method for each attribute. We don't need to define the default value here for attribute, but we may need to
   * do this when it is registered as generic MBean.
   * 
   * @param inputStream
   */
  public List<ManagedBean> loadMBeanDefinition(InputStream inputStream) throws IOException {
    // load ModelMBean definition file
    List<ManagedBean> result = new ArrayList<ManagedBean>();
    org.apache.commons.modeler.Registry registry = org.apache.commons.modeler.Registry.getRegistry(null, null);
    try {
      registry.loadMetadata(inputStream);
    } catch (Exception e) {
      LOG.log(Level.SEVERE, "Load MBean Definition error", e);
      throw new IOException(e.getMessage());
    }
    // Find the managedBean defined
    String[] mbeans = registry.findManagedBeans();
    for (String mbean : mbeans) {
      ManagedBean mbeanInfo = registry.findManagedBean(mbean);
      _mapID2MBeanMetadata.put(mbeanInfo.getName(), mbeanInfo);
      result.add(mbeanInfo);
    }
    return result;
  }

  public JMXServiceURL getJmxURL() {
    return _jmxURL;
  }

  /**
   * Bind remote object to RMI registry by default name(simplename of class).
   * 
   * @see #rmiBind(String, Remote)
   * @param service
   * @return rmi naming.
   */
  public String rmiBind(Remote service) throws MalformedURLException, RemoteException {
    return rmiBind(null, service);
  }

  /**
   * Bind remote object to RMI registry, replacing any existing binding of the naming.
   * 
   * @param naming
   *          , if null, using class simple name as Naming.
   * @param service
   * @return naming used to register.
   */
  public String rmiBind(String naming, Remote service) throws MalformedURLException, RemoteException {
    if (naming == null)
      naming = service.getClass().getSimpleName();
    String name = "rmi://" + _rmiHost + ":" + _rmiPort + "/" + naming;

    Naming.rebind(name, service);
    _mapNaming2Service.put(naming, service);
    LOG.info("Binded RMI name " + name + " to service " + service);
    return name;
  }

  @Override
  public String toString() {
    return String.valueOf(_jmxURL);
  }

  private Map<String, Remote> _mapNaming2Service = new HashMap<String, Remote>();
  private Map<String, ManagedBean> _mapID2MBeanMetadata = new HashMap<String, ManagedBean>();
  private String _serverName;
  private String _namePrefix;
  private MBeanServer _mbs;
  private Registry _rmiRegistryLocal;

  private ObjectName _httpAdapterName;
  private JMXConnectorServer _adapterRMI;
  private JMXServiceURL _jmxURL;
  private String _rmiHost;
  private int _rmiPort;
  private static HashMap<String, ObjectName> _mapBeanname2ObjectName = new HashMap<String, ObjectName>();
  private static Logger LOG = Logger.getLogger(JMXServer.class.getPackage().getName());
}
