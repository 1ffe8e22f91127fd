/*
 * A file task keyed "FormDir" whose source is the form directory: the FormDir configuration
 * property, defaulting to FORM, resolved against the working directory and stored as an absolute
 * path.
 */
package ru.priretec.backup.task.backup;

import com.priretec.util.ConfigProp;

import java.io.File;

import ru.priretec.backup.task.AbstractFileTask;

/**
 * Класс фоновой задачи для сохранения файлов каталога форм.
 */
public class FormDirBackUpTask extends AbstractFileTask {

    public FormDirBackUpTask() {
        super("FormDir");
        String dirName = ConfigProp.getDefaultConfig().getProperty("FormDir", "FORM");
        setSource(new File(System.getProperty("user.dir"), dirName).getAbsolutePath());
    }

    public String toString() {
        return "Каталог форм";
    }

}
