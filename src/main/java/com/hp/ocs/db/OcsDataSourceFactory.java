/*
 * Keeps a process-wide registry from DSN names to OcsDataSource instances; each data source adds
 * itself through put at the end of its constructor, and getDataSource looks one up. As a JNDI
 * ObjectFactory, it turns a Reference made by OcsDataSource.getReference back into the registered
 * instance, or null if that DSN is not registered in this JVM. close closes the pools of all
 * registered data sources.
 */
package com.hp.ocs.db;

import java.sql.SQLException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

import javax.naming.Context;
import javax.naming.Name;
import javax.naming.RefAddr;
import javax.naming.Reference;
import javax.naming.spi.ObjectFactory;

public class OcsDataSourceFactory implements ObjectFactory
{

	public static OcsDataSource getDataSource(String dsn)
	{
		return _dsn2DataSource.get(dsn);
	}

	public static void close()
	{
		synchronized (_dsn2DataSource)
		{
			for (Iterator iter = _dsn2DataSource.values().iterator(); iter.hasNext();)
			{
				OcsDataSource element = (OcsDataSource) iter.next();
				element.close();
			}
		}
	}

	/**
	 * close locks the map while iterating, as a synchronized map requires.
	 */
	private static Map<String, OcsDataSource> _dsn2DataSource = Collections.synchronizedMap(new HashMap<String, OcsDataSource>());

	/*
	 * (non-Javadoc)
	 * 
	 * @see javax.naming.spi.ObjectFactory#getObjectInstance(java.lang.Object,
	 * javax.naming.Name, javax.naming.Context, java.util.Hashtable)
	 */
	public Object getObjectInstance(Object obj, Name name, Context ctx, Hashtable<?, ?> environment) throws Exception
	{
		if (obj instanceof Reference == false)
		{
			throw new IllegalStateException(name + " is not a Reference.");
		}
		Reference ref = (Reference) obj;
		if (ref.getClassName().equals(OcsDataSource.class.getName()) == false)
		{
			throw new IllegalStateException(name + " is not a Reference for " + this.getClass());
		}
		RefAddr addr = ref.get("DSN");
		if (addr != null && addr.getContent() != null)
		{
			return _dsn2DataSource.get(addr.getContent().toString());
		} else
		{
			throw new IllegalStateException("Invalid Reference " + name);
		}
	}

	/**
	 * Package-private so that registration goes through the OcsDataSource constructor; a duplicate
	 * DSN is rejected with SQLException.
	 */
	static void put(String dsn, OcsDataSource ds) throws SQLException
	{
		if (_dsn2DataSource.containsKey(dsn))
		{
			throw new SQLException("DSN " + dsn + " has already registered.");
		}
		synchronized (_dsn2DataSource)
		{
			_dsn2DataSource.put(dsn, ds);
		}
	}

}
