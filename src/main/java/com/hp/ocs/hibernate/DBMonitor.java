/*
 * Polls database tables through Hibernate and reports row-level changes to observers. Each
 * registered entity class gets a Monitor holding its snapshot of objects keyed by identifier, its
 * observers and its schedule. A Task on one shared daemon Timer calls reload, which reads every
 * row with a stateless session, compares each row by reflection with the snapshot, fires add,
 * modify and remove callbacks, and then swaps in the new snapshot. A class must be registered
 * before any per-class schedule, observer or getter call, otherwise IllegalArgumentException is
 * thrown. Periodic runs are chained: each Task schedules its successor only after its own reload
 * ends.
 */
package com.hp.ocs.hibernate;

import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.ToStringBuilder;
import org.hibernate.EntityMode;
import org.hibernate.SessionFactory;
import org.hibernate.StatelessSession;
import org.hibernate.cfg.Configuration;
import org.hibernate.metadata.ClassMetadata;
import org.w3c.dom.Document;

public class DBMonitor {

	/**
	 * Per-class polling state shared by the public methods, Task and reload; the Hibernate
	 * metadata fetched here is what reload uses to read each object's identifier.
	 */
	private class Monitor {
		public Monitor(Class clazz,int max) {
			_objectType = clazz;
			// The single Timer is created by the first Monitor and shared by every class; its
			// thread is a daemon, so it does not keep the JVM alive.
			if (_timer == null) {
				_timer = new Timer(getClass().getName() + System.currentTimeMillis(), true);
			}

			_hqlTableName = _objectType.getName();
			_maxCachedCount = max;
			_classMetadata = _sessionFactory.getClassMetadata(_objectType);
			// The snapshot starts empty, so the first reload reports every row as new; max is also
			// the initial capacity, and HashMap rejects a negative capacity with
			// IllegalArgumentException.
			_id2ObjMap = new HashMap<Serializable, Object>(_maxCachedCount);
		}

		List<DBMonitorObserver>	_observers = new CopyOnWriteArrayList<DBMonitorObserver>();
		Class					_objectType;
		int						_maxCachedCount;
		long					_lastReloadTime;
		String					_hqlTableName;
		/**
		 * Most recently scheduled task, cancelled when the class is rescheduled, paused,
		 * re-registered or unregistered.
		 */
		TimerTask				_lastTask;
		ClassMetadata			_classMetadata;
		Map						_id2ObjMap;
		/**
		 * Milliseconds from the end of one reload to the next run; a negative value stops the
		 * chain after the current run.
		 */
		long					_delayToNextExceute;
		/**
		 * Set while reload is working so that overlapping runs are skipped.
		 */
		boolean					_running;
	}

	private class Task extends TimerTask {
		private Monitor _monitor;

		public Task(Monitor monitor) {
			_monitor = monitor;
		}

		@Override
		public void run() {
			// A run that finds a reload in progress returns at once and schedules no follow-up
			// task.
			if (_monitor._running) {
				return;
			}
			// reload handles query errors itself; this catch covers exceptions thrown outside its
			// try, such as from beforeReload callbacks or when the class is no longer registered.
			try {
				reload(_monitor._objectType);
			} catch (RuntimeException e) {
				_log.log(Level.WARNING, "DBMonitor Error! ObjectType:" + _monitor._objectType.getName(), e);
			}
			// Rescheduling after the reload gives a fixed pause from completion: with a 30 s
			// interval and a 5 s reload, runs start about 35 s apart.
			if (_monitor._delayToNextExceute > 0) {
				_monitor._lastTask = new Task(_monitor);
				_timer.schedule(_monitor._lastTask, _monitor._delayToNextExceute);
			}
		}
	}

	public DBMonitor() {
		_sessionFactory = new Configuration().configure().buildSessionFactory();
	}

	public DBMonitor(Document document) {

		_sessionFactory = new Configuration().configure(document).buildSessionFactory();
	}

	private Map<Class, Monitor>	_mapClass2Monitor = new ConcurrentHashMap<Class, Monitor>();
	private SessionFactory				_sessionFactory;
	private Timer						_timer;

	public void register(Class clazz, int max, DBMonitorObserver observer) {
		// Re-registering replaces the Monitor and drops the old snapshot and observers; the old
		// chain is stopped by cancelling its task and setting a negative delay, so a run already
		// in progress does not reschedule.
		Monitor old = _mapClass2Monitor.put(clazz, new Monitor(clazz, max));
		if (old != null && old._lastTask != null) {
			old._delayToNextExceute = -1;
			old._lastTask.cancel();
		}
		addObserver(clazz, observer);
	}

