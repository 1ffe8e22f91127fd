/*
 * Attaches user-chosen files to one selected document and updates that document's ObrNP501 XML
 * enclosure with the new file count and names. The list-level execute locks the documents, rejects
 * a multi-selection and iterates. The per-document execute checks destinations and gets the files,
 * then exports the first non-"TR" attachment to a TMP folder and loads it as ObrNP501. It attaches
 * each file on the Swing thread, saves the updated XML and writes it back into that same
 * attachment. getFileFromObrNP must run before setAttachFromFile, because it stores the attachment
 * that the latter overwrites.
 */
package com.priretec.courier.process;

import com.priretec.courier.app.Session;
import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocAttach;
import com.priretec.courier.doc.DocumentFactory;
import com.priretec.courier.doc.attach.AttachParams;
import com.priretec.courier.format.legacy.exchange.xml.mns.jaxb.obraschnp.ObjectFactory;
import com.priretec.courier.format.legacy.exchange.xml.mns.jaxb.obraschnp.ObrNP501;
import com.priretec.courier.util.MNSUtils;
import com.priretec.ui.waitpls.IProgressIndicator;
import com.priretec.util.xml.XMLPersistence;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

public class AddEnclosureForObrNP extends AddFileMNS
{
	public static final String PATH = System.getProperty("user.dir");
    public String exchangeID       = "";
    public String obrNPAttachType = "";
    public String attachTypePrefix = "MNS";

    /**
     * Set by getFileFromObrNP and read by setAttachFromFile.
     */
    public DocAttach currentDocAttach = null;

	@Override
	public List<ProcessResult> execute(IProgressIndicator pi, List<Doc> docList) throws Exception
	{
		try
		{
			// The lock is released in finally, including on the early return for a
			// multi-selection.
			putSMLLock(docList);
			if (docList.size() > 1)
			{
				JOptionPane.showMessageDialog(pi.getParentComponent(), "Выберите один документ для прикрепления вложения!", "Информация.", JOptionPane.INFORMATION_MESSAGE);
				return getProcessResult();
			}
			return execute(pi, new UtilDocIterator(docList.iterator(), docList.size()));
		}
		finally
		{
			removeSMLLock(docList);
		}
	}

    
    @Override
    public boolean execute(Doc doc) throws Exception
    {
        // A document with no destinations is rejected with a message and not processed.
        if (Session.getCoreManager().getDocDestinationManager().getDestinations(
                doc)
                .size() == 0) {
            javax.swing.JOptionPane.showMessageDialog(getRule().getActionAccess().getParentComponent(),
                                                      getErrorMessage());
            return false;
        }
        File[] flist = getFileList();
        // A null file list is treated as success with nothing changed.
        if (flist == null)
        {
            return true;
        }
                         // подсчитываем сколько приложений
        int counter = flist.length;
        //Если такого типа вложение то добавляем к нему в ObrNP501 кол-во входящих файлов
        //Получаем вложение
        File fileObrNP = getFileFromObrNP(doc);

        // The chosen files are attached only in this branch; if the document has no non-"TR"
        // attachment, just the size check below runs.
        if (fileObrNP != null)
        {
            //Получаем из него текущее кол-во файлов вложений
			ObrNP501 obrNP501 = XMLPersistence.load(ObrNP501.class, fileObrNP.getAbsolutePath());



                // The exported copy is deleted once loaded, and the path is rebuilt under the same
                // TMP folder so the save below rewrites it there.
                String fileName = fileObrNP.getName();
                fileObrNP.delete();
                fileObrNP = new File(new StringBuffer(PATH).append("\\TMP").toString(), fileName);
            //Получаем текущее значение счетчика приложений в документе
            ObrNP501.Document.ObraschInf.Pril pril = null;

            // An existing Pril element is reused; otherwise a new empty one is created.
            if (obrNP501.getDocument().getObraschInf().getPril() != null)
            {
                pril = obrNP501.getDocument().getObraschInf().getPril();
            }
            else
            {
                ObjectFactory of = new ObjectFactory();
                pril = of.createObrNP501DocumentObraschInfPril();
            }

            if(pril.getKolFail()!=null)
            {
                // The existing count is added to the new files, so 3 existing plus 2 chosen gives
                // 5.
                counter += Integer.parseInt(pril.getKolFail().toString());
            }
            // The limit is checked before any file is attached, so 98 existing plus 2 new (100)
            // fails with nothing changed.
            if(counter>99)
        	{
                 throw new Exception("Превышено максимальное число вложений. Разрешено: 99 " + " прикреплено " + counter);
        	}

            pril.setKolFail(BigInteger.valueOf(counter));

            List<String> fileNameList = (pril.getNaimPril() == null) ? new ArrayList<String>(1) : pril.getNaimPril();
            for (File file : flist) {
                // Each file is attached on the Swing event thread before its name is recorded; a
                // failure is passed on to the caller.
                AddFileMNS.MYRunnable runnable = new AddFileMNS.MYRunnable(file, doc);
                SwingUtilities.invokeAndWait(runnable);
                if (runnable.getException() != null) {
                    throw runnable.getException();
                }
                // A name is recorded only after its file attached without error. A failure midway
                // leaves earlier files attached but skips the XML save.
                fileNameList.add(file.getName());
            }

            pril.setNaimPril(fileNameList);

            obrNP501.getDocument().getObraschInf().setPril(pril);

            // The XML is written in windows-1251 to the TMP copy before it is copied back into the
            // attachment.
            XMLPersistence.save(obrNP501, fileObrNP.getAbsolutePath(), "windows-1251");

            setAttachFromFile(doc, fileObrNP);
        }

        List<File> filesToAddList = new ArrayList<File>(flist.length);
        filesToAddList.addAll(Arrays.asList(flist));
        // Exceeding the size limit only registers an error; the method still returns true. The
        // message comes from config, with a built-in default.
        if (MNSUtils.isMaxSizeAttachesToSend(doc, filesToAddList)) {
            registerError(doc, Session.getSession().getConfig().getProperty("smtp.maxsize.attaches.message", "Превышен максимальный размер вложений для отправки сообщения"));
        }
        return true;
    }

