/*
 * Handles an update document. Its linked documents are searched for upgrade.xml and upgrade.zip,
 * and without upgrade.xml nothing happens. Otherwise the user is shown the update's PRICH text,
 * wrapped at 30 characters. The files are then exported to a subdirectory of the upgrade directory
 * whose name is built from the DD date and ND number. Finally the linked documents that share the
 * update's folder, and then the update itself, are moved to the current org's Archive folder.
 * dirFormat starts with an empty pattern and gets its real pattern in init, so init must run
 * before processDoc.
 */
package com.priretec.courier.stdproc.process;

import com.priretec.courier.app.Session;
import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocAttach;
import com.priretec.courier.doc.Folder;
import com.priretec.courier.doc.FolderType;
import com.priretec.courier.doc.attach.AttachParams;
import com.priretec.courier.doc.link.Link;
import com.priretec.courier.proc.process.AbstractProcessProc;
import com.priretec.courier.process.MoveDoc;
import com.priretec.util.ConfigProp;

import java.io.File;
import java.text.MessageFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import javax.swing.JOptionPane;

import org.w3c.dom.Element;

/** Обработка документа обновления: файлы обновления сохраняются
    в каталог обновлений, документы переносятся в архив.
 */
public class ProcessUpgradeSTAT extends AbstractProcessProc {

	
	/**
	 * Default date part of the update subdirectory name.
	 */
	private static final String UPGRADE_DIR_DATE_FORMAT = "dd-MM-yyyy";
	
	/**
	 * Reads "Upgrate.pathDateFormat" from the default config and falls back to the default when
	 * the key or the whole config is missing.
	 */
	public static String getPathDatePattern(){
    	ConfigProp config = ConfigProp.getDefaultConfig();
    	if(config ==null)
    		return UPGRADE_DIR_DATE_FORMAT;
    	else	
    		return config.getProperty("Upgrate.pathDateFormat", UPGRADE_DIR_DATE_FORMAT);
    }
	
	
    private MessageFormat dirFormat = new MessageFormat("");
    private File upgradeDir;
    /**
     * Shared format arguments: index 0 is the update date and index 1 the update number. They are
     * overwritten for each document.
     */
    private Object[] args = new Object[2];
    /**
     * Parses the DD field; can be replaced through setDateFormat.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yy");

    public ProcessUpgradeSTAT() {
        super("Обработка обновлений");
        //-- директория для обновлений installdir/Upgrade/
        upgradeDir = new File(ConfigProp.getDefaultConfig().getProperty("Upgrade.dir", "Upgrade"));
    }

    public void init(org.w3c.dom.Element xnode) {
        super.init(xnode);
        // каталог обновления: {0,date,<шаблон даты>}.{1,number,000}
        dirFormat = new MessageFormat(new StringBuilder("{0,date,")
        .append(getPathDatePattern())
        .append("}.{1,number,000}").toString());
    }
    
    public void processDoc(Doc doc) throws Exception {
        // ищем вложения обновления среди связанных документов
        DocAttach upgradeXML = getAttachFile("upgrade.xml", doc.getContent().getLinkList());
        DocAttach upgradeZIP = getAttachFile("upgrade.zip", doc.getContent().getLinkList());
        if (upgradeXML == null)
            return;
        // разбиваем описание обновления на строки по 30 символов
        StringBuffer new_PRICH = new StringBuffer();
            // Cuts PRICH into 30-character lines while more than 30 characters remain, then
            // appends the rest. Length 65 gives 0–30, 30–60 and 60–65; length 60 gives 0–30 and
            // 30–60; an empty value gives one empty line.
            int length_PRICH = doc.getField("PRICH").getValue().length();
                int i = 0;
                int length_str = 30; 
                    for (;length_PRICH > i+30; i=i+30) {
                        String z = doc.getField("PRICH").getValue().substring(i,i+30);
                        new_PRICH.append(z).append("\n");
                    } 
               String x = doc.getField("PRICH").getValue().substring(i,length_PRICH);
           new_PRICH.append(x).append("\n");
       StringBuffer sb = new StringBuffer();
        sb.append("Поступило обновление системы. Необходимо перезапустить программу!").
        append("\n\nОбновление содержит:\n").
        append(new_PRICH).
        append("\n");  
        // Modal and parentless, so the files below are written only after the user closes it.
        JOptionPane.showMessageDialog(null, sb.toString(),"Внимание",JOptionPane.WARNING_MESSAGE);
        // если дата и номер обновления не разобраны, берутся значения по умолчанию
        try {
            // A non-numeric or missing ND number becomes 0.
            args[1] = Integer.valueOf(doc.getField("ND").getValue());
        } catch (NumberFormatException ex) {
            args[1] = 0;
        }
        try {
            // An unparseable DD date falls back to the current date.
            args[0] = sdf.parse(doc.getField("DD").getValue());
        } catch (ParseException ex) {
            args[0] = new Date();
        }
        File dir = new File(upgradeDir, dirFormat.format(args));
        // An existing directory is reused, so an update with the same date and number overwrites
        // the files there.
        dir.mkdirs();
        // вытаскиваем upgrade.xml и кидаем как есть в папку dir
        File to = new File(dir, upgradeXML.getData().getTextParam(AttachParams.FileName));
        upgradeXML.getData().exportToFile(to);
        // архив обновления, если он есть
            if (upgradeZIP != null) {
                to = new File(dir, upgradeZIP.getData().getTextParam(AttachParams.FileName));
                upgradeZIP.getData().exportToFile(to);
            }
        
        // получаем папку Архив
        FolderType archiveFolderType = Session.getCoreManager().getFolderManager().getFolderTypeBySystemName("Archive");
        Folder folder = Session.getSession().getCurrentOrg().getRootFolder().getSubFolder(archiveFolderType);
        // и двигаем в нее связанные документы из той же папки и сам документ обновления
        MoveDoc mover = new MoveDoc(folder, false);
        // Linked documents are moved before the update document itself.
        mover.execute(getLinkDocList(doc));
        mover.execute(doc);
    }

     /**
      * Skips null links and links without a document, keeps only documents in the same folder as
      * doc, and adds each one once.
      */
     public static List<Doc> getLinkDocList(Doc doc) throws Exception {
        List<Doc> docs = new ArrayList(1);
        List<Link> links = Session.getCoreManager().getLinkManager().getLinks(doc);
        for (Link link: links) {
            if (link == null)continue;
            Doc linkDoc = link.getLinkDoc();
            if (linkDoc != null && linkDoc.getFolder().equals(doc.getFolder()))
                if (!docs.contains(linkDoc))
                    docs.add(linkDoc);
        }
        return docs;
    }

    public String getDateFormat() {
        return sdf.toPattern();
    }

    public void setDateFormat(String dateFormat) {
        sdf = new SimpleDateFormat(dateFormat);
    }

    // шаблон пути каталога обновления
    public String getDirFormat() {
        return dirFormat.toPattern();
    }

    public void setDirFormat(String dirFormat) {
        this.dirFormat = new MessageFormat(dirFormat);
    }

    // ищет вложение с заданным именем среди связанных документов
    private DocAttach getAttachFile(String fileName, List<Link> links) throws Exception {
        for (Link link : links) {
            if (link == null)continue;
            Doc doc = link.getLinkDoc();
            if (doc == null)continue;
            List<DocAttach> attachs = doc.getContent().getAttachList();
            for (DocAttach attach : attachs) {
                if (attach.getData().getTextParam(AttachParams.FileName).equalsIgnoreCase(fileName))
                    return attach;
                }
        }
        return null;
    }
}
