/*
 * Switches the Swing look and feel when a radio menu item is chosen. The item's text is matched
 * against the names of the supplied LookAndFeelInfo entries. The matching class is stored through
 * AppFrame and installed in UIManager, and then the form context is told of the change. A wait
 * cursor covers the switch, and an item whose style fails to load is disabled.
 */
package com.priretec.courier.app;

import com.priretec.ui.AppFrame;
import com.priretec.ui.MsgBox;
import com.priretec.ui.action.IActionAccess;
import com.priretec.ui.event.LAFChangeListener;

import java.awt.Cursor;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JOptionPane;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;

/**
 * Слушатель нажатий на пункты переключения внешнего вида.
 */
public class ToggleLafHandler implements ItemListener {
    private IActionAccess acc;
    private UIManager.LookAndFeelInfo[] lafs;

    /**
     * Конструктор обработчика.
     *
     * @param _acc IActionAccess - контекст формы.
     * @param _lafs UIManager.LookAndFeelInfo[] - доступные стили.
     */
    public ToggleLafHandler(IActionAccess _acc,
                            UIManager.LookAndFeelInfo[] _lafs) {
        acc = _acc;
        lafs = _lafs;
    }

    /**
     * Обработчик нажатия на пункт с RadioButton.
     *
     * @param e ItemEvent
     */
    public void itemStateChanged(ItemEvent e) {
        JRadioButtonMenuItem rb = (JRadioButtonMenuItem) e.getSource();
        // Item listeners also receive deselection events. Returning early here means only the
        // newly selected item triggers a switch, and the cursor is left alone.
        if (!rb.isSelected()) {
            return;
        }
        acc.getParentComponent().setCursor(Cursor.getPredefinedCursor
                                           (Cursor.WAIT_CURSOR));
        try {
            for (int i = 0; i < lafs.length; i++) {
                String name = lafs[i].getName();
                // Matching uses the exact display text. When no entry matches, nothing is
                // installed and only the cursor changes.
                if (rb.getText().equals(name)) {
                    String lafClassName = lafs[i].getClassName();
                    AppFrame.setDefaultLAFTheme(lafClassName);

                    UIManager.setLookAndFeel(lafClassName);
                    ( (LAFChangeListener) acc).lafChanged();
                    break;
                }
            }
        } catch (UnsupportedLookAndFeelException ex) {
            rb.setEnabled(false);
            JOptionPane.showMessageDialog(acc.getParentComponent(),
                    "Извините, но данный стиль Вашей системой не поддерживается",
                    "Ошибка", JOptionPane.ERROR_MESSAGE);
        } catch (Throwable ex) {
            rb.setEnabled(false);
            MsgBox.showErrorMessage(acc.getParentComponent(),
                    "Ошибка при загрузке стиля:",
                    ex);
        }
        finally {
            acc.getParentComponent().setCursor(Cursor.getPredefinedCursor
                                               (Cursor.DEFAULT_CURSOR));
        }
    }
}
