/*
 * Backs up a user-chosen directory as a named file task built on AbstractFileTask. It adds a
 * display name and an on/off date filter to the inherited settings and carries both through the
 * params map. It insists on a non-empty source, and it writes the source path into a description
 * file inside that directory.
 */
package ru.priretec.backup.task.backup;

import java.io.File;
import java.io.FileFilter;
import java.io.FileOutputStream;
import java.text.MessageFormat;
import java.util.Map;

import ru.priretec.backup.task.AbstractFileTask;
import ru.priretec.backup.utils.CheckFailedException;

public class UserDirBackUpTask extends AbstractFileTask
{
    public static final String DEFAULT_NAME   = "Пользовательское задание";
    private static final String NAME           = "name";
    private static final String USE_FILE_FILTER = "useFileFilter";
    private static final String PATTERN = "{0,date,yyyyMMdd}-{1,date,yyyyMMdd}";

    private String name;
    private boolean useFileFilter;

    public UserDirBackUpTask(final String _name)
    {
        super("UserFiles");
        // Source starts empty, so checkParams rejects a fresh task until a directory is set.
        setSource("");
        setName(_name);
    }

    public UserDirBackUpTask()
    {
        this(DEFAULT_NAME);
    }

    public String getName()
    {
        return name;
    }

    public void setName(final String _name)
    {
        name = _name;
    }

    public boolean isUseFileFilter()
    {
        return useFileFilter;
    }

    public void setUseFileFilter(final boolean _useFileFilter)
    {
        useFileFilter = _useFileFilter;
    }

    public String toString()
    {
        return name;
    }

    public Map getParams() throws Exception
    {
        // The name and the filter flag are added to the inherited map as extra keys, and setParams
        // reads the same keys back.
        Map params = super.getParams();
        params.put(NAME, getName());
        params.put(USE_FILE_FILTER, new Boolean(isUseFileFilter()));
        return params;
    }

    public void setParams(final Map _params)
    {
        super.setParams(_params);
        setName((String) _params.get(NAME));
        setUseFileFilter(getBooleanValue(_params.get(USE_FILE_FILTER)));
    }

    public void checkParams() throws CheckFailedException
    {
        super.checkParams();
        if ((getSource() == null) || (getSource().length() == 0))
            throw new CheckFailedException(toString() + ":\nНе установлен исходный каталог!");
    }

    protected FileFilter getFileFilter()
    {
        return useFileFilter ? new TimeFileFilter() : null;
    }

    protected void refreshFields()
    {
        // The pattern renders both dates as yyyyMMdd joined by a hyphen, a seventeen-character
        // range tag. The inherited refresh runs only when the destination already contains that
        // exact tag; otherwise the call does nothing.
        final String fileName = MessageFormat.format(PATTERN, new Object[]{getBeginDate(), getEndDate()});
        if (getDestination().indexOf(fileName) != -1)
            super.refreshFields();
    }

    protected File getDescriptionFile() throws Exception
    {
        FileOutputStream fos = null;
        File desc = new File(getSource(), "Description.txt");
        try
        {
            // Opening the stream creates or overwrites Description.txt in the source directory.
            // The finally block closes it even if the write fails.
            fos = new FileOutputStream(desc);
            fos.write(getSource().getBytes());
        }
        finally
        {
            if (fos != null)
            {
                fos.close();
            }
        }
        // The file is returned only if the source string produced at least one byte.
        if (desc.length() != 0)
            return desc;
        return null;
    }

    public boolean equals(Object obj)
    {
        if (obj == null)
            return false;
        boolean value = super.equals(obj);
        // If obj is not a UserDirBackUpTask, the cast fails, the exception is swallowed and the
        // superclass result stands. Otherwise the names must also match, with two nulls counting
        // as equal.
        try
        {
            final String otherName = ((UserDirBackUpTask) obj).getName();
            value &= (otherName == null) ? (name == null) : otherName.equals(name);
        }
        catch (ClassCastException ex)
        {
        }
        return value;
    }
}
