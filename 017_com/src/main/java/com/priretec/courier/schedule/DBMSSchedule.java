/*
 * Keeps a schedule as stored rule bytes plus a system name and a description, and builds a
 * ScheduleManager from those bytes only when it is first asked for. getScheduleManager creates the
 * manager with ADMIN authority, loads the rules and pushes the name and description into its
 * editor. setData drops the cached manager so that the next call rebuilds it. setScheduleManager
 * works the other way, copying rules, name and description out of the editor.
 */
package com.priretec.courier.schedule;

import com.priretec.courier.manager.keepassistent.DBMSScheduleKeepAssistent;
import com.priretec.util.DBMSObject;
import com.priretec.util.db.annotation.RegItemDefinition;

import ru.priretec.schedule.AuthorityLevel;
import ru.priretec.schedule.ScheduleManager;

@RegItemDefinition(queryPrefix="DBMSSchedule",
                   useCache=false,
				   assistent=DBMSScheduleKeepAssistent.class)
public class DBMSSchedule extends DBMSObject implements Comparable<DBMSSchedule> {

    private String systemName;
    private String description;
    private byte[] blob;
    
    /**
     * Transient, so Java serialization skips it; after deserialization it is null and
     * getScheduleManager rebuilds it from blob.
     */
    private transient ScheduleManager scheduleManager;
    
	public String getSystemName(){
		return systemName;
	}
	
	/**
	 * The name is also pushed into the schedule editor when there is one. Without data or a
	 * manager it is only kept, and getScheduleManager passes it on once the data is set.
	 */
	public void setSystemName(String aSystemName) throws Exception {
        this.systemName = aSystemName;
        if (getScheduleManager() != null)
            getScheduleManager().getScheduleEditor().setSystemName(systemName);
	}

	public String getDescription(){
		return description;
	}

	public void setDescription(String aDescription) throws Exception{
        this.description = aDescription;
        // As with setSystemName, this may build the manager just to forward the value.
        if (getScheduleManager() != null)
            getScheduleManager().getScheduleEditor().setDescription(description);
	}
	
	public byte[] getData() {
		return blob;
	}
	
	public void setData(byte[] blob) {
		this.blob = blob;
		// Clearing the cache makes the next getScheduleManager parse the new bytes instead of
		// returning rules read from the old data.
		scheduleManager = null;
	}
	
	public ScheduleManager getScheduleManager() throws Exception{
        // With neither data nor a manager set, this returns null.
        if (scheduleManager == null && blob != null) {
            scheduleManager = ScheduleManager.getScheduleManager(AuthorityLevel.ADMIN,
                                                                 null,
                                                                 null
                                                                );
            scheduleManager.getScheduleEditor().readRulesFrom(blob);
            // These calls come after readRulesFrom, so the editor ends up with this object's own
            // name and description.
            scheduleManager.getScheduleEditor().setSystemName(systemName);
            scheduleManager.getScheduleEditor().setDescription(description);
        }
        return scheduleManager;
    }
	
	public void setScheduleManager(ScheduleManager aManager) throws Exception {
        this.scheduleManager = aManager;
        // The fields are read back from the editor, so the stored bytes always match the given
        // manager; a null manager throws.
        this.blob = scheduleManager.getScheduleEditor().getRulesAsByteArray();
        this.systemName = scheduleManager.getScheduleEditor().getSystemName();
        this.description = scheduleManager.getScheduleEditor().getDescription();
	}

	
    public String toString(){
		return getDescription();
	}
	
	public int compareTo(DBMSSchedule other) {
		// Ordering is case-sensitive by system name; a null name on either side throws
		// NullPointerException.
		return systemName.compareTo(other.getSystemName());
	}
}