	public void unregister(Class clazz) {
		Monitor monitor = _mapClass2Monitor.remove(clazz);
		if (monitor != null && monitor._lastTask != null) {
			monitor._delayToNextExceute = -1;
			monitor._lastTask.cancel();
		}
	}

	/**
	 * Applies to every registered class; delay and interval are in seconds.
	 */
	public void schedule(int delay, int interval) {
		for (Class clazz : _mapClass2Monitor.keySet()) {
			schedule(clazz, delay, interval);
		}
	}

	public void schedule(Date date) {
		for (Class clazz : _mapClass2Monitor.keySet()) {
			schedule(clazz, date);
		}
	}

	public void schedule(Class clazz, int delay, int interval) {
		Monitor monitor = _mapClass2Monitor.get(clazz);
		if (monitor == null) {
			throw new IllegalArgumentException("NO exist monitor for calss " + clazz);
		}
		if (monitor._lastTask != null) {
			monitor._lastTask.cancel();
		}
		// Seconds become milliseconds in int arithmetic, so 30 becomes 30000, and values above
		// 2147483 overflow; a zero or negative interval makes the next run a single one.
		if (interval > 0)
			monitor._delayToNextExceute = interval * 1000;
		else {
			monitor._delayToNextExceute = -1;
		}
		// A negative delay leaves the class with no pending task, which is how pause works.
		if (delay < 0) {
			return;
		}
		monitor._lastTask = new Task(monitor);
		// The first run comes after delay seconds; later runs are scheduled by Task itself.
		_timer.schedule(monitor._lastTask, delay * 1000);
	}

	public void schedule(Class clazz, Date date) {
		Monitor monitor = _mapClass2Monitor.get(clazz);
		if (monitor == null) {
			throw new IllegalArgumentException("NO exist monitor for calss " + clazz);
		}
		// A run at a fixed date is one-shot, because the negative delay stops Task from
		// rescheduling; a date already past runs at once.
		monitor._delayToNextExceute = -1;
		if (monitor._lastTask != null) {
			monitor._lastTask.cancel();
		}
		monitor._lastTask = new Task(monitor);
		_timer.schedule(monitor._lastTask, date);
	}

	public void pause(Class clazz) {
		schedule(clazz, -1, -1);
	}

	public void pause() {
		for (Class clazz : _mapClass2Monitor.keySet()) {
			schedule(clazz, -1, -1);
		}
	}

	/**
	 * Cancels the shared timer for every class; a cancelled java.util.Timer refuses new tasks, so
	 * no class can be scheduled again on this instance.
	 */
	public void exit() {
		_timer.cancel();
	}

	public boolean addObserver(Class clazz, DBMonitorObserver observer) {
		Monitor monitor = _mapClass2Monitor.get(clazz);
		if (monitor == null) {
			throw new IllegalArgumentException("NO exist monitor for calss " + clazz);
		}
		// Duplicates are detected with equals and rejected with a false result.
		if (monitor._observers.contains(observer)) {
			return false;
		}
		monitor._observers.add(observer);
		return true;
	}

	public boolean removeObserver(Class clazz, DBMonitorObserver observer) {
		Monitor monitor = _mapClass2Monitor.get(clazz);
		if (monitor == null) {
			throw new IllegalArgumentException("NO exist monitor for calss " + clazz);
		}
		return monitor._observers.remove(observer);
	}

