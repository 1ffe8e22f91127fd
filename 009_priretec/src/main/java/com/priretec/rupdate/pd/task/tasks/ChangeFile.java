/*
 * Rewrites a text file in place by copying it line by line into a temporary file in the same
 * directory. For each non-empty line that contains the search text, it drops the next `row` input
 * lines, writes the insert line if one is set, and then writes the matched line. After both
 * streams close, the original is deleted and the temporary file is moved into its place. The
 * search text, encoding and execute flow (backup registration, then replace) come from
 * ChangeProperty; only replace is overridden.
 */
package com.priretec.rupdate.pd.task.tasks;

import com.priretec.rupdate.pd.project.UpdateException;
import com.priretec.util.CFile;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

/**
 * Удаление и вставка строк
 */
public class ChangeFile extends ChangeProperty {

    /**
     * Line written just before each matching line; null or empty means nothing is inserted.
     */
    private String insert;

    /**
     * Количество удаляемых строк
     */
    private int row = 0;

    public void setInsert(String insert) {
        this.insert = insert;
    }

    /**
     * Sets how many lines to drop after each match. On input that is not a number it logs at level
     * 2 and keeps the previous count, which is 0 by default.
     */
    public void setDeletelines(String strRows) {
        try {
            row = Integer.parseInt(strRows);
        } catch (NumberFormatException ex) {
            log("Произошла ошибка преобразования строки [" + strRows + "] в число: " + ex, 2);
        }
    }

    @Override
    protected void replace(File file) throws IOException, UpdateException {

        // A null search string would make every indexOf test below throw, so the configuration
        // error is reported before any file is touched.
        if (search == null) {
            throw new UpdateException("Ошибка конфигурирования: строка поиска пуста!");
        }

        // The temporary file sits beside the original, so the final move stays within one
        // directory.
        File temp = CFile.createTempFile("replace", null, file.getParentFile());

        BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(temp), encoding));

        try {

            String line = null;
            BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(file), encoding));
            try {

                while ((line = br.readLine()) != null) {
                    // Empty lines skip the search and come out as bare line breaks through the
                    // newLine below.
                    if (line.length() != 0) {
                        if (line.indexOf(search) != -1) {
                            if (row > 0) {
                                log("Удаляем " + row + " строк", 3);
                            }
                            for (int i = 0; i < row; i++) br.readLine();
                            if (insert != null && insert.length() != 0) {
                                log("Вставляем строку " + insert, 3);
                                bw.write(insert);
                                bw.newLine();
                            }
                        }
                        // The matched line itself is kept, after any inserted line.
                        bw.write(line);
                    }
                    // Every input line, including the last, ends with a line break in the output.
                    bw.newLine();
                }

            } finally {
                br.close();
            }

        } finally {
            bw.close();
        }

        // When the old file cannot be deleted, the temporary file is left where it is and is not
        // moved.
        if (file.exists() && !file.delete()) {
            log("Ошибка: старый файл '" + file + "' не удален!", 0);
        } else {
            CFile.moveFile(temp, file);
            // A temporary file that still exists after moveFile is treated as a failed move, and
            // this is only logged.
            if (temp.exists()) {
                log("Ошибка: временный файл '" + temp + "' не переименован!", 0);
            }
        }
    }
}
