/*
 * Checks that pack numbers across a parcel run without gaps. The number comes from the parsed
 * attachment of this document, then from each attachment of every linked document whose type
 * PensUtil.isExistSubTypeDoc accepts, all read through one reused parser. The collected numbers
 * are sorted ascending and must form a consecutive run starting at the smallest. Attachments of
 * base type PFRNotSign are skipped throughout.
 */
package com.priretec.courier.stdproc.check;

import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocAttach;
import com.priretec.courier.doc.DocContent;
import com.priretec.courier.doc.attach.AttachParams;
import com.priretec.courier.doc.link.Link;
import com.priretec.courier.model.CommonUtils;
import com.priretec.courier.proc.check.AbstractCheckProc;
import com.priretec.courier.proc.check.ECheckFailed;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import ru.priretec.pens.PensUtil;
import ru.priretec.pens.parser.IPensFileParser;

/**
 * проверка на сквозную нумерацию пачки в посылке
 * 
 * 
 */
public class CheckNumbering extends AbstractCheckProc {

    /**
     * конструктор
     */
    public CheckNumbering() {
        super("Проверка сквозной нумерации в посылке");
    }

    public void checkDoc(DocContent dc) throws ECheckFailed {

        IPensFileParser parser = null;
        DocAttach docAttach = null;
        // проверка пачки вместе с ее вложением
        try {
            // Each non-PFRNotSign attachment replaces the parser, so only the last one in list
            // order is parsed. If none qualifies, the parser stays null and the parse call below
            // throws, which the catch reports as a parse error.
            for (DocAttach attachItem : dc.getAttachList()) {
                docAttach = attachItem;
                if (docAttach.getAttachType().getBaseSystemName().equals("PFRNotSign")) {
                    continue;
                }
                parser = PensUtil.getParser(CommonUtils.getAttachDataFile(docAttach));
            }
            parser.parse();
        } catch (Exception e) {
            fail(dc, "Ошибка при разборе файла "
                    + (docAttach == null ? "" : docAttach.getData().getParam(AttachParams.FileName)));
        }

        // добавляем нумерацию из пачки
        List packs = new ArrayList();
        packs.add(parser.getNumberPack());

        // проверка всех связанных документов
        for (Link link : dc.getLinkList()) {
            Doc doc = null;
            try {
                doc = link.getLinkDoc();
            } catch (Exception e) {
                fail(dc, "Ошибка получения связанного документа !");
            }
            if (doc == null || !PensUtil.isExistSubTypeDoc(doc.getType().getSystemName())) {
                continue;
            }

            for (DocAttach da : doc.getContent().getAttaches()) {

                if (da.getAttachType().getBaseSystemName().equals("PFRNotSign")) {
                    continue;
                }

                File file = null;
                try {
                    file = CommonUtils.getAttachDataFile(da);
                } catch (Exception e) {
                    throw new ECheckFailed(e);
                }

                // The parser built for this document's attachment is reused. setFile points it at
                // the linked file and parse reads it again, so getNumberPack below returns that
                // file's number.
                parser.setFile(file);
                try {
                    parser.parse();
                } catch (Exception e) {
                    fail(dc, "Ошибка при разборе файла "
                            + da.getData().getParam(AttachParams.FileName));
                }

                packs.add(parser.getNumberPack());

            }

        }

        // проверка:
        Object[] obj = packs.toArray();
        // Null or empty numbers sort before all others and the rest compare as integers, so any
        // empty value lands at index 0 and fails the check below.
        Arrays.sort(obj, new Comparator() {
            public int compare(Object a, Object b) {
                String s1 = (String) a;
                String s2 = (String) b;
                if (s1 == null || s1.length() == 0) {
                    return (s2 == null || s2.length() == 0) ? 0 : -1;
                }
                if (s2 == null || s2.length() == 0) {
                    return 1;
                }
                int x = Integer.parseInt(s1);
                int y = Integer.parseInt(s2);
                return x < y ? -1 : (x == y ? 0 : 1);
            }
        }); // сортировка по возрастанию
        if (obj == null || obj.length == 0 || obj[0] == null
                || ((String) obj[0]).length() == 0) {
            fail(dc, "");
        }
        // Each later entry must equal the previous one plus one, so duplicates fail too. For
        // example, 3, 5, 4 sorts to 3, 4, 5 and passes, while 3, 3, 4 fails at the second entry.
        int number = Integer.parseInt((String) obj[0]) + 1;
        for (int i = 1; i < obj.length; i++) {
            if (obj[i] == null || ((String) obj[i]).length() == 0 ||
                    number != Integer.parseInt((String) obj[i])) {
                fail(dc, "");
            }
            number++;
        }

    }
}