	/**
	 * Returns false without doing anything while a reload for the class is running, and true
	 * otherwise, even when this reload failed.
	 */
	private boolean reload(Class clazz) {
		Monitor monitor = _mapClass2Monitor.get(clazz);
		if (monitor == null) {
			throw new IllegalArgumentException("NO exist monitor for calss " + clazz);
		}
		if (monitor._running) {
			return false;
		}
		// The list is a CopyOnWriteArrayList, so callbacks may add or remove observers while these
		// loops iterate over a stable copy.
		List<DBMonitorObserver> observers = monitor._observers;
		for (DBMonitorObserver observer : observers) {
			observer.beforeReload(this);
		}
		monitor._running = true;
		StatelessSession session = null;
		// The HQL selects every row of the entity, using the class's full name as the entity name.
		String sql = "FROM " + monitor._hqlTableName;
		// Working copy of the previous snapshot: each matched id is removed from it, so whatever
		// remains afterwards was not returned by the query.
		Map idmap = new HashMap(monitor._id2ObjMap);
		Map newIdMap = new HashMap();
		try {
			session = _sessionFactory.openStatelessSession();
			List list = session.createQuery(sql).list();
			for (int i = 0; i < list.size(); i++) {
				// Counting is zero-based: with max 100, the 101st row (index 100) throws after the
				// first 100 rows have already been reported; the exception lands in the catch
				// below and the old snapshot stays.
				if (monitor._maxCachedCount > 0 && i >= monitor._maxCachedCount) {
					throw new IllegalArgumentException("DBMonitor overflow " + monitor._maxCachedCount + "! ObjectType:"
							+ monitor._objectType + ",SQL=" + sql);
				}
				Object obj = list.get(i);
				// Rows are matched to the snapshot by Hibernate identifier, not by equals.
				Serializable id = monitor._classMetadata.getIdentifier(obj, EntityMode.POJO);

				Object cacheObj = idmap.get(id);
				newIdMap.put(id, obj);
				if (cacheObj == null) {
					if (_log.isLoggable(Level.FINEST)) {
						_log.finest("Found new Object:" + ToStringBuilder.reflectionToString(obj));
					}
					// A null old object tells observers that the row is new.
					for (DBMonitorObserver observer : observers) {
						observer.objectModified(this, null, obj);
					}

				} else {
					idmap.remove(id);
					// Field-by-field reflective comparison; only objects that differ are reported,
					// with both versions.
					if (!EqualsBuilder.reflectionEquals(cacheObj, obj)) {
						if (_log.isLoggable(Level.FINEST)) {
							_log.finest("Found modified Object:\nOLD:" + ToStringBuilder.reflectionToString(cacheObj)
									+ "\nNEW: " + ToStringBuilder.reflectionToString(obj));
						}
						for (DBMonitorObserver observer : observers) {
							observer.objectModified(this, cacheObj, obj);
						}
					}
				}
			}
			// 这些记录可能是要被删除
			for (Object obj : idmap.values()) {
				for (DBMonitorObserver observer : observers) {
					observer.objectRemoved(this, obj);
				}

				if (_log.isLoggable(Level.FINE)) {
					_log.fine("Found deleted record :" + ToStringBuilder.reflectionToString(obj));
				}
			}
			// The snapshot is swapped only when the whole pass succeeds; after an error, the next
			// run compares against the older snapshot and can report the same changes again.
			monitor._id2ObjMap = newIdMap;
		} catch (Exception e) {
			String msg = "DBMonitor Error! ObjectType:" + monitor._objectType.getName() + ",ERROR:" + e.getMessage();
			_log.log(Level.WARNING, msg, e);
			for (DBMonitorObserver observer : observers) {
				observer.errorOccured(this, msg, e);
			}
		} finally {
			// Runs on success and failure alike, so the class is not left marked as running and
			// afterReload follows every reload that got past beforeReload.
			monitor._running = false;
			monitor._lastReloadTime = System.currentTimeMillis();
			if (session != null)
				session.close();
			for (DBMonitorObserver observer : observers) {
				observer.afterReload(this);
			}
		}
		return true;
	}

	public long getDelayToNextExceute(Class clazz) {
		Monitor monitor = _mapClass2Monitor.get(clazz);
		if (monitor == null) {
			throw new IllegalArgumentException("NO exist monitor for calss " + clazz);
		}
		if (monitor._delayToNextExceute < 0) {
			return monitor._delayToNextExceute;
		}
		// Converts back to seconds, so 30000 ms gives 30; the negative marker is returned
		// unchanged when no periodic run is set.
		return monitor._delayToNextExceute / 1000;
	}

	public int getMaxCachedCount(Class clazz) {
		Monitor monitor = _mapClass2Monitor.get(clazz);
		if (monitor == null) {
			throw new IllegalArgumentException("NO exist monitor for calss " + clazz);
		}
		return monitor._maxCachedCount;
	}

	public long getLastReloadTime(Class clazz) {
		Monitor monitor = _mapClass2Monitor.get(clazz);
		if (monitor == null) {
			throw new IllegalArgumentException("NO exist monitor for calss " + clazz);
		}
		return monitor._lastReloadTime;
	}

	public void setMaxCachedCount(Class clazz, int number) {
		Monitor monitor = _mapClass2Monitor.get(clazz);
		if (monitor == null) {
			throw new IllegalArgumentException("NO exist monitor for calss " + clazz);
		}
		// Takes effect at the next reload's overflow check; the snapshot map's capacity is not
		// changed.
		monitor._maxCachedCount = number;
	}

	private static Logger	_log	= Logger.getLogger(DBMonitor.class.getName());
}