    /**
     * Выгружает во временный файл первое вложение, не являющееся транспортным контейнером
     *
     * @param doc
     * @throws Exception
     */
    public File getFileFromObrNP(Doc doc) throws Exception
    {
    	for (DocAttach da : doc.getContent().getAttachList())
        {
            // Names starting with "TR", in any case, are skipped as transport containers; the
            // first other attachment is used, and null means none was found.
            if(da.getData().getParam(AttachParams.FileName).toString().toUpperCase().startsWith("TR"))
			{
				continue;//Если это Транспортный контейнер
			}
            else
            {
                 StringBuffer tmpPath = new StringBuffer(PATH).append("\\TMP");
                 String attachName = da.getData().getParam(AttachParams.FileName).toString();
                 File result = new File(tmpPath.toString(), attachName);
                 // Canonical paths reject names that escape TMP, so an attachment named "..\x.xml"
                 // throws instead of being written outside.
                 String basePath = new File(tmpPath.toString()).getCanonicalPath() + File.separator;
                 if (!result.getCanonicalPath().startsWith(basePath))
                 {
                     throw new Exception("Недопустимое имя файла вложения: " + attachName);
                 }
                 da.getData().exportToFile(result);

                 this.currentDocAttach = da;

            	return result;
            }
        }
         return null;
    }

    public void setAttachFromFile(Doc doc, File file) throws Exception {
        InputStream is = new FileInputStream(file);
        try {
            // The stored data is replaced by the file's full contents, with the stream closed even
            // on failure.
            currentDocAttach.getData().writeData(is, file.length());
        } finally {
            is.close();
        }
        currentDocAttach.setRemoveSource(true);

        // The attachments are saved before the document itself.
        doc.getContent().getAttaches().save();
        DocumentFactory.getInstance().saveDocument(doc);
    }

	@Override
	public String getDocType() {
		return "MNS_ENCLOSURE501";
	}
}
