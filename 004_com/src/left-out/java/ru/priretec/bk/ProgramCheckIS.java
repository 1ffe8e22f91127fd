/*
 * Checks a directory for a flag file that marks errors and, only when the flag is set, creates and
 * saves a new DOCLOG document with the directory's result file attached. createDocLog drives the
 * flow. isErrorFile reads the flag, the document type is looked up, the "New" fill group fills the
 * content, addDocAttach appends the attachment and the document is saved. Failures come back as
 * the exception's message instead of being thrown. The empty string is returned both when no
 * errors are flagged and after a successful save.
 */
package ru.priretec.bk;

import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocAttach;
import com.priretec.courier.doc.DocType;
import com.priretec.courier.doc.ESaveFailure;
import com.priretec.courier.doc.EUnknownDocType;
import com.priretec.courier.doc.attach.AttachParams;
import com.priretec.courier.proc.fill.FillGroup;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import ru.priretec.pens.PensUtil;

public class ProgramCheckIS
{
    /** файл с признаком наличия ошибок*/
    private static final String ATTR_FILENAME_CHECK = "check_fl.txt";

    private static final String ATTR_FILENAME_RESULT = "result.txt";

    private static final String ATTR_PACK_IS_NOT_OK = "1";

    private static final String ATTR_ERROR_DOC_TYPE = "DOCLOG";

    private static final String ATTR_CP_FILE = "Cp866";

    private static final String ATTR_COMMENT_FOR_FILENAME = "Файл с ошибками от ПФР";

    private static final String ATTR_ATTACH_TYPE = "PFRРезультат обработки в ПФР";

    /**
     * Passed to setRemoveSource for every attachment built here, so false is the only value used.
     */
    private static final boolean removeSourceFile  = false;


    /**
     * проверяет наличие ошибочного файла
     */
    public static boolean isErrorFile(String pathLog) throws Exception
    {
        // The flag is set only when the first line starts with "1". A missing line, an empty line
        // or any other first character gives false, and a missing file throws from
        // FileInputStream.
        boolean retValue = false;
        File log = new File(pathLog, ATTR_FILENAME_CHECK);
        BufferedReader bufferReader = null;
        bufferReader = new BufferedReader(new InputStreamReader(new FileInputStream(log), ATTR_CP_FILE));
        String buff = bufferReader.readLine();
        if (buff == null || buff.equals(""))
            retValue = false;
        else if (buff.substring(0,1).equals("1"))
            retValue = true;
        bufferReader.close();

        return retValue;
    }

    /**
     * Создаем документ типа DOCLOG
     * @param pathLog путь до каталога с файлами
     */
    public static String createDocLog(String pathLog)
    {
        try
        {
            // An unreadable or missing flag file ends processing, and the caller gets that
            // exception's message.
            if (!isErrorFile(pathLog))
                return "";
        }
        catch (Exception ex)
        {
            return ex.getMessage();
        }
        Doc docLog = null;
        DocType docType = null;
        try
        {
            docType = DocType.getType(ATTR_ERROR_DOC_TYPE);
        } catch (EUnknownDocType ex)
        {
            return ex.getMessage();
        }
        if (docType == null)
        {
            return "DocType = null";
        }
        docLog = new Doc(docType);
        FillGroup fill = null;
        try
        {
            // The content is filled by the fill group named "New" for this type before the
            // attachment is added to it.
            fill = FillGroup.getFillGroup(docType, "New");
            fill.processDoc(docLog.getContent());
        } catch (Exception ex)
        {
            return ex.getMessage();
        }
        try
        {
            addDocAttach(docLog, pathLog);
        } catch (Exception ex)
        {
            return ex.getMessage();
        }
        try
        {
            docLog.save();
        } catch (ESaveFailure ex)
        {
            return ex.getMessage();
        }

        return "";
    }

    /**
     * Добавляет DocAttach
     */
    private static void addDocAttach(Doc docLog, String pathLog) throws Exception
    {
        DocAttach docAttach = null;
        File file = null;
        String attachType = ATTR_ATTACH_TYPE;
        // The result file is referenced by path only, and nothing here checks that it exists.
        file = new File(pathLog, ATTR_FILENAME_RESULT);
        docAttach = PensUtil.createDocAttach(attachType);
        docAttach.setRemoveSource(removeSourceFile);
        docAttach.setDataFile(file);
        docAttach.getData().setTextParam(AttachParams.FileName, file.getName());
        docAttach.getData().setTextParam(AttachParams.Comment, ATTR_COMMENT_FOR_FILENAME);
        // A null list is replaced by a new one, and the list is always set back on the content so
        // a newly created list is stored too.
        List list = docLog.getContent().getAttachList();
        if (list == null)
        {
            list = new ArrayList();
        }
        list.add(docAttach);
        docLog.getContent().setAttachList(list);
    }

}
