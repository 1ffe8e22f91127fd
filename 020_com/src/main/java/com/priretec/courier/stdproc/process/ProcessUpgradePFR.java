/*
 * Handles incoming PFR packages, one document per call, after a CRL check on each. A package whose
 * linked documents carry both upgrade.xml and upgrade.zip is an upgrade. The user is warned, both
 * files are copied into a dated, numbered folder under the upgrade directory, and the document is
 * archived. Any other package may get its MAILANSWER reply re-signed and queued for sending, and
 * is then moved to the "В обработку" subfolder of Income, or to Archive if that folder cannot be
 * reached. processDocList must run first: it sets the progress indicator used when signing and
 * resets the signing key shared across the list.
 */
package com.priretec.courier.stdproc.process;

import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocAttach;
import com.priretec.courier.doc.Folder;
import com.priretec.courier.doc.FolderType;
import com.priretec.courier.doc.LocalOrg;
import com.priretec.courier.doc.attach.AttachParam;
import com.priretec.courier.doc.link.Link;
import com.priretec.courier.doc.sign.SignKey;
import com.priretec.courier.format.legacy.exchange.PFRDocumentProperty;
import com.priretec.courier.proc.process.AbstractProcessProc;
import com.priretec.courier.process.MoveDoc;
import com.priretec.courier.util.AddSignToDoc;
import com.priretec.ui.waitpls.IProgressIndicator;
import com.priretec.util.CFile;
import com.priretec.util.ConfigProp;
import com.priretec.util.Msg;

import java.io.File;
import java.text.MessageFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import javax.swing.JOptionPane;

import org.w3c.dom.Element;

import ru.priretec.pens.PensUtil;

