/*
 * Adds an enclosure to an accounting-statement document. It finds an attachment whose file name
 * starts with NO_BUHOTCH, exports it to a temporary file and runs the version and year-period
 * checks. Only after those checks pass does it resolve the import directory and hand the file and
 * document to BuhOtchImportUtil. The import directory comes from a per-user config file, with a
 * fallback under the working directory.
 */
package com.priretec.courier.process;

import com.priretec.courier.app.Session;
import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocAttach;
import com.priretec.courier.doc.attach.AttachParams;
import com.priretec.ui.UITools;
import com.priretec.util.ConfigProp;

import java.io.File;
import java.io.IOException;

import javax.swing.JOptionPane;

import ru.priretec.courier.deploy.util.BuhOtchImportUtil;
import ru.priretec.courier.deploy.util.BuhOtchXMLUtil;

public class AddDeclEnclosure extends AddFileMNS
{
	
	public static final String FILE_PREFIX_NO_BUHOTCH = "NO_BUHOTCH";

    public File noBuhOtchFile;

	public String importPath;

	public static final String PROP_PATH_KEY = "Path";

	@Override
	public boolean execute(Doc doc) throws Exception
    {
		// Reset so that a file left over from an earlier call on this instance cannot satisfy the
		// check below.
		noBuhOtchFile = null;
		for( DocAttach attach : doc.getContent().getAttachList() )
		{
		  // The prefix test ignores case. If several attachments match, the last one wins, and
		  // every exported copy is set for deletion when the JVM exits.
		  if( attach.getData().getParam(AttachParams.FileName).toString()
                          .toUpperCase().startsWith(FILE_PREFIX_NO_BUHOTCH) )
		  {
		    noBuhOtchFile = attach.getData().exportToFile();
		    noBuhOtchFile.deleteOnExit();
		  }
		}
		if( noBuhOtchFile == null )
		{
			// A non-statement document gets a dialog and false; documents failing the version or
			// period check below get false with no dialog.
			JOptionPane.showMessageDialog( UITools
                .getActiveWindow(),
                "Операция не применима для документов, не являющихся документами бухгалтерской отчетности  (КНД 0710099)",
                "Сообщение об ошибке выполнения опреации", JOptionPane.PLAIN_MESSAGE );
            return false;
		}

		BuhOtchXMLUtil boXml = new BuhOtchXMLUtil(noBuhOtchFile);
		if ((boXml.isVersion502() || boXml.isVersion503()) && boXml.isYearPeriodOtch())
		{
		  // Must run before the import utility is built, because it sets importPath.
		  getImportPath();
		  BuhOtchImportUtil boImport = new BuhOtchImportUtil(importPath, noBuhOtchFile, doc);
		  boImport.attach();
		} else return false;
			
		return true;
    }

	public File getDefaultPathFileName()
	{
		// The config path is ProfileDir/<login>/defualtPath.cfg, spelled as in the code.
		final String profilePath = Session.getSession().getConfig()
				.getProperty("ProfileDir");
		final String userName = Session.getSession().getCurrentUser()
				.getLoginName();

		File userProfilePath = new File(profilePath, userName);
		return new File(userProfilePath, "defualtPath.cfg");
	}
  
  public void getImportPath()
  {
	  File fileName = getDefaultPathFileName();

	  // The default is the working directory plus "\Import", so "C:\app" gives "C:\app\Import". It
	  // is kept when the Path key is missing or empty, when the directory does not exist, or when
	  // reading the file throws IOException.
	  importPath = new StringBuffer(System.getProperty("user.dir")).append("\\Import").toString();
	  try
	  {
	    ConfigProp conf = new ConfigProp(fileName.getPath());
	    String path = conf.getProperty(PROP_PATH_KEY);

	    if ((path == null) || (path != null && path.length() == 0))
	    {
	    	return;
	
	    }
	
	    if (!new File(path).exists()) {
	    	return;
	    }
	
	    importPath = path;
	  }
	  catch (IOException e)
	  {
	    
	  }
	}

}
