package com.priretec.courier.stdproc.check;

import com.priretec.courier.doc.DocAttach;
import com.priretec.courier.doc.DocContent;
import com.priretec.courier.doc.attach.AttachParam;
import com.priretec.courier.doc.attach.PFRNotSignAttach;
import com.priretec.courier.proc.check.AbstractCheckProc;
import com.priretec.courier.proc.check.ECheckFailed;
import com.priretec.util.CFile;
import com.priretec.util.ConfigProp;

import java.io.File;
import java.io.IOException;
import java.util.Iterator;

import ru.priretec.pens.CheckPFRXMLParam;
import ru.priretec.pens.CheckPfrXML;

/**
 * Класс для проверки XML-файлов. В качестве парса используется CPSNXML.dll.
 *
 */
public class CheckXMLFile extends AbstractCheckProc
{
    /**
     * These are key names in the default configuration, not file names.
     */
    private final String ATTR_DLL_FILE_NAME = "PFR.CheckXMLFileName";
    private final String ATTR_CLOSE_DLL     = "PFR.CheckXMLCloseDLL";
    private final String ATTR_BASE_DIR      = "PFR.CheckXMLBaseDir";

    /**
     * Создаём объект. Указан пустой конструктор, который вызывает
     * конструктор одного аргумента с определёнными параметрами.
     */
    public CheckXMLFile()
    {
    	this("Проверка информации с помощью CPSNXML.dll");
    }

     /**
     * Создаём объект. В качестве аргумента - строка с именем процедуры.
     *
     * @param fieldName - имя процедуры.
     */
    public CheckXMLFile(String fieldName)
    {
        super(fieldName);
    }
    
    /**
     * Переопределяем метод CMT'шный. В цикле выбираем вложение для проверки.
     * @param dc - содержимое документа
     */
    public void checkDoc(DocContent dc) throws ECheckFailed
    {
	    File fileName=null, to=null;

		// Attachments of type PFRNotSignAttach are skipped. Each remaining attachment is copied
		// and checked in turn.
		for (Iterator it=dc.getAttachList().iterator();
            it.hasNext(); )
        {
            DocAttach da=(DocAttach)it.next();
            if(da instanceof PFRNotSignAttach)
              continue;
            fileName=da.getDataFile();
            // The copy is placed under TMP and named by the attachment's "FileName" parameter.
            to=new File("TMP", (String)da.getParams().get(AttachParam.getParam("FileName")));
            // копируем файл
            try
            {
                // The target path is checked before copying, so the copy never lands outside TMP.
                checkInTmpDir(to);
                CFile.copyFile(fileName, to);
            }
            catch (IOException ex)
            {
                fail(dc, fieldName, ex.getMessage());
            }

            try
            {
                // The checker's return value is not used. Only an exception counts as a failure, and
                // it is passed on through fail.
                checkFile(to);
            }
            catch (Exception ex)
            {
                fail(dc, fieldName, ex.getMessage());
            }
            finally
            {
                to.delete();
            }
        }
    }

    /**
     * Проверяем, что файл располагается внутри каталога TMP.
     * @param file - файл для проверки
     * @throws IOException - если файл находится вне каталога TMP
     */
    private static void checkInTmpDir(File file) throws IOException
    {
        if (file == null)
            return;
        // The trailing separator keeps prefixes such as "TMP2" from matching. A path like
        // "TMP/../x" resolves outside TMP and is rejected.
        String base = new File("TMP").getCanonicalPath() + File.separator;
        if (!file.getCanonicalPath().startsWith(base))
            throw new IOException("Недопустимое имя файла вложения: " + file.getName());
    }

    /**
     * Проверка одного аттача
     * @param to - файл для проверки
     * @exception Exception - генерируем исключение
     */
    protected CheckPFRXMLParam checkFile(File to) throws Exception
    {
		// The library path is used exactly as configured, with no slash conversion.
		String dllFileName = ConfigProp.getDefaultConfig().getProperty(ATTR_DLL_FILE_NAME);
		if (dllFileName == null) {
		    throw new Exception("Не указана переменная " + ATTR_DLL_FILE_NAME + " в файле courier.cfg!");
		}

		String baseDir = ConfigProp.getDefaultConfig().getProperty(ATTR_BASE_DIR);
		if (baseDir == null) {
			throw new Exception("Не указана переменная " + ATTR_BASE_DIR + " в файле courier.cfg!");
		}

		// When the key is absent, closeDll defaults to true.
		boolean closeDll = ConfigProp.getDefaultConfig().getProperty(ATTR_CLOSE_DLL, true);
		CheckPfrXML check = CheckPfrXML.getInstance(dllFileName, to.getPath(), baseDir, closeDll);
		return check.check();
    }
}
