package ru.priretec.backup.view.tree;

import java.io.File;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.MutableTreeNode;

/**
 * Хранит данные о файле.
 * Представляется в виде имени и даты изменения.
 */
public class ArchiveTreeNode extends DefaultMutableTreeNode {

    /**
     * Used for names that hold a period and a timestamp: arguments 0 and 1 are the period bounds,
     * 2 is the time in parentheses.
     */
    private static String FULL_NAME_PATTERN = "с {0,date,dd.MM.yyyy} по {1,date,dd.MM.yyyy} ({2,date,dd.MM.yyyy HH:mm:ss})";

    private static String NAME_PATTERN = "{0} ({1,date,dd.MM.yyyy HH:mm:ss})";

    private static SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");

    private static SimpleDateFormat sdft = new SimpleDateFormat("yyyyMMddHHmmss");

    private File file;

    private String toStringValue;

    public ArchiveTreeNode(MutableTreeNode parent, File _file) {
        // The user object stays the name given here; setFile changes the shown file but not the
        // text parsed as a period.
        super(_file.getName(), false);
        file = _file;
        setParent(parent);
        createToStringValue();
    }

    public void setFile(File _file) {
        file = _file;
        createToStringValue();
    }

    /**
     * Имя вида "yyyyMMdd-yyyyMMdd (yyyyMMddHHmmss)" показывается как период и дата,
     * иное имя - вместе с датой изменения файла.
     */
    private void createToStringValue() {
        // Any '-', '(' or ')' in the name selects period parsing; otherwise the file's own name
        // and modification time are shown.
        String str = getUserObject() != null ? getUserObject().toString() : "";
        int lineIndex = str.indexOf("-");
        int leftParenthesisIndex = str.indexOf("(");
        int rightParenthesisIndex = str.indexOf(")");
        Object[] args = null;
        if (lineIndex == -1 && leftParenthesisIndex == -1 && rightParenthesisIndex == -1) {
            args = new Object[]{file.getName(), new Date(file.lastModified())};
            toStringValue = MessageFormat.format(NAME_PATTERN, args);
        }
        else {
            try {
                // The end date is taken up to the first space. If any part fails to parse,
                // the file's name and modification time are shown instead.
                int spaceIndex = str.indexOf(" ");
                args = new Object[] {sdf.parse(str.substring(0, lineIndex)),
                                     sdf.parse(str.substring(lineIndex + 1, spaceIndex)),
                                     sdft.parse(str.substring(leftParenthesisIndex + 1, rightParenthesisIndex))};
                toStringValue = MessageFormat.format(FULL_NAME_PATTERN, args);
            } catch (Exception ex) {
                args = new Object[]{file.getName(), new Date(file.lastModified())};
                toStringValue = MessageFormat.format(NAME_PATTERN, args);
            }
        }
    }

    /**
     * Falls back to the plain name when no label was built.
     */
    public String toString() {
        return toStringValue == null ? super.toString() : toStringValue;
    }

    /**
     * Archive entries never have children.
     */
    public boolean isLeaf() {
        return true;
    }

}
