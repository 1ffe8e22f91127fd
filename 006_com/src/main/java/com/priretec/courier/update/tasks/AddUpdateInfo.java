/*
 * Records an installed update in the database. The six string settings are filled through the
 * setters, and execute checks that each is non-empty. It then stores the update file and
 * description for the module through UpdateUtils.addUpdateProperty, and after that the version,
 * build and parsed build date through updateVersionModules. Either call returning false, an
 * SQLException, or a build date that UpdateUtils.df cannot parse ends the task with
 * UpdateException.
 */
package com.priretec.courier.update.tasks;

import com.priretec.courier.stdproc.update.UpdateUtils;
import com.priretec.rupdate.pd.project.UpdateException;
import com.priretec.rupdate.pd.task.Task;

import java.io.File;
import java.sql.SQLException;
import java.text.ParseException;

public class AddUpdateInfo extends Task
{
	private String modulename,updatefile,updatedesc,version,build,builddate;
	
	public void setUpdatefile(String updatefile) {
		// Only a separator found after the first character (index above 0) strips the path down to
		// its last name, e.g. "dist/upd_5.zip" becomes "upd_5.zip". A value whose only separator
		// is at index 0 is kept as given.
		if(updatefile.lastIndexOf("\\") > 0 || updatefile.lastIndexOf("/") > 0 || updatefile.lastIndexOf(":") > 0) 
			this.updatefile = new File(updatefile).getName();
		else 
			this.updatefile = updatefile;
	}

	public void setModulename(String modulename) {
		this.modulename = modulename;
	}

	public void setUpdatedesc(String updatedesc) {
		this.updatedesc = updatedesc;
	}
	
	public void setBuilddate(String builddate) {
		this.builddate = builddate;
	}

	public void setBuild(String build) {
		this.build = build;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	@Override
	public void execute()  throws UpdateException {
		
		// All six checks run before any database call, so a missing setting fails with nothing
		// written.
		if(modulename == null || modulename.length() == 0) throw new UpdateException("Необходимо установить значение для [modulename]");
		if(updatefile == null || updatefile.length() == 0) throw new UpdateException("Необходимо установить значение для [updatefile]");
		if(updatedesc == null || updatedesc.length() == 0) throw new UpdateException("Необходимо установить значение для [updatedesc]");
		if(version == null || version.length() == 0) throw new UpdateException("Необходимо установить значение для [version]");
		if(build == null || build.length() == 0) throw new UpdateException("Необходимо установить значение для [build]");
		if(builddate == null || builddate.length() == 0) throw new UpdateException("Необходимо установить значение для [buildDate]");
		
		try 
		{
            log("Записываем в базу информацию об обновлении: "+updatedesc+", "+updatefile+" для модуля "+modulename);
            if(!UpdateUtils.addUpdateProperty(modulename, updatefile, updatedesc))
            	throw new UpdateException("Информация об обновлениях не обновлена");

            log("Обновляем номер версии: "+version+"-"+build+" от "+ builddate);
            // The build date is parsed only after addUpdateProperty has already returned true, so
            // a date that fails to parse is reported after the update record was stored.
            if(!UpdateUtils.updateVersionModules(modulename,version,build,UpdateUtils.df.parse(builddate)))
            	throw new UpdateException("Информация об версии модуля не обновлена");
			
		} 
		catch (SQLException e) {throw new UpdateException(e);} 
		catch (ParseException e) {throw new UpdateException(e);} 
	}
}
