/*
 * Scans each attached data file of a document, read as Cp866 text, for a line equal to the ЭЦПД
 * tag, and reports through fail when the tag is absent or when empty lines come before it.
 * checkDoc resolves each attachment to a file and hands it, with its stored file name, to
 * verifyFile, which CheckECPDLink reuses for other documents' attachments.
 */
package com.priretec.courier.stdproc.check;

import com.priretec.courier.doc.DocAttach;
import com.priretec.courier.doc.DocContent;
import com.priretec.courier.doc.attach.AttachParams;
import com.priretec.courier.model.CommonUtils;
import com.priretec.courier.proc.check.AbstractCheckProc;
import com.priretec.courier.proc.check.ECheckFailed;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.sql.SQLException;

/**
 * Проверка наличия в файле с данными, тега ЭЦПД
 */
public class CheckECPD extends AbstractCheckProc {
    // Кодировка файла для чтения
    private final String ATTR_CP_FILE = "Cp866";
    // Тег для проверки
    private final String ATTR_TEG_ECPD = "\"ЭЦПД\",";

    /**
     * Default label; CheckECPDLink passes its own label through the other constructor.
     */
    public CheckECPD() {
        super("Проверка наличия в файле с данными, тега ЭЦПД");
    }

    public CheckECPD(String label) {
        super(label);
    }

    /**
     * An IOException or SQLException while locating any attachment's data file aborts the whole
     * check at once, before later attachments are read.
     */
    public void checkDoc(DocContent dc) throws ECheckFailed {
        for (DocAttach da : dc.getAttaches()) {
            File file = null;
            try {
                file = CommonUtils.getAttachDataFile(da);
            } catch (IOException e) {
                throw new ECheckFailed(e);
            } catch (SQLException e) {
                throw new ECheckFailed(e);
            }
            verifyFile(dc, file, (String) da.getData().getParam(AttachParams.FileName));
        }
    }

    /**
     * Reads line by line, and the first line equal to the tag (ignoring case) with no empty line
     * before it sets isECPD and stops reading. For example, with lines "A", "", "\"ЭЦПД\",", the
     * empty second line sets nullStr, so the tag line is reported and reading goes on.
     */
    protected void verifyFile(DocContent dc, File file, String fileName) throws ECheckFailed {
        boolean isECPD = false;
        BufferedReader bufferReader = null;
        try {
            bufferReader = new BufferedReader(new InputStreamReader(new FileInputStream(file), ATTR_CP_FILE));
            String buff = null;
            // Set by the first zero-length line and never reset, so one empty line anywhere above
            // the tag taints every later match in the file.
            boolean nullStr = false;
            while ((buff = bufferReader.readLine()) != null) {
                if (buff.length() > 0) {
                    if (buff.length() >= ATTR_TEG_ECPD.length() && buff.equalsIgnoreCase(ATTR_TEG_ECPD)) {
                        if (nullStr) {
                            fail(dc, "Файл: " + fileName + ". Перед тэгом " + ATTR_TEG_ECPD + " не должно быть пустых строк !");
                            continue;
                        } else {
                            isECPD = true;
                            break;
                        }
                    }
                } else {
                    nullStr = true;
                }
            }
        } catch (Exception ex) {
            // Errors while opening or reading, such as an unknown encoding or a missing file,
            // reach fail with only the exception message.
            fail(dc, ex.getMessage());
        } finally {
            // Closing runs in finally so the file handle is released whether the loop broke early,
            // ended, or threw.
            try {
                if (bufferReader != null)
                    bufferReader.close();
            } catch (IOException e) {
                fail(dc, "Ошибка при закрытии файла " + file.getPath() + "!");
            }
        }
        // Any file without a clean tag match also gets this failure, including one that already
        // got the empty-line failure.
        if (!isECPD) {
            fail(dc, "Файл: " + fileName + ". В последней строке нет символов " + ATTR_TEG_ECPD);
        }
    }
}
