/*
 * Base for tasks that work on a date period. It holds begin and end dates, plus active, delete and
 * archive flags. It also keeps a property panel that edits these bean properties and is built on
 * first request. getParams pushes panel edits into the task, validates them, and packs the values
 * into a map under string keys; setParams reads the same keys back. Completion listeners are
 * notified through fireTaskCompleted, while property-change listeners are handed to the
 * registrator.
 */
package ru.priretec.backup.task;

import com.priretec.beans.BeanPropertyPanel;
import com.priretec.ui.IStateable;

import java.awt.Component;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import javax.swing.event.EventListenerList;

import ru.priretec.backup.event.TaskCompleteEvent;
import ru.priretec.backup.event.TaskCompleteListener;
import ru.priretec.backup.utils.ChangeRegistrator;
import ru.priretec.backup.utils.CheckFailedException;

public abstract class AbstractTask
		implements ITask, Cloneable, IStateable {
public static String BEGIN_PERIOD = "beginDate";
public static String END_PERIOD = "endDate";
public static String DELETE_DATA = "deleteData";
protected static String IS_ACTIVE = "isActive";
protected ChangeRegistrator registrator = new ChangeRegistrator();
protected Date beginDate;
protected Date endDate;

protected boolean active = true;
protected boolean deleteData = false;
protected boolean archiveData = true;

protected BeanPropertyPanel beanPanel;

/**
 * The name is always resolved under BACKUP_PACKAGE, so "Foo" becomes
 * ru.priretec.backup.task.backup.Foo. The class needs an accessible no-arg constructor, and the
 * cast fails if it does not extend AbstractTask.
 */
public static AbstractTask getInstance(String className)
		throws Exception {
	String fullClassName =
			ITask.BACKUP_PACKAGE + "." + className;
	Class<?> cls = Class.forName(fullClassName);
	return (AbstractTask) cls.newInstance();
}

public ChangeRegistrator getRegistrator() {
	return this.registrator;
}

public void setRegistrator(ChangeRegistrator _registrator) {
	this.registrator = _registrator;
}

public boolean isArchiveData() {
	return this.archiveData;
}

public void setArchiveData(boolean archiveData) {
	this.archiveData = archiveData;
}

public boolean isActive() {
	return this.active;
}

public void setActive(boolean value) {
	this.active = value;
}

public boolean isDeleteData() {
	return this.deleteData;
}

public void setDeleteData(boolean _deleteData) {
	this.deleteData = _deleteData;
}

/**
 * The date is set to the current moment on first read, so this getter never returns null.
 */
public Date getBeginDate() {
	if (this.beginDate == null) {
		this.beginDate = new Date();
	}
	return this.beginDate;
}

public void setBeginDate(Date _beginDate) {
	this.beginDate = _beginDate;
}

/**
 * The stored date is left unchanged. Only the returned copy is moved to 23:59:59 of the same day,
 * keeping its milliseconds. A stored 10:15 therefore comes back as 23:59:59 that day, which makes
 * the period include the whole last day.
 */
public Date getEndDate() {
	if (this.endDate == null) {
		this.endDate = new Date();
	}
	// окончание периода - последняя секунда дня
	Calendar cal = Calendar.getInstance();
	cal.setTime(this.endDate);
	cal.set(Calendar.HOUR_OF_DAY, 23);
	cal.set(Calendar.MINUTE, 59);
	cal.set(Calendar.SECOND, 59);
	return cal.getTime();
}

public void setEndDate(Date _endDate) {
	this.endDate = _endDate;
}

/**
 * The panel is created once and reused. Each call reloads it from this bean, so it shows the
 * current field values.
 */
public Component getConfigurationPanel() throws Exception {
	if (this.beanPanel == null) {
		this.beanPanel = new BeanPropertyPanel(this, false);
	}
	this.beanPanel.refresh(this);
	return this.beanPanel;
}

public void applyChanges() throws Exception {
	if (this.beanPanel != null) {
		this.beanPanel.applyChanges(this);
	}
}

protected void refresh() throws Exception {
	if (this.beanPanel != null) {
		this.beanPanel.refresh(this);
	}
}

/**
 * applyChanges and checkParams run before the map is built, so unapplied or invalid panel input
 * throws instead of returning stale values.
 */
public Map<String, Object> getParams() throws Exception {
	this.applyChanges();
	this.checkParams();
	Map<String, Object> params = new HashMap<String, Object>(4);
	params.put(AbstractTask.BEGIN_PERIOD, this.getBeginDate());
	params.put(AbstractTask.END_PERIOD, this.getEndDate());
	params.put(AbstractTask.DELETE_DATA,
			new Boolean(this.isDeleteData()));
	params.put(AbstractTask.IS_ACTIVE, new Boolean(this.isActive()));
	return params;
}

/**
 * A missing date keeps the current value. A missing or unrecognised flag becomes false rather than
 * staying unchanged.
 */
public void setParams(Map<String, Object> _params) {
	Date date = (Date) _params.get(AbstractTask.BEGIN_PERIOD);
	if (date != null) {
		this.setBeginDate(date);
	}
	date = (Date) _params.get(AbstractTask.END_PERIOD);
	if (date != null) {
		this.setEndDate(date);
	}
	this.setDeleteData(this.getBooleanValue(
			_params.get(AbstractTask.DELETE_DATA)));
	this.setActive(
			this.getBooleanValue(_params.get(AbstractTask.IS_ACTIVE)));
}

/**
 * A String is parsed case-insensitively, so "TRUE" gives true and "yes" gives false. Values of any
 * other type give false.
 */
protected boolean getBooleanValue(Object obj) {
	Boolean boolValue = Boolean.FALSE;
	if (obj != null) {
		if (obj instanceof Boolean) {
			boolValue = (Boolean) obj;
		} else if (obj instanceof String) {
			boolValue = new Boolean((String) obj);
		}
	}
	return boolValue;
}

/**
 * Panel errors are wrapped with this task's toString prefix, and the original exception is kept as
 * the cause.
 */
public void checkParams() throws CheckFailedException {
	try {
		this.applyChanges();
	} catch (Exception ex) {
		throw (CheckFailedException) new CheckFailedException(
				this.toString() + ": " + ex.getMessage()).initCause(ex);
	}
	if (this.getBeginDate() == null) {
		throw new CheckFailedException(this.toString()
				+ ":\nНе установлена дата начала периода архивирования!");
	}
	if (this.getEndDate() == null) {
		throw new CheckFailedException(this.toString()
				+ ":\nНе установлена дата окончания периода архивирования!");
	}
	// The comparison uses the end-of-day value, so a begin date on the same day as the end date
	// passes.
	if (this.getBeginDate().after(this.getEndDate())) {
		throw new CheckFailedException(this.toString()
				+ ":\nДата окончания периода меньше даты начала!");
	}
}

protected EventListenerList listenerList =
		new EventListenerList();

public void addTaskCompleteListener(
		TaskCompleteListener l) {
	this.listenerList.add(TaskCompleteListener.class, l);
}

public void removeTaskCompleteListener(
		TaskCompleteListener l) {
	this.listenerList.remove(TaskCompleteListener.class, l);
}

protected void fireTaskCompleted(File file) {
	Object[] listeners = this.listenerList.getListenerList();
	// EventListenerList stores type/listener pairs in a flat array. Stepping back by two visits
	// them so the most recently added listener is called first, and each listener gets its own
	// event.
	for (int i = listeners.length - 2; i >= 0; i -= 2) {
		if (listeners[i] == TaskCompleteListener.class) {
			TaskCompleteEvent evt = new TaskCompleteEvent(
					this, file);
			((TaskCompleteListener) listeners[i + 1]).taskComplete(evt);
		}
	}
}

public void addPropertyChangeListener(
		PropertyChangeListener l) {
	this.registrator.addPropertyChangeListener(l);
}

public void removePropertyChangeListener(
		PropertyChangeListener l) {
	this.registrator.removePropertyChangeListener(l);
}

/**
 * Object.clone is shallow, so the copy shares the registrator, listenerList and beanPanel with the
 * original.
 */
public Object getClone() throws Exception {
	return super.clone();
}

/**
 * The key prefix is part plus ".BeanPanel". Nothing is saved or restored until
 * getConfigurationPanel has created the panel.
 */
public void saveState(Properties prop, String part) {
	if (this.beanPanel != null) {
		this.beanPanel.saveState(prop, part + ".BeanPanel");
	}
}

public void restoreState(Properties prop, String part) {
	if (this.beanPanel != null) {
		this.beanPanel.restoreState(prop, part + ".BeanPanel");
	}
}
}
