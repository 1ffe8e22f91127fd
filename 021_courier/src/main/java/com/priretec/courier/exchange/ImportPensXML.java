/*
 * Imports files in XML form by plugging PensFileParserXML and the full document-type map into the
 * inherited ImportPens logic. checkDublVedUpl counts the files in a directory that this parser
 * reports as packs.
 */
package com.priretec.courier.exchange;

import java.io.File;
import java.util.Map;

import org.w3c.dom.Element;

import ru.priretec.pens.PensUtil;
import ru.priretec.pens.parser.IPensFileParser;
import ru.priretec.pens.parser.PensFileParserXML;

public class ImportPensXML extends ImportPens {

    public void init(Element element) throws Exception {
        super.init(element);
    }

    protected Map setDocTypes() throws Exception {
        return PensUtil.getAllMapTypeDoc();
    }

    /**
     * Подсчитывает файлы каталога, которые являются пачками
     * @throws java.lang.Exception
     * @return количество файлов-пачек
     * @param dir File
     */
    protected int checkDublVedUpl(File dir) throws Exception {
        int retValue = 0;
        java.io.File[] files = dir.listFiles();

        // One parser instance is reused for every file, and setFile points it at the next file
        // before each parse.
        PensFileParserXML pfp = new PensFileParserXML();

        int countFiles = files.length;
        for (int i = 0; i < countFiles; i++) {
            File file = files[i];
            // Subdirectories are skipped, not searched.
            if (!file.isDirectory()) {
                 pfp.setFile(file);
                 pfp.parse();
                if (pfp.isPack()) {
                    retValue = retValue + 1;
                }
            }
        }
        return retValue;

    }


	/**
	 * A new parser is returned on each call, so callers do not share parser state.
	 */
	protected IPensFileParser getParser() {
		return new PensFileParserXML();
	}

}
