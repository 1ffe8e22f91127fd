/*
 * Supplies the XML-specific parts of the pension import: the document-type map from PensUtil, a
 * fresh XML parser, a dialog for choosing .xml files, and a count of files that parse as packages.
 * The string constants are the dialog title labels for each import type. getImportFiles reads
 * importTypeStr and importPath, and uses ip for the owner window when it is set.
 */
package com.priretec.courier.exchange;

import com.priretec.ui.UITools;
import com.priretec.util.ExtensionFileFilter;

import java.awt.Window;
import java.io.File;
import java.util.List;
import java.util.Map;

import ru.priretec.courier.deploy.pens.table.TableFormSelectFile;
import ru.priretec.courier.deploy.pens.table.TableFormSelectSomeFiles;
import ru.priretec.pens.PensUtil;
import ru.priretec.pens.parser.IPensFileParser;
import ru.priretec.pens.parser.PensFileParserXML;

/**
 * Класс формирования входящего пакета для формата документов XML
 *
 */
public class ImportPensXML extends ImportPens {
    // Импорт АДВ-11/СЗВ-4
    public static final String currImports = "АДВ-11+СЗВ-4";
    // Импорт АДВ-10//СЗВ-3
    public static final String ADV10SZV3 = "АДВ-10+СЗВ-3";
    // Импорт СЗВ-1
    public static final String SZV1 = "СЗВ-1";
    // Импорт ДСВ
    public static final String DSV1 = "ДСВ-1";
    // Импорт Реестра ДСВ-3
    public static final String DSV3 = "ДСВ-3";
    // Импорт Реестра РСВ
    public static final String RSV = "РСВ";
    // Импорт АДВ-6-2/СЗВ-6-1/СЗВ-6-2
    public static final String ADV62SZV61SZV62 = "АДВ-6-2+СЗВ-6-1+СЗВ-6-2";
    // Импорт  АДВ-6-2
    public static final String ADV62CPV1 = "СПВ-1";

    /**
     * Each value is the type array read by ImportPensDSVXML.importDoc: system name, attachment
     * type and optional grouping key.
     */
    @Override
    protected Map<String, Object[]> setDocTypes() throws Exception {
        return PensUtil.getAllMapTypeDoc();
    }


    @Override
    protected File[] getImportFiles() throws Exception {
        String prefix = "Import";
        // The last folder used for this import type is stored under the Import prefix; if none is
        // stored, importPath is used.
        String path = PensUtil.getConfigProp(importTypeStr, 0, prefix);
        if (path == null) {
            path = importPath;
        }
        File dir = new File(path);
        Window owner;
        if (ip == null) {
            owner = UITools.getActiveWindow();
        } else {
            owner = UITools.getComponentOwner(ip.getParentComponent());
        }
        // An empty type code means the АДВ-11/СЗВ-4 import; an unknown code leaves windowTitle
        // unchanged.
        if (importTypeStr.equals("")) {
            windowTitle = currImports;
        } else if (importTypeStr.equalsIgnoreCase("SZV3+ADV10")) {
            windowTitle = ADV10SZV3;
        } else if (importTypeStr.equalsIgnoreCase("SZV1")) {
            windowTitle = SZV1;
        } else if (importTypeStr.equalsIgnoreCase("DSV")) {
            windowTitle = DSV1;
        } else if (importTypeStr.equalsIgnoreCase("REESTRDSV")) {
            windowTitle = DSV3;
        } else if (importTypeStr.equalsIgnoreCase("PACHRSV")) {
            windowTitle = RSV;
        } else if (importTypeStr.equalsIgnoreCase("ADV-6-2+SZV-6-1+SZV-6-2")) {
            windowTitle = ADV62SZV61SZV62;
        } else if (importTypeStr.equalsIgnoreCase("ADV-6-2+SPV-1")) {
            windowTitle = ADV62CPV1;
        }
        TableFormSelectFile window = new TableFormSelectSomeFiles(owner, "Импорт файлов " + windowTitle, dir, importTypeStr);
        // Only files with the .xml extension in that folder are listed.
        window.showWindow(dir.listFiles(new ExtensionFileFilter(".xml")));
        List<File> listFiles = window.getReturnListFiles();
        // The cast holds because window was created as TableFormSelectSomeFiles.
        isCheckRSVOff = ((TableFormSelectSomeFiles) window).isCheckRSVOff();

        File[] result = listFiles.toArray(new File[listFiles.size()]);

        // When the first chosen file lies in another folder, that folder is saved, so the next
        // dialog for this import type opens there.
        if (result.length != 0 && result[0] != null && !path.equals(result[0].getParent())) {
            PensUtil.setConfigProp(result[0].getParent(), importTypeStr, 0, prefix);
        }
        return result;

    }

    @Override
    protected IPensFileParser getParser() {
        return new PensFileParserXML();
    }

    /**
     * Подсчитывает количество файлов-пачек в каталоге.
     *
     * @param dir каталог с файлами
     * @return Возвращает количество файлов, являющихся пачками
     * @throws Exception
     */
    @Override
    protected int checkDublVedUpl(File dir) throws Exception {
        int retValue = 0;
        File[] files = dir.listFiles();
        PensFileParserXML pfp = new PensFileParserXML();
        int countFiles = files.length;
        // Every non-directory file is parsed with one reused parser and counted when it reports
        // isPack; a parse exception propagates and stops the count.
        for (int i = 0; i < countFiles; i++) {
            File file = files[i];
            if (file.isDirectory()) {
                continue;
            }
            pfp.setFile(file);
            pfp.parse();
            // Учитываем только пачки
            if (pfp.isPack() == false) {
                continue;
            }
            retValue++;

        }
        return retValue;
    }
}
