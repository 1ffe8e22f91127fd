/*
 * Holds one update record for a module: an update file name, its description and the timestamp it
 * was stored with, as loaded by UpdateUtils from the UpdateModules table.
 */
package com.priretec.courier.stdproc.update;

import java.sql.Timestamp;

public class UpdateProperty {
    private String updateFile;
    private String updateDesc;
    private Timestamp updateDate;

    /**
     * Values are stored as given, without null checks.
     */
    public UpdateProperty(String updateFile, String updateDesc, Timestamp updateDate) {
	this.updateFile = updateFile;
	this.updateDesc = updateDesc;
	this.updateDate = updateDate;
    }

    public String getUpdateFile() {
	return updateFile;
    }

    public void setUpdateFile(String updateFile) {
	this.updateFile = updateFile;
    }

    public String getUpdateDesc() {
	return updateDesc;
    }

    public void setUpdateDesc(String updateDesc) {
	this.updateDesc = updateDesc;
    }

    public Timestamp getUpdateDate() {
	return updateDate;
    }

    public void setUpdateDate(Timestamp updateDate) {
	this.updateDate = updateDate;
    }
}
