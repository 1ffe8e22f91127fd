/*
 * Writes a Cp1251 INI file into a per-organization subdirectory of a configured base path. init
 * reads the base path and the name of the document field holding the organization's system name.
 * invoke joins them into the target path, checks with isInside that the file stays under the base
 * directory, and then overwrites the file.
 */
package com.priretec.courier.action.docedit.proc;

import com.priretec.courier.action.docedit.AbstractEditProc;
import com.priretec.courier.action.docedit.IEditActionAccess;
import com.priretec.courier.doc.DocContent;
import com.priretec.ui.MsgBox;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;

import org.w3c.dom.Element;

/**
* Класс : MakePriretecIni
* Описание : создание файла priretec.ini.
*/

public class MakePriretecIni extends AbstractEditProc{
  public MakePriretecIni(){
    super("\u0421\u043e\u0437\u0434\u0430\u043d\u0438\u0435 \u0444\u0430\u0439\u043b\u0430 priretec.ini");
  }

  public void init(Element xnode){
    super.init(xnode);
    // getAttribute returns null for a missing attribute, so an absent pathIn or systemName leaves
    // the field null rather than empty.
    pathIn = getAttribute(xnode, "pathIn");
    orgname = getAttribute(xnode, "systemName");
  }

  private String getAttribute(Element xnode, String name){
    String retValue = null;
    if (xnode.hasAttribute(name)){
      retValue = xnode.getAttribute(name);
    }
    return retValue;
  }

  public void invoke(IEditActionAccess acc, DocContent dc, String fieldName){
    try{
      //получение системного имени организации
      systName = dc.getField(orgname).getValue();
      // The path is plain concatenation, so pathIn needs a trailing separator: "in/" with system
      // name "ORG1" gives in/ORG1/priretec.ini, while "in" gives inORG1/priretec.ini.
      File dirFile = new File(pathIn + systName);
      File iniFile = new File(dirFile,"priretec.ini");
      // Appending a dummy name and taking its parent yields the directory pathIn denotes: "in/_"
      // has parent "in", but "in_" has the current directory as parent.
      File baseDir = new File(pathIn + "_").getAbsoluteFile().getParentFile();
      // A system name leading outside the base directory, such as one containing "..", ends the
      // action with no file and no message.
      if (!isInside(baseDir, iniFile)){
        return;
      }
      // Any existing file is overwritten. A missing directory raises an exception, which is
      // reported to the user below.
      PrintWriter writer = new PrintWriter(
        new OutputStreamWriter(new FileOutputStream(iniFile, false),"Cp1251"));
      writer.write("[UPGRADE]\r\n");
      writer.write("NEWUPGRADEDIR=01-01-2008.001\r\n");
      writer.write("[NAME]\r\n");
      writer.write("NEWDIR="+systName);
      writer.close();
      // PrintWriter hides I/O failures, so checkError is the only way a failed write, flush or
      // close reaches the error dialog.
      if (writer.checkError()){
        throw new IOException("priretec.ini write error: " + iniFile);
      }
    }
    catch(Exception ex){
      MsgBox.showErrorMessage("\u041e\u0448\u0438\u0431\u043a\u0430 \u0441\u043e\u0437\u0434\u0430\u043d\u0438\u044f \u0444\u0430\u0439\u043b\u0430 priretec.ini", ex);
    }
  }

  private static boolean isInside(File base, File target) throws IOException{
    if (base == null){
      return false;
    }
    String basePath = base.getCanonicalPath();
    // The trailing separator stops a sibling with a longer name from matching: base "/data/in"
    // must not accept "/data/inbox/priretec.ini".
    if (!basePath.endsWith(File.separator)){
      basePath += File.separator;
    }
    return target.getCanonicalPath().startsWith(basePath);
  }

  /**Базовый каталог, в котором создается файл.*/
  public String pathIn;
  /**Системное имя организации, прочитанное из документа.*/
  public String systName;
  /**Имя поля документа с системным именем организации.*/
  public String orgname;


}
