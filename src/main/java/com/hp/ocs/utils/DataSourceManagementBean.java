/*
 * Exposes the live counters and settings of one connection pool, a SharedPoolDataSource and its
 * DriverAdapterCPDS, as a JMX model MBean built by commons-modeler. A static initializer loads the
 * MBean metadata once, from an XML resource named after this class. ConnectionPoolManager creates
 * one instance per data source name and registers the MBean returned by getMBean as
 * "domain:name=<dsn>". Each getter reads the pool at call time, so values reflect its current
 * state.
 */
package com.hp.ocs.utils;

import java.util.Date;

import javax.management.MBeanException;
import javax.management.modelmbean.ModelMBean;

import org.apache.commons.dbcp.cpdsadapter.DriverAdapterCPDS;
import org.apache.commons.dbcp.datasources.SharedPoolDataSource;
import org.apache.commons.modeler.ManagedBean;
import org.apache.commons.modeler.Registry;

public class DataSourceManagementBean {

	/**
	 * The cast throws ClassCastException if the data source was given any other kind of
	 * ConnectionPoolDataSource.
	 */
	public DataSourceManagementBean(String name, SharedPoolDataSource ds) {
		_name = name;
		_ds = ds;
		_cpds = (DriverAdapterCPDS)_ds.getConnectionPoolDataSource();
	}
	
	private Date _startTime = new Date();
	private SharedPoolDataSource _ds;
	private DriverAdapterCPDS _cpds;
	private String _name;
	private ModelMBean _mbean;
	
	private static ManagedBean _managedBean;
	static {
		String mbeanDesc = DataSourceManagementBean.class.getName();
		String mbeanDescPath = "/" + mbeanDesc.replace('.', '/') + ".xml";
		Registry reg = Registry.getRegistry(null, null);
		try {
			reg.loadMetadata(DataSourceManagementBean.class.getResourceAsStream(mbeanDescPath));
		} catch (Exception e) {
			e.printStackTrace(System.err);
		}
		_managedBean = reg.findManagedBean(DataSourceManagementBean.class.getName());
	}

	public Date getStartTime() {
		return _startTime;
	}
	
	public int getNumActive() {
		return _ds.getNumActive();
	}

	public int getNumIdle() {
		return _ds.getNumIdle();
	}
	public int getMaxIdle() {
		return _ds.getMaxIdle();
	}
	
	
	/**
	 * Converts milliseconds to whole seconds by integer division: 1800000 gives 1800, and 1500
	 * gives 1.
	 */
	public int getMinEvictableIdleTime() {
		return _ds.getMinEvictableIdleTimeMillis()/1000;
	}

	public int getNumTestsPerEvictionRun() {
		return _ds.getNumTestsPerEvictionRun();
	}
	
	public int getMaxActive() {
		return _ds.getMaxActive();
	}
	
	public int getMaxWait() {
		return _ds.getMaxWait();
	}
	
	public boolean getTestOnBorrow() {
		return _ds.getTestOnBorrow();
	}
	
	public boolean getTestOnReturn() {
		return _ds.getTestOnReturn();
	}
	
	public boolean getTestWhileIdle() {
		return _ds.getTestWhileIdle();
	}
	
	/**
	 * The default of -1 milliseconds, where no evictor runs, shows as 0 seconds here.
	 */
	public int getTimeBetweenEvictionRuns() {
		return _ds.getTimeBetweenEvictionRunsMillis()/1000;
	}
	
	public String getValidationQuery() {
		return _ds.getValidationQuery();
	}

	public int getMaxPreparedStatements() {
		return _cpds.getMaxPreparedStatements();
	}
	
	public String getDriver() {
		return _cpds.getDriver();
	}
	
	public String getUser() {
		return _cpds.getUser();
	}
	
	public String getUrl() {
		return _cpds.getUrl();
	}
	
	public String getName() {
		return _name;
	}
	
	public void reset() {
		
	}
	
	/**
	 * The MBean is created once and then cached. The method returns null when the static metadata
	 * was not found, and wraps any other creation failure in MBeanException.
	 */
	public ModelMBean getMBean() throws MBeanException {
		if (_mbean != null)
			return _mbean;

		if (_managedBean == null)
			return null;
		
		try
		{
			_mbean = _managedBean.createMBean(this);
			return _mbean;
		} 
		catch (Exception e)
		{
			if (e instanceof MBeanException)
				throw (MBeanException)e;
			throw new MBeanException(e);
		}
	}
	
	public static ManagedBean getManagedBean() {
		return _managedBean;
	}
}
