package com.priretec.courier.stdproc.check;

import com.priretec.courier.doc.DocAttach;
import com.priretec.courier.doc.DocContent;
import com.priretec.courier.doc.attach.AttachParams;
import com.priretec.courier.model.CommonUtils;
import com.priretec.courier.proc.check.AbstractCheckProc;
import com.priretec.courier.proc.check.ECheckFailed;
import com.priretec.util.CFile;
import com.priretec.util.Executor;

import java.io.File;
import java.io.IOException;

import org.w3c.dom.Element;

import ru.priretec.bk.ProgramCheckIS;

/**
 * Проверка с помощью программы CheckIS
 */
public class CheckIS extends AbstractCheckProc {

    // путь к папке до библиотеки chek_u
    private String pathCheckIS;
    // имя исполняемого файла программы проверки
    private static final String cmdCheckIs = "chek_u.exe";
    // команда запуска проверки
    private String cmd;
    // путь к каталогу для файлов со сведениями
    private String pathSved;
    // путь к каталогу БД для проверок
    private String pathDB;
    // путь к каталогу CheckPSN
    private String pathCheckPSN;
    // путь к каталогу с лог файлами
    private String pathLog;

    public CheckIS() {
        super("Проверка с помощью программы CheckIS");
    }

    @Override
    public void init(Element xnode) {
        super.init(xnode);

        // путь к папке до библиотеки chek_u
        pathCheckIS = xnode.getAttribute("pathCheckIs");
        // команда запуска проверки
        cmd = xnode.getAttribute("cmd");
        // путь к каталогу для файлов со сведениями
        pathSved = xnode.getAttribute("pathSved");
        // Path to the CheckIS database folder, resolved against pathCheckIS in checkDoc.
        pathDB = xnode.getAttribute("pathDB");
        // путь к каталогу CheckPSN
        pathCheckPSN = xnode.getAttribute("pathCheckPSN");
        // путь к каталогу с лог файлами
        pathLog = xnode.getAttribute("pathLog");

    }

    public void checkDoc(DocContent dc) throws ECheckFailed {
        String buff = "";
        // Если не существуют каталоги для логов и файлов сведений, создаем их
        new File(pathLog).mkdirs();
        new File(pathSved).mkdirs();

        // Если не существует код программы для проверки, ошибка;
        if (!new File(pathCheckIS, cmdCheckIs).exists())
            fail(dc, "Файл " + new File(pathCheckIS, cmdCheckIs).getPath() + " не найден!");
        // Если не существует каталог с БД для программы CheckIS, ошибка;
        if (!new File(pathCheckIS, pathDB).exists())
            fail(dc, "Путь к каталогу для БД CheckIS не найден ! " + pathCheckIS + "\\" + pathDB);

        // Если не существует каталог с CheckPSN для программы CheckIS, ошибка;
        if (!new File(pathCheckIS, pathCheckPSN).exists())
            fail(dc, "Путь к каталогу CheckPSN не найден ! " + pathCheckIS + "\\" + pathCheckPSN);

        // Если не удалось создать каталог pathSved для файлов с отчетностью, ошибка
        if (!new File(pathSved).getAbsoluteFile().exists())
            fail(dc, "Путь к каталогу для файлов со сведениями не удалось создать ! "
                    + new File(pathSved).getAbsolutePath());

        // Если не удалось создать каталог pathLog для файлов с логами, ошибка
        if (!new File(pathLog).getAbsoluteFile().getAbsoluteFile().exists())
            fail(dc, "Путь к каталогу с лог файлами не удалось создать ! "
                    + new File(pathLog).getAbsoluteFile().getAbsolutePath());

        //Копируем все файлы отчетности в каталог pathSved
        for (DocAttach docAttach : dc.getAttaches()) {
            // если не файл отчета, игнорируем данный аттач
            if (docAttach.getAttachType().getBaseSystemName().equals("PFRNotSign"))
                continue;
            File from = null;
            try {
                from = CommonUtils.getAttachDataFile(docAttach);
            } catch (Exception e) {
                throw new ECheckFailed(e);
            }
            String attachFile = docAttach.getData().getTextParam(AttachParams.FileName);
            File svedDir = new File(pathSved).getAbsoluteFile();
            File to = new File(svedDir, attachFile);
            // The file name comes from the attachment. A name like "..\x" or an absolute path
            // would resolve outside pathSved and is refused.
            if (!isInsideDir(svedDir, to)) {
                fail(dc, "Недопустимое имя файла " + attachFile + " !");
                continue;
            }
            try {
                CFile.copyFile(from, to);
            } catch (IOException ex) {
                fail(dc, "Ошибка при копировании файла " + from.getPath() + " в " + to.getPath() + " !" +
                        "\nОшибка:" + ex.getMessage());
            }

        }
        // pathDB and pathCheckPSN are passed as configured, relative like in the checks above. The
        // sved and log folders are passed as absolute paths.
        String[] paramCmd = new String[6];
        paramCmd[0] = cmd;
        paramCmd[1] = pathCheckIS;
        paramCmd[2] = new File(pathSved).getAbsoluteFile().getPath();
        paramCmd[3] = pathDB;
        paramCmd[4] = pathCheckPSN;
        paramCmd[5] = new File(pathLog).getAbsoluteFile().getPath();
        int err = runCmd(paramCmd);
        // runCmd returns the process exit code, or -111111 if starting the process throws.
        if (err > 0 || err == -111111)
            fail(dc, "Ошибка при запуске CheckIS. Номер ошибки = " + err);

        // создание сводного файла, проверяем ошибки, сохраняем
        if ((buff = ProgramCheckIS.createDocLog(pathLog)).length() > 0)
            fail(dc, buff);
    }

    /**
     * Compares canonical paths, so "..", "." and links are resolved before the prefix test.
     */
    private static boolean isInsideDir(File dir, File file) {
        try {
            String base = dir.getCanonicalPath();
            // Adds a trailing separator so a sibling such as "C:\sved2\a" does not pass for base
            // "C:\sved".
            if (!base.endsWith(File.separator))
                base = base + File.separator;
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            // If a path cannot be resolved, the file is treated as outside the folder.
            return false;
        }
    }

    private int runCmd(String[] cmdExec) {
        // execute commands
        Executor exe = new Executor(System.out, System.err);

        try {
            return exe.exec(cmdExec);
        } catch (Exception e) {
            return -111111;
        }

    }
}
