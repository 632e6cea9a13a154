/*
 * Callbacks DBMonitor makes around each reload, typed by the monitored entity; objectModified gets
 * a null old object for new rows.
 */
package com.hp.ocs.hibernate;

public interface DBMonitorObserver<T> {

	public void beforeReload(DBMonitor dbloader);
	public void objectModified(DBMonitor dbloader, T oldobj, T newobj);

	public void objectRemoved(DBMonitor dbloader, T obj);

	public void afterReload(DBMonitor dbloader);

	public void errorOccured(DBMonitor dbloader, String msg, Exception e);

}
