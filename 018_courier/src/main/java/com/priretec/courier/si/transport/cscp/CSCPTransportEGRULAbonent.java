/*
 * Receives EGRUL files on the abonent side: it reads INN, KPP and UID from the first
 * EGRUL_ORG_PROPERTY row, lists visible files in the sender's directory on the exchange point, and
 * keeps only names that contain INN_KPP_UID. Each kept file is downloaded into one local route
 * directory and announced with fireFileReceived. Target paths built through getTargetFile point
 * into a tmp subdirectory, and deleteSourceFile moves such a file up into the target directory
 * before handing over to the base class.
 */
package com.priretec.courier.si.transport.cscp;

import com.priretec.courier.app.Session;
import com.priretec.courier.doc.LocalOrg;
import com.priretec.courier.doc.Org;
import com.priretec.net.cscp.client.CSCPDirIterator;
import com.priretec.util.DBMS;

import java.io.File;
import java.io.FileNotFoundException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

public class CSCPTransportEGRULAbonent extends AbstractCSCPTransport<CSCPAccessContext> {
	
	public void receiveFiles(Org aFrom) throws Exception {

		//Извлекаем из справочника данные для отбора файлов корреспондента ЕГРЮЛ
		String inn = ""; String kpp = "";String uid = "";
        DBMS db = Session.getCommonManager().getDBMS();
        String query = "SELECT * FROM EGRUL_ORG_PROPERTY";
        PreparedStatement stmt = db.prepareStatement(query);
        ResultSet rs = null;
        try {
            rs = stmt.executeQuery();
            // Only the first row is read, and the query has no ORDER BY; if the table is empty,
            // all three values stay empty strings.
            if (rs.next()) {
    			inn = rs.getString("INN");
    	    	kpp = rs.getString("KPP");
    	    	uid = rs.getString("UID");
    	    }
         } finally {
             if ( rs != null ) rs.close();
             stmt.close();
        }
    	/* Локальный каталог получателя */
        File receiveDir = getLocalRouteDir(aFrom, getLocalOrg());
    	/* Полный путь к каталогу отправителя на площадке */
		String sourceDir = getSourceDir(aFrom, getLocalOrg());
		setReceiveProgressInfo(aFrom);

    	/* Составим список файлов, которые присутствуют на плащадке.
    	 * Одновременно подсчитаем размер подлежащей приему информации.
		 */
		int totalSize = 0;
		List<String> flist = new ArrayList<String>();
		CSCPDirIterator iter;
    	try {
	    	iter = new CSCPDirIterator(con, sourceDir + context.sep + "*.*");
		} catch (FileNotFoundException ephemeral) {

			// A missing directory on the exchange point means there is nothing to receive, so the
			// method returns without setting the progress size.
			return;
		}
    	try {
	    	CSCPDirIterator.Entry entry;
			while ((entry = iter.nextEntry()) != null) {
				if (!entry.isDirectory() && !entry.isHidden()) {
					// This is a substring match: with INN "123", KPP "456" and UID "7", both
					// "EGRUL_123_456_7.xml" and "EGRUL_123_456_77.xml" are accepted.
					if (entry.getName().indexOf(inn+"_"+kpp+"_"+uid) != -1) {//имя файла содержит ИНН_КПП_уникальный номер
						flist.add(entry.getName());
						totalSize += entry.length();
						checkIfCancelled();
					}
				}
			}
		} finally { iter.close(); }

    	/* Подкинем транспорту инфу о предстоящей работе */
		setProgressSize(totalSize);
		// The running total of bytes already downloaded is passed to download so that progress
		// grows across files.
		int downloadedSize = 0;
		int i=0;
    	for(String fileName:flist) {
    		setProgressInfo("Прием файлов ("+(++i)+" из "+flist.size()+") от "+aFrom);
			/* Переносим файл из каталога отправителя на площадке
			 * в каталог получателя
			 */
			download(sourceDir, fileName, receiveDir, downloadedSize);

		    /* Считаем общее кол-во загружено для подкидывания в лоток */
		    File f = new File(receiveDir, fileName);
			downloadedSize += f.length();
			fireFileReceived(f, aFrom, getLocalOrg());
			/* отразим, кто нам это прислал, в журнале */
			register("Принят файл", fileName);
    	}
	}

	/** Возвращает контекст доступа по-умолчанию. */
    @Override
    public CSCPAccessContext getDefaultContext() {
        CSCPAccessContext ac =  new CSCPAccessContextEGRUL();
        ac.setDefaults();
        return ac;
    }
    /**
     * Builds exchangePoint/from/to; with exchangePoint "X", separator "/", and system names "A"
     * and "B", the result is "X/A/B".
     */
    private String getDir(Org from, Org to) {
        StringBuffer stringBuffer = new StringBuffer(context.exchangePoint);
        stringBuffer.append(context.sep).append(from.getSystemName());
        stringBuffer.append(context.sep).append(to.getSystemName());
        return stringBuffer.toString();
    }

    /**
     * Same layout, but the last segment is taken as given rather than from an Org system name.
     */
    private String getDir(Org from, String to) {
        StringBuffer stringBuffer = new StringBuffer(context.exchangePoint);
        stringBuffer.append(context.sep).append(from.getSystemName());
        stringBuffer.append(context.sep).append(to);
        return stringBuffer.toString();
    }

    protected String getTargetDir(LocalOrg from, Org to) {
        return getDir(from, to);
    }

    protected String getSourceDir(Org from, LocalOrg to) {
        return getDir(from, to);
    }

    protected String getSourceDir(Org from, String to) {
        return getDir(from, to);
    }

  @Override
  protected void deleteSourceFile(String targetDir, String fname, String targetFile, File sourceFile) throws Exception {
	  	// The base-class getTargetFile is called here, not the tmp override, so the file moves
	  	// from tmp into the directory itself.
	  	String realTargetFile = super.getTargetFile(targetDir,fname);
	    fsys.move(targetFile, realTargetFile);
	    super.deleteSourceFile(targetDir, fname, targetFile, sourceFile);
	  }

	  @Override
	  protected String getTargetFile(String targetDir, String fname) {
	  	// Uploads land in a tmp subdirectory until deleteSourceFile moves them.
	  	return targetDir + context.sep + "tmp" + context.sep + fname;
	  }

  /** Запись в журнал пока не выполняется. */
	protected void register(String aMsg, String aFileName) {
	} 

}
