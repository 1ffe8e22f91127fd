/*
 * Styles the rows of a key table according to the validity of the AbstractKey each row shows.
 * getStyle maps a view row through a TableMap to the model row, takes the bean from a
 * BeanTableModel, and mapStyle validates that key against the current time. Each exception type
 * becomes a state code, and the code becomes a style. getStyleDescription builds a legend from the
 * same codes, so the legend and the table share one mapping.
 */
package com.priretec.courier.admin;

import com.priretec.beans.BeanTableModel;
import com.priretec.courier.crypto.AbstractKey;
import com.priretec.courier.crypto.KeyLockedException;
import com.priretec.ui.IStyle;
import com.priretec.ui.table.DefaultTableStyleModel;
import com.priretec.ui.table.TableMap;

import java.awt.Color;
import java.awt.Font;
import java.security.cert.CertificateException;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateNotYetValidException;
import java.util.Date;

import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.table.TableModel;

public class KeyStyleModel extends DefaultTableStyleModel {

    private JTable ownerTable;

    public KeyStyleModel(JTable table) {
        ownerTable = table;
    }

    /**
     * Hook that reads the row's bean; getStyle calls it with the model row, not the view row.
     */
    public Object getBean(int row, BeanTableModel model) {
        return model.getBean(row);
    }

    public IStyle getStyle(int row, int column, TableModel tableModel,
                           boolean selected, boolean atFocus, boolean withError) {
        int rowIndex = row;
        // A TableMap wraps the real model, so the row is converted and the wrapped model is used;
        // the bean is then read from the model row that backs the view row.
        if (tableModel instanceof TableMap) {
            rowIndex = ((TableMap) tableModel).convertRowToModel(row);
            tableModel = ((TableMap)tableModel).getModel();
        }
        IStyle result = null;
        // Rows from any other model, and beans that are not keys, get a null style.
        if (tableModel instanceof BeanTableModel) {
            Object value = getBean(rowIndex, (BeanTableModel) tableModel);
            if (value instanceof AbstractKey) {
                result = mapStyle((AbstractKey) value);
            }
        }
        return result;
    }

    private IStyle mapStyle(AbstractKey key) {
        // Idle keys are styled as not useable, which changes only the value returned by
        // getFontStyle.
        boolean useable = !key.getInfo().isIdle();
        IStyle result = null;
        // The two narrower certificate exceptions are caught before their parent
        // CertificateException. A key that validates without error, or fails with another
        // CertificateException, gets null.
        try {
            key.getInfo().validate(new Date());
        } catch (KeyLockedException e) {
            result = mapStyle(1, useable);
        } catch (CertificateNotYetValidException e) {
            result = mapStyle(-1, useable);
        } catch (CertificateExpiredException e) {
            result = mapStyle(-2, useable);
        } catch (CertificateException ignore) {
        }
        return result;
    }

    /**
     * Builds a new legend component on every call, so each caller can place its own copy in a
     * different container.
     */
    public static JComponent getStyleDescription() {
        JComponent descr = new JPanel();
        descr.setLayout(new BoxLayout(descr, BoxLayout.X_AXIS));
        descr.add(new JLabel((new StringBuilder()).append("\u041E\u0431\u043E\u0437\u043D\u0430\u0447\u0435\u043D\u0438\u044F \u043A\u043B\u044E\u0447\u0435\u0439:").append(" ").toString()));
        descr.add(new JLabel((new StringBuilder()).append(" \u0440\u0430\u0431\u043E\u0447\u0438\u0439").append(", ").toString()));
        descr.add(applyStyle((new StringBuilder()).append(" \u043D\u0435 \u043D\u0430\u0447\u0430\u043B \u0434\u0435\u0439\u0441\u0442\u0432\u0438\u0435").append(", ").toString(), -1));
        descr.add(applyStyle((new StringBuilder()).append(" \u043F\u0440\u043E\u0441\u0440\u043E\u0447\u0435\u043D\u043D\u044B\u0439").append(", ").toString(), -2));
        descr.add(applyStyle((new StringBuilder()).append(" \u0431\u043B\u043E\u043A\u0438\u0440\u043E\u0432\u0430\u043D").toString(), 1));
        return descr;
    }

    /**
     * Legend entries always use the useable variant, and an entry whose code maps to null keeps
     * the label's default look.
     */
    private static JLabel applyStyle(String text, int state) {
        JLabel label = new JLabel(text);
        IStyle style = mapStyle(state, true);
        if (style != null) {
            label.setFont(style.getFont());
            label.setForeground(style.getForeground());
            label.setBackground(style.getBackground());
        }
        return label;
    }

    /**
     * Codes: -1 is not yet valid, -2 is expired, and -0, which is the same int as 0, gives no
     * style. Every other value, including 1 for a locked key, falls to the default LockedStyle.
     */
    private static IStyle mapStyle(int state, boolean useable) {
        IStyle result = null;
        switch (state) {
            default:
                result = new LockedStyle(useable);
                break;

            case -1:
                result = new EarlyStyle(useable);
                break;

            case -2:
                result = new OverdueStyle(useable);
                break;

            case -0:
                break;
        }
        return result;
    }

    /**
     * Styles differ only in foreground colour; background and font are null, and getFontStyle
     * returns one of two values depending on the useable flag.
     */
    abstract static class BaseStyle implements IStyle {

        private boolean useable;

        public int getFontStyle() {
            return useable ? 0 : 2;
        }

        public Color getBackground() {
            return null;
        }

        public Font getFont() {
            return null;
        }

        protected BaseStyle(boolean use) {
            useable = use;
        }
    }

    static class LockedStyle extends BaseStyle {

        public Color getForeground() {
            return Color.blue;
        }

        public LockedStyle(boolean use) {
            super(use);
        }
    }

    static class OverdueStyle extends BaseStyle {

        public Color getForeground() {
            return Color.red;
        }

        public OverdueStyle(boolean use) {
            super(use);
        }
    }

    static class EarlyStyle extends BaseStyle {

        public Color getForeground() {
            return Color.green;
        }

        public EarlyStyle(boolean use) {
            super(use);
        }
    }
}
