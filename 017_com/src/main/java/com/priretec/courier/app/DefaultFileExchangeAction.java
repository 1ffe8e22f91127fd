/*
 * Base for the default file import and export menu actions. actionPerformed marks the action as
 * current in its parent, runs the subclass doAction with a fresh result collector and then shows
 * that collector. The helpers build a file chooser whose start directory, preselected file and
 * exchange-format filter come from user preferences stored under the running subclass's package.
 */
package com.priretec.courier.app;

import com.priretec.courier.action.multiaction.IMultiDocActionAccess;
import com.priretec.courier.action.multiaction.ProcessResultCollector;
import com.priretec.courier.format.DBExchangeFormat;
import com.priretec.courier.format.EUnknownDocFormat;
import com.priretec.ui.AdvancedFileChooser;
import com.priretec.ui.MsgBox;
import com.priretec.ui.action.IActionAccess;
import com.priretec.ui.action.IconAction;
import com.priretec.ui.action.MultiAction;
import com.priretec.util.EDBException;
import com.priretec.util.Msg;

import java.awt.event.ActionEvent;
import java.io.File;
import java.util.Iterator;
import java.util.List;
import java.util.prefs.Preferences;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileFilter;

public abstract class DefaultFileExchangeAction extends IconAction
{
    /**
     * Created lazily by getPreferences, so read it through that method rather than directly.
     */
    protected Preferences PREFERENCES;
    protected IMultiDocActionAccess acc;
    private MultiAction parent;

    protected DefaultFileExchangeAction(final IActionAccess acc, final MultiAction parent, final String name, final String tooltip)
    {
        super(name, tooltip);
        // Cast at construction, so the given access must implement IMultiDocActionAccess.
        this.acc = (IMultiDocActionAccess) acc;
        this.parent = parent;
    }

    public void actionPerformed(final ActionEvent evt)
    {
        parent.setCurrentAction(this);
        ProcessResultCollector resultCollector = new ProcessResultCollector("Ошибки");
        try
        {
            doAction( resultCollector );
        }
        catch ( Throwable ex )
        {
            MsgBox.showErrorMessage( acc.getParentComponent(), "Ошибка при экспорте документа:", ex );
        }
        // Runs after the catch as well, so results collected before a failure are still shown.
        resultCollector.showResults( acc );
    }

    protected abstract void doAction( ProcessResultCollector resultCollector ) throws Exception;

    /**
     * При добалении фильтра файлов к диалогу выбора возможно
     * указание текущий фильтр. Для того , чтобы это определить
     * исскуственно установлены четыре условия выбора:
     *
     * 1 - текущи файлоый фильтр для диалога возврата никакой
     *     а будет указан текущий класс форматизации.
     * 2 - Если ничего не было выбрано при открытии диалога,
     *     и если текущий класс форматирования не задан,
     *     то за умолчанием будет используется первый фильтр.
     * 3 - Если текущий класс форматирования задан, но не соответствует
     *     вызываемому фильтру, а какой либо предыдущий фильтр не был выбран,
     *     то тогда до тех пор, пока не будет найден соответствующий фильтр
     *     ничего не выбирается. Если данный фильтр был выбран, то ничего не
     *     происходит
     * 4 - Отключить использование фильтра *
     */
    protected void addChoosableFileFilters(final JFileChooser chooser) throws EDBException
    {
        // Each loadable format gets a filter. The current filter is the first one whose class
        // matches the stored FormatClassName; with nothing stored, it is the first loadable
        // format, and that class name is then stored. Formats whose class is unknown raise an
        // alert and get no filter. Example: nothing stored and formats A (unknown), B, C; A is
        // skipped, B becomes current and its class is saved. If a stored name matches no format,
        // result stays null.
        FileFilter result = null;

        final List formats = DBExchangeFormat.getDBExchangeFormatList();
        String formatClassName = getFormatClassName();

        for (Iterator it = formats.iterator(); it.hasNext();)
        {
            final DBExchangeFormat exchangeFormat = (DBExchangeFormat) it.next();

            final FileFilter ff = new DocFormatFileFilter(exchangeFormat);

            try
            {
                // Computed before the filter is added, so an EUnknownDocFormat here leaves that
                // format out of the chooser.
                final String className = exchangeFormat.getExchangeFormat().getClass().getName();

                if (formatClassName == null)
                {
                    formatClassName = className;

                    result = ff;
                }
                else if (result == null && formatClassName.equals(className))
                {
                    result = ff;
                }

                chooser.addChoosableFileFilter(ff);
            }
            catch (final EUnknownDocFormat ignore)
            {
                Msg.message(Msg.ALERT, "Класс обработчика '" + exchangeFormat.getName() + "' не найден!");
            }
        }

        setFormatClassName(formatClassName);

        chooser.setFileFilter(result);
        // Only the format filters remain selectable.
        chooser.setAcceptAllFileFilterUsed(false);
    }

    protected JFileChooser getFileChooser(final String dialogTitle, final String pathKey, final String fileKey) throws Exception
    {
        final JFileChooser chooser = new AdvancedFileChooser(getCurrentPath(pathKey));
        chooser.setDialogTitle(dialogTitle);
        chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);

        final File currFile = getCurrentFile(fileKey);
        // Preselects the remembered file only when it exists as a regular file. The default name
        // "document" resolves against the working directory.
        if (currFile != null && currFile.isFile())
            chooser.setSelectedFile(currFile);

        addChoosableFileFilters(chooser);
        return chooser;
    }

    protected File getCurrentPath(final String key)
    {
        // Defaults to the working directory when the key has no stored value.
        final String result = getPreferences().get(key, System.getProperty( "user.dir" ));
        return new File(result);
    }

    protected File getCurrentFile(final String key)
    {
        final String result = getPreferences().get(key, "document");
        return new File(result);
    }

    protected void setCurrentFile(final File path, final String pathKey, final String fileKey)
    {
        // For a directory, only the path key is updated. For a file, its parent goes under the
        // path key and the file itself under the file key.
        final File result = path.isDirectory() ? path : path.getParentFile();
        getPreferences().put(pathKey, result.toString());
        if (!path.isDirectory())
            getPreferences().put(fileKey, path.toString());
    }

    protected void setFormatClassName(final String formatClassName)
    {
        // A null name leaves any stored value untouched.
        if (formatClassName != null)
            getPreferences().put("FormatClassName", formatClassName);
    }

    protected String getFormatClassName()
    {
        return getPreferences().get("FormatClassName", null);
    }

     protected Preferences getPreferences()
     {
         // The node follows the runtime class, so subclasses in this package share one set of
         // keys.
         if (PREFERENCES == null)
             PREFERENCES = Preferences.userNodeForPackage(getClass());

         return PREFERENCES;
     }
}
