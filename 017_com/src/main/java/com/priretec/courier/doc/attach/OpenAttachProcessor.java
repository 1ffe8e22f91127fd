/*
 * Opens an attachment by exporting its data to a local file and handing that file either to a Java
 * class named in the attach type's command or to an external program started with Runtime.exec.
 * The command of an AttachTypeEx picks the route: a command starting with "@class" names an
 * AttachProcess implementation that is created by reflection and queued on the Swing event thread.
 * Any other command has "@name" replaced by the quoted file path and is executed. For attachments
 * that are not read-only, the program is waited for, and an edited file is written back through
 * AttachData.writeData.
 */
package com.priretec.courier.doc.attach;

import com.priretec.courier.action.docaction.IDocActionAccess;
import com.priretec.courier.process.AttachProcess;
import com.priretec.ui.action.IActionAccess;
import com.priretec.util.StringTools;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;

import javax.swing.SwingUtilities;

import ru.priretec.clf.Log;

public class OpenAttachProcessor {
	
    private final static Log LOGGER = Log.getLogger(OpenAttachProcessor.class.getName());

	public void open(IActionAccess acc, AttachData attachData) throws Exception {
		 File exportToFile = attachData.exportToFile();
		 // The exported temporary file is removed when the JVM exits, so edits that are not
		 // written back before then are lost.
		 exportToFile.deleteOnExit();
		 
		 open(acc, attachData, attachData.getType(), exportToFile); 
	}
	
	public void open(IActionAccess acc, AttachData attachData, AttachType atype, File fileToOpen) throws Exception {
			
		// A null, absent or zero-length file is refused, so an attachment whose data is empty
		// cannot be opened.
		if (fileToOpen == null || !fileToOpen.exists() || fileToOpen.length()==0)
			throw new FileNotFoundException("Вложение не было перенесено на локальный ресурс!");
		
		if (!(atype instanceof AttachTypeEx))
   			throw new Exception("Не определен порядок открытия вложения!");

		AttachTypeEx typeEx = (AttachTypeEx)atype;
		String command = typeEx.getCommand();

		if (command.startsWith("@class")) {
			openProcess(acc, command, typeEx.getDSC(), fileToOpen);
		} else {
			openExec(command, attachData, fileToOpen);
		}
	}
	

	
	private void openProcess(
			IActionAccess acc, String command, String description, File fileToOpen
	) throws Exception {		
		// substring(6) drops the six characters of "@class", and the trimmed rest is the class
		// name: "@class a.b.Viewer" gives "a.b.Viewer". An empty remainder does nothing.
		String job = command.substring(6).trim();
	
		if (job.length() > 0) {

			// The class needs a public no-argument constructor and must implement AttachProcess.
			// The acc argument must be an IDocActionAccess, or the cast throws ClassCastException.
			AttachProcess process = (AttachProcess)
				Class.forName(job).newInstance();

			process.setActionAccess((IDocActionAccess) acc);
			process.setParameter(fileToOpen.getCanonicalPath());		
			process.setDescription(description);
			// The process runs later on the event dispatch thread, so open returns before it
			// starts.
			SwingUtilities.invokeLater(process);
		}
	}

	
	private void openExec(
			String command, AttachData attachData, File fileToOpen
	) throws Exception {
		String job = createCommand(command, fileToOpen.getCanonicalPath());
		LOGGER.info("openExec command - {0}", new Object[] { job });
		
		if (job == null || job.length() == 0)
			return;
		
    	// Size and timestamp are taken before launch so that a change made by the external program
    	// can be detected afterwards.
    	long length = fileToOpen.length();
    	long lastModified = fileToOpen.lastModified();
		
    	LOGGER.info("Runtime.exec enter - File exists= {0}, length= {1}, lastModified= {2,date} {2,time}", new Object[] { fileToOpen.exists(), length, lastModified });
		Process process = Runtime.getRuntime().exec(job);

		
		// Read-only attachments are launched and left running. Only editable ones block this
		// thread in waitFor until the program exits.
		if (!attachData.isReadOnly()) {
		
			int processResult = process.waitFor();

			LOGGER.info("Runtime.exec exit - processResult= {0}", new Object[] { processResult });
	    	// перенос файла обратно в БД
	    	if (processResult == 0) {
		    	long length2 = fileToOpen.length();
		    	long lastModified2 = fileToOpen.lastModified();
		    	LOGGER.info("Runtime.exec exit - File exists= {0}, length= {1}, lastModified= {2,date} {2,time}", new Object[] { fileToOpen.exists(), length2, lastModified2 });
		    	
		    	// A different length or a different timestamp counts as an edit. An unchanged file
		    	// is not written again.
		    	if (fileToOpen.exists() && (length != length2 || lastModified != lastModified2)) {
					FileInputStream inputStream = new FileInputStream(fileToOpen);
					try {
						attachData.writeData(inputStream, length2);
					} finally {
						inputStream.close();
					}
	    		}
			}
		}
	}
	
	private String createCommand(String command, String name) {
		String result = "";
		if (command != null) {
			String val = new StringBuffer("\"").append(name).append('\"').toString();

			result = StringTools.replace(command, "@name", val);
		}
		return result;
	}


}