public class ProcessUpgradePFR
        extends AbstractProcessProc
{
    /**
     * Fallback date part of the upgrade folder name, used when there is no default config or it
     * lacks a pattern.
     */
    private static final String UPGRADE_DIR_DATE_FORMAT = "dd-MM-yyyy";

    public static String getPathDatePattern()
    {
        ConfigProp config = ConfigProp.getDefaultConfig();
        return config == null ? UPGRADE_DIR_DATE_FORMAT : config.getProperty("Upgrate.pathDateFormat",UPGRADE_DIR_DATE_FORMAT);
    }

    /**
     * Placeholder only; init replaces it with the configured date-plus-number pattern.
     */
    private MessageFormat dirFormat = new MessageFormat("");

    /**
     * Root for upgrade copies, taken from Upgrade.dir or "Upgrade", which is relative to the
     * working directory.
     */
    private File upgradeDir;
    private IProgressIndicator indicator;
    /**
     * Key chosen once per processDocList run, so the user picks it at most once per list of
     * documents.
     */
    private SignKey signKey;

    public ProcessUpgradePFR()
    {
        super("Обработка обновлений");
        upgradeDir = new File(
                ConfigProp.getDefaultConfig().getProperty("Upgrade.dir", "Upgrade"));
    }

    public void init(org.w3c.dom.Element xnode)
    {
        super.init(xnode);
        // Produces patterns such as "{0,date,dd-MM-yyyy}.{1,number,000}", so number 7 becomes
        // ".007" and 1234 stays ".1234". Because init rebuilds the pattern, a value set earlier
        // through setDirFormat is replaced here.
        dirFormat = new MessageFormat(
                new StringBuffer()
                        .append( "{0,date,")
                        .append( getPathDatePattern() )
                        .append( "}." )
                        .append( "{1,number,000}").toString());
    }

    public void processDocList(List docList, List results,
            IProgressIndicator indicator)
            throws Exception
    {
        // Clearing the key makes each new list ask for a key again instead of reusing the one from
        // a previous run.
        signKey = null;
        this.indicator = indicator;
        super.processDocList(docList, results, indicator);
    }

    public void processDoc(Doc doc)
            throws Exception
    {
        // для всех пакетов проверяем CRL
        PensUtil.checkCRL( doc, true);

        // Both names are matched case-insensitively across the attachments of every linked
        // document; each lookup returns the first match.
        DocAttach upgradeXML = getAttachFile("upgrade.xml",doc.getContent().getLinkList());
        DocAttach upgradeZIP = getAttachFile("upgrade.zip",doc.getContent().getLinkList());

        // если это пакет обновлений, то
        if ( upgradeXML != null && upgradeZIP != null) {

            {
                // The PRICH field is shown to the user as the description of what the upgrade
                // contains.
                StringBuffer sb = new StringBuffer();
                sb.append("Поступило обновление системы. Необходимо перезапустить программу!");
                sb.append("\n\nОбновление содержит:\n");
                sb.append(doc.getField("PRICH").getValue());

                JOptionPane.showMessageDialog(null,sb.toString(),"Внимание",JOptionPane.WARNING_MESSAGE);
            }

            try {
                // args[1] is the package number for the folder suffix; a non-numeric ND falls back
                // to 0, giving ".000".
                args[1] = Integer.valueOf(doc.getField("ND").getValue());
            } catch (NumberFormatException ex) {
                args[1] = new Integer(0);
            }
            try {
                // args[0] is the package date parsed with sdf ("dd.MM.yy" by default). If DD does
                // not match, today's date is used, so the folder still gets a name.
                args[0] = sdf.parse(doc.getField("DD").getValue());
            } catch (ParseException ex) {
                args[0] = new Date();
            }
            // The folder name combines both args, e.g. the package date formatted as dd-MM-yyyy
            // followed by ".007" for ND 7. mkdirs also creates the upgrade root if it is missing.
            File dir = new File(upgradeDir, dirFormat.format(args));
            dir.mkdirs();

            File to = new File(dir,(String)upgradeXML.getParams().get(AttachParam.getParam("FileName")));
            CFile.copyFile(upgradeXML.getDataFile(),to);
            to = new File(dir,(String)upgradeZIP.getParams().get(AttachParam.getParam("FileName")));
            CFile.copyFile(upgradeZIP.getDataFile(),to);

            FolderType archiveFolderType =
                FolderType.getFolderTypeBySystemName("Archive");

            Folder folder =
                LocalOrg.getCurrentOrg().getRootFolder().
                getSubFolder(archiveFolderType);

            // After the copies, the upgrade package is moved to the Archive subfolder of the
            // current organisation's root folder.
            MoveDoc mover = new MoveDoc(folder,false);
            mover.execute(doc);

        } // обработка пакета обновлений
        else {
            // Looks for the reply letter among the linked documents; only one is handled, because
            // of the break below.
            Iterator it = ((List)doc.getContent().getLinkList()).iterator();
            while (it.hasNext()) {
                Link link = (Link)it.next();
                if (link == null)
                    continue;
                Doc linkDoc = link.getLinkDoc();
                if (linkDoc == null)
                    continue;
                PFRDocumentProperty propLinkDoc =
                    PFRDocumentProperty.getInstanceByJEDocType(
                        linkDoc.getType().getSystemName());
                if (propLinkDoc != null) {
                    // A linked document qualifies only if its type is a main file in the PFR
                    // properties, can be sent, and has the system name MAILANSWER.
                    if (   propLinkDoc.isMainFile()
                            && linkDoc.getType().canBeSended()
                            && linkDoc.getType().getSystemName().equalsIgnoreCase("MAILANSWER")
                        ) {
                        if (!PensUtil.checkDocSignLevel(linkDoc, getSignLevel())) {
                            // The key dialog opens only for the first document in this list that
                            // needs signing; later ones reuse the same key.
                            signKey = signKey == null ?
                                PensUtil.getChooseKeyDialogResult(LocalOrg.getCurrentOrg(),getSignLevel(),"ПисьмоКвитанция") :
                                signKey;
                            // A failed signing stops this document with an exception before it is
                            // moved anywhere.
                            if (!AddSignToDoc.addSignToDoc(linkDoc,signKey,indicator.getParentComponent(),false,false)) {
                                throw  new Exception("Документ ПисьмоКвитанция не переподписан подписью "+getSignLevel());
                            }
                            PensUtil.move2Folder(linkDoc,"ToSend");
                            // Only a reply that needed signing is sent to ToSend and ends the
                            // search. A reply already signed at the required level is left where
                            // it is, and the loop goes on.
                            break;
                        }
                    }
                }
            }
            // Any failure while resolving Income, its "В обработку" subfolder, or while moving is
            // logged, and the letter goes to Archive instead.
            try {
                Folder folder =
                    LocalOrg.getCurrentOrg().getRootFolder().
                        getSubFolder(FolderType.getFolderTypeBySystemName("Income")).
                            getSubFolder("В обработку");
                PensUtil.move2Folder(doc,folder);
            } catch (Exception e) {
                Msg.logMessage(
                    new StringBuffer()
                        .append("\nНе удалось получить папку ")
                        .append("\"В обработку\"")
                        .append(". Перемещаем письмо в архив:")
                        .append(e.getMessage()).toString());
                PensUtil.move2Folder(doc,"Archive");
            }
        } // обработка не пакета обновлений
    }

    public String getDateFormat()
    {
        return sdf.toPattern();
    }

    public void setDateFormat(String pattern)
    {
        sdf = new SimpleDateFormat(pattern);
    }

    public String getDirFormat()
    {
        return dirFormat.toPattern();
    }

    /**
     * Replaces the folder-name pattern; init overwrites it, so this takes effect only when called
     * after init.
     */
    public void setDirFormat(String pattern)
    {
        dirFormat = new MessageFormat(pattern);
    }

    /**
     * Shared arguments for dirFormat, reused for each upgrade package: index 0 is the date, index
     * 1 the number.
     */
    private Object[] args = new Object[2];
    /**
     * Pattern for reading the DD field of a package; it can be changed through setDateFormat.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yy");

    /**
     * Scans links in list order, skipping null links and links without a document, then each
     * document's attachments in order. It returns the first attachment whose FileName equals
     * fileName ignoring case, or null when nothing matches.
     */
    private DocAttach getAttachFile(final String fileName, final List linkDocs)
        throws Exception
    {
        Iterator iterator = linkDocs.iterator();
        while (iterator.hasNext()) {
            Link link = (Link)iterator.next();
            if (link == null)
                continue;
            Doc linkDoc = link.getLinkDoc();
            if (linkDoc == null)
                continue;
            // итерирование вложений
            List attachList = linkDoc.getContent().getAttachList();
            {
                Iterator it = attachList.iterator();
                while (it.hasNext()) {
                    DocAttach docAttach = (DocAttach)it.next();
                    if (
                        ( (String)docAttach.getParams().
                            get(AttachParam.getParam("FileName")))
                                .equalsIgnoreCase(fileName ))
                    {
                        return docAttach;
                    }
                }
            }
        }
        return null;
    }

    private String getSignLevel()
    {
        ConfigProp cf = ConfigProp.getDefaultConfig();
        // The required signature level comes from Sign.DefaultSignLevel, falling back to
        // getDefaultSignLevel.
        return cf.getProperty("Sign.DefaultSignLevel",getDefaultSignLevel());
    }

    protected static String getDefaultSignLevel()
    {
        return "руководитель";
    }

}
