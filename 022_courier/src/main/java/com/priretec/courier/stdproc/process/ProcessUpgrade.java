package com.priretec.courier.stdproc.process;

import com.priretec.courier.app.Session;
import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocAttach;
import com.priretec.courier.doc.attach.AttachParams;
import com.priretec.courier.proc.process.AbstractProcessProc;
import com.priretec.courier.update.UpgradeRegistry;
import com.priretec.util.DBMS;

import java.io.File;
import java.text.MessageFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.w3c.dom.Element;

/**
 * Процесс обработки обновлений:
 * <ul>
 * <li>для документа проверяется наличие вложений. Если вложений нет
 * - генерируется исключение.</li>
 * <li>создается директория, в которой хранится информация об обновлении.</li>
 * <li>для каждого вложения регистрируется информация об обновлении.</li>
 * <li><code>ND</code> - номер документа.</li>
 * <li><code>DD</code> - дата документа в формате <code>dateFormat</code>.</li>
 * <li><code>DE</code> - дата исполнения в том же формате, что <code>DD</code></li>
 * <li><code>VERSION</code> - версия обновления для сохранения в виде метки при обновлении 
 * программного обеспечения.</li>
 * </ul>
 */
public class ProcessUpgrade extends AbstractProcessProc {

    /**
     * The same formatter serves every document; setDateFormat replaces it, and that pattern is
     * used to parse both DD and DE.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yy");
    /**
     * Slots shared with UpgradeRegistry: 0 creation date, 1 attachment index, 2 attachment name, 3
     * number, 4 document date, 5 version, 6 execution date. Slots are overwritten, not cleared, so
     * 1 and 2 still hold the previous document's last attachment when createUpgradeDir reads the
     * array.
     */
    private Object[] args = new Object[7];
    private UpgradeRegistry upgradeRegistry;

    /**
     * Конструктор.
     */
    public ProcessUpgrade() {
        super("\u041e\u0431\u0440\u0430\u0431\u043e\u0442\u043a\u0430 \u043e\u0431\u043d\u043e\u0432\u043b\u0435\u043d\u0438\u0439");
        // Set once here, so every document handled by this instance gets the same date.
        args[0] = new Date();
        upgradeRegistry = new UpgradeRegistry(Session.getSession().getConfig());
    }

    @Override
    public void init(Element xnode) {
        super.init(xnode);
        // Runs after any setFileNameFormat call; DOM getAttribute returns "" when fnamePattern is
        // absent.
        upgradeRegistry.setFileNameFormat(xnode.getAttribute("fnamePattern"));
    }

    public void processDoc(Doc doc) throws Exception {
        try {
            // Text that is not a number gives 0.
            args[3] = Integer.valueOf(doc.getField("ND").getValue());//номер 
        } catch (NumberFormatException ex) {
            args[3] = new Integer(0);
        }
        try {
            args[4] = sdf.parse(doc.getField("DD").getValue());//дата
        } catch (ParseException ex) {
            // An unparseable document date falls back to the creation date.
            args[4] = args[0];
        }
        try {
            args[6] = sdf.parse(doc.getField("DE").getValue());//срок исполнения
        } catch (ParseException ex) {
            // Falls back to the document date, which may itself be the creation date.
            args[6] = args[4];
        }
        args[5] = doc.getField("VERSION").getValue();//версия обновление
        
        //check attachments
        if (!doc.isContainsAttaches()) {
            String msg = "\u0414\u043e\u043a\u0443\u043c\u0435\u043d\u0442 {0} \u043d\u043e\u043c\u0435\u0440 {1} \u043e\u0442 {2} \u0432\u0435\u0440\u0441\u0438\u044f {3} \u043f\u0440\u0438\u0448\u0435\u043b \u0431\u0435\u0437 \u0432\u043b\u043e\u0436\u0435\u043d\u044b\u0445 \u0434\u043e\u043a\u0443\u043c\u0435\u043d\u0442\u043e\u0432.";
            MessageFormat format = new MessageFormat(msg);
            String text = format.format(new Object[]{doc.getType(), args[3], args[4], args[5]});
            throw new Exception(text);
        }
        
        //создадим папку обновления
        File dir = upgradeRegistry.createUpgradeDir(args);
        // The mkdirs result is ignored, so an existing directory is reused.
        dir.mkdirs();

        int i = 0;
        for (DocAttach docAttach : doc.getContent().getAttaches()) {
            // Post-increment numbers attachments from 0.
            args[1] = new Integer(i++);
            args[2] = baseName(docAttach.getData().getTextParam(AttachParams.FileName));
            upgradeRegistry.registerNewUpgrade(docAttach.getData(), args);
        }

        //write last update info
        DBMS dbms = Session.getCoreManager().getDBMS();
        // A missing version is stored as "" next to the directory name.
        upgradeRegistry.updateVersion(dbms,
            args[5] == null ? "" : args[5].toString(), dir.getName());
    }//processDoc(...)

    private static String baseName(String name) {
        if (name == null) {
            return null;
        }
        // Either separator counts; with neither, pos is -1 and the whole name is kept, e.g.
        // "a/b\\c.zip" gives "c.zip".
        int pos = Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\'));
        String result = name.substring(pos + 1);
        // "." and ".." become "" so they cannot name a directory.
        return ".".equals(result) || "..".equals(result) ? "" : result;
    }

    public String getDateFormat() {
        return sdf.toPattern();
    }

    public void setDateFormat(String pattern) {
        sdf = new SimpleDateFormat(pattern);
    }

    public String getDirFormat() {
        return upgradeRegistry.getDirFormat();
    }

    public void setDirFormat(String pattern) {
        upgradeRegistry.setDirFormat(pattern);
    }

    public String getFileNameFormat() {
        return upgradeRegistry.getFileNameFormat();
    }

    /**
     * {0} - текущая дата
     * {1} - порядковый номер вложения в документе - нумерация с 0.
     * {2} - имя вложения.
     * @param pattern шаблон имени файла
     */
    public void setFileNameFormat(String pattern) {
        upgradeRegistry.setFileNameFormat(pattern);
    }

}//class ProcessUpgrade
