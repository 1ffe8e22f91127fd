/*
 * Stops an update unless the version stored for a module in VersioningModules equals the expected
 * one. execute first checks that module and version are set. It then calls checkModuleVersion,
 * which reports a missing row or a different version through two private checked exceptions.
 * execute turns each outcome into an UpdateException. On a version mismatch with failmessage set,
 * it first shows a modal error dialog built from that template.
 */
package com.priretec.courier.update.tasks;

import com.priretec.rupdate.pd.project.UpdateException;
import com.priretec.rupdate.pd.task.Task;
import com.priretec.util.DBMS;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import javax.swing.JOptionPane;

public class CheckModuleVersion extends Task
{
	private String module,version,failMessage;

	public String getFailmessage(){return failMessage;}
	public void setFailmessage(String failMessage){this.failMessage = failMessage;}
    public String getVersion () {return(version);}
    public void setVersion (String version) {this.version = version;}
    public String getModule () {return(module);}
    public void setModule (String module) {this.module = module;}

	@Override
    public void execute ()  throws UpdateException
    {
    	
    	if(module == null || module.isEmpty()) throw new UpdateException("Ошибка настройки задачи обновления: параметр moduleName не задан");
    	if(version == null || version.isEmpty()) throw new UpdateException("Ошибка настройки задачи обновления: параметр version не задан");
    	
    	try {
			checkModuleVersion(module,version);
		} catch (SQLException ex) {
			throw new UpdateException("Ошибка проверки версии модуля",ex);
		} catch (EUnknownModule ex) {
			throw new UpdateException("Ошибка проверки версии модуля, модуль "+ex.getModuleName()+" не найден");
		} catch (EVersionNotEqual ex) {
			if(failMessage != null) 
			{
				// The placeholders ${module}, ${version} and ${oldVersion} are replaced literally.
				// Then each literal backslash followed by n, together with any whitespace after
				// it, becomes one real newline. For example, "Need ${version}\n   found
				// ${oldVersion}" with version 2.1 and stored 2.0 gives the two lines "Need 2.1"
				// and "found 2.0".
				String message = failMessage.replace("${module}",module).replace("${version}",version).replace("${oldVersion}",ex.getOldVersion()).replaceAll("\\\\n([ \t\n\r]*)", "\n");
				// The dialog blocks until it is dismissed; the UpdateException below is thrown
				// afterwards in every case.
				JOptionPane.showMessageDialog(null,message,"Ошибка",JOptionPane.ERROR_MESSAGE);
			}
			throw new UpdateException("Ошибка проверки версии модуля "+module+": ожидается версия "+getVersion()+", обнаружена версия "+ex.getOldVersion());
		}
    }

	/**
	 * Only the first matching row is compared, with an exact, case-sensitive equals, so "2.0" and
	 * "2.0.0" count as different. A NULL Version gives a null oldVersion, which never equals the
	 * non-empty expected version. The statement is closed in finally on every outcome.
	 */
	private static void checkModuleVersion(String moduleName,String version) throws SQLException, EUnknownModule, EVersionNotEqual
    {
    	DBMS db = DBMS.getSystemDBMS();
    	PreparedStatement stmt = db.prepareStatement("SELECT Version FROM VersioningModules WHERE ModuleSystemName=?");
    	try 
    	{
    		stmt.setString(1, moduleName);
    		ResultSet rs = stmt.executeQuery();
    		if(rs.next())
    		{
    			String oldVersion = rs.getString(1);
    			if(!version.equals(oldVersion)) throw new EVersionNotEqual(oldVersion);
    		}
    		else throw new EUnknownModule(moduleName);
		} 
    	finally 
    	{
			stmt.close();
		}
    }
	
	/**
	 * Carries the version actually found in the database, so execute can put it in the dialog and
	 * the error text.
	 */
	private static class EVersionNotEqual extends Exception
	{
		private String oldVersion;
		
		public String getOldVersion(){return oldVersion;}

		public EVersionNotEqual(String oldVersion)
		{
			this.oldVersion = oldVersion;
		}
	}
	
	/**
	 * Signals that no VersioningModules row exists for the given module name.
	 */
	private static class EUnknownModule extends Exception
	{
		private final String moduleName;
		
		public String getModuleName(){return moduleName;}

		private EUnknownModule(String moduleName)
		{
			this.moduleName = moduleName;
		}
	}
	
	private static final String QUERY = "SELECT Version FROM VersioningModules WHERE ModuleSystemName=?";
}
