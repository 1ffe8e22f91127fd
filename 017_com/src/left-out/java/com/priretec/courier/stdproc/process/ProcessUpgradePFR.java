/*
 * Handles a document that carries a system update. It finds the linked attachments named
 * upgrade.xml and upgrade.zip and shows a warning dialog with the document's PRICH field. It then
 * copies both files into a subdirectory of the upgrade directory, named from the document's DD
 * date and ND number, and moves the document to the current organization's Archive folder. init
 * must run before processDoc, because it builds the directory-name pattern from configuration. The
 * args array and the date parser are instance state that is reused on every call.
 */
package com.priretec.courier.stdproc.process;

import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocAttach;
import com.priretec.courier.doc.Folder;
import com.priretec.courier.doc.FolderType;
import com.priretec.courier.doc.LocalOrg;
import com.priretec.courier.doc.attach.AttachParam;
import com.priretec.courier.doc.link.Link;
import com.priretec.courier.proc.process.AbstractProcessProc;
import com.priretec.courier.process.MoveDoc;
import com.priretec.util.CFile;
import com.priretec.util.ConfigProp;

import java.io.File;
import java.text.MessageFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import javax.swing.JOptionPane;

import org.w3c.dom.Element;

public class ProcessUpgradePFR
    extends AbstractProcessProc
{
    private static final String UPGRADE_DIR_DATE_FORMAT = "dd-MM-yyyy";

    /**
     * Reads the property "Upgrate.pathDateFormat" with its spelling as written. Falls back to
     * dd-MM-yyyy when there is no default config or the property is unset.
     */
    public static String getPathDatePattern()
    {
        String pattern;
        ConfigProp config = ConfigProp.getDefaultConfig();
        if(config == null)
            pattern = UPGRADE_DIR_DATE_FORMAT;
        else
            pattern = config.getProperty("Upgrate.pathDateFormat", 
                                         UPGRADE_DIR_DATE_FORMAT);
        return pattern;
    }

    /**
     * Stays an empty pattern until init or setDirFormat runs, and an empty pattern formats to an
     * empty directory name.
     */
    private MessageFormat dirFormat = new MessageFormat("");
    private File upgradeDir;
    private Object[] args = new Object[2];
    /**
     * Parses the DD field; setDateFormat replaces it.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yy");

    public ProcessUpgradePFR()
    {
        super("Обработка обновлений");
        // The upgrade root is read once, at construction, and defaults to the relative name
        // "Upgrade".
        upgradeDir = new File(ConfigProp.getDefaultConfig().getProperty("Upgrade.dir", "Upgrade"));
    }

    public void init(Element xnode)
    {
        super.init(xnode);
        // The number part pads to three digits. For example, ND 7 gives a name ending in ".007",
        // after the date written with the configured pattern.
        dirFormat = new MessageFormat("{0,date," + getPathDatePattern() + "}.{1,number,000}");
    }
    
    public void processDoc(Doc doc) throws Exception
    {
    	DocAttach upgradeXML = getAttachFile("upgrade.xml", doc.getContent().getLinkList());
    	DocAttach upgradeZIP = getAttachFile("upgrade.zip", doc.getContent().getLinkList());

    	// A document missing either file is neither copied nor archived.
    	if(upgradeXML == null || upgradeZIP == null)
    		return;
    	
    	StringBuffer sb = new StringBuffer();
    	sb.append("Поступило обновление системы. Необходимо перезапустить программу.!");
    	sb.append("\n\nОбновление содержит:\n");
        sb.append(doc.getField("PRICH").getValue());
        
        // The modal dialog blocks until it is dismissed, and only then are the files copied.
        JOptionPane.showMessageDialog(null, 
        							  sb.toString(),
        							  "Внимание",
        							  JOptionPane.WARNING_MESSAGE);
        // A non-numeric ND becomes 0, so the directory suffix is ".000".
        try
        {
            args[1] = Integer.valueOf(doc.getField("ND").getValue());
        }
        catch (NumberFormatException ex)
        {
            args[1] = new Integer(0);
        }
        // An unparsable DD falls back to the current date.
        try
        {
            args[0] = sdf.parse(doc.getField("DD").getValue());
        }
        catch (ParseException ex)
        {
            args[0] = new Date();
        }
        File dir = new File(upgradeDir, dirFormat.format(args));
        // An existing directory with the same name is reused.
        dir.mkdirs();
        // The target keeps the attachment's own FileName parameter, so its letter case may differ
        // from the name that was searched for.
        File to = new File(dir,
                           (String) upgradeXML.getParams().get(AttachParam.
                getParam("FileName")));
        CFile.copyFile(upgradeXML.getDataFile(), to);
        to = new File(dir,
                      (String) upgradeZIP.getParams().get(AttachParam.
                getParam("FileName")));
        CFile.copyFile(upgradeZIP.getDataFile(), to);
        
        // The move runs only after both copies; if a copy throws, the document stays where it is.
        FolderType archiveFolderType = FolderType.getFolderTypeBySystemName("Archive");
        Folder folder = LocalOrg.getCurrentOrg().getRootFolder().getSubFolder(archiveFolderType);
        MoveDoc mover = new MoveDoc(folder, false);
        mover.execute(doc);
    }

    public String getDateFormat()
    {
        return this.sdf.toPattern();
    }

    public void setDateFormat(String pattern)
    {
        this.sdf = new SimpleDateFormat(pattern);
    }

    public String getDirFormat()
    {
        return dirFormat.toPattern();
    }

    public void setDirFormat(String pattern)
    {
        // Replaces the whole pattern, including the number part; a later init overwrites it.
        dirFormat = new MessageFormat(pattern);
    }
    
    /**
     * Walks the linked documents in order and returns the first attachment whose FileName matches,
     * ignoring case. Null links and links without a document are skipped, and the method returns
     * null when nothing matches.
     */
    private DocAttach getAttachFile(String fileName, List linkDocs) throws Exception
    {
        Link link = null;
        Iterator iterator = linkDocs.iterator();
        
        while(iterator.hasNext())
        {
            link = (Link) iterator.next();
            if(link == null) continue;
            
            Doc linkDoc = link.getLinkDoc();
            if(linkDoc == null) continue;
            
            List attachList = linkDoc.getContent().getAttachList();
            Iterator it = attachList.iterator();
            while(it.hasNext())
            {
                DocAttach docAttach = (DocAttach) it.next();
                if( ((String)docAttach.getParams().get(AttachParam.getParam("FileName"))).equalsIgnoreCase(fileName) )
                    return docAttach;
            }
        }
        
        return null;
    }

}
