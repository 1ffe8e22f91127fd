/*
 * Base dialog for choosing keys from a table whose column 1 holds a Boolean select flag. The
 * constructor stores the caller's list, then init lays out the select buttons on top, the
 * subclass-supplied key view in the centre and the OK/Cancel panel below, then packs and centres
 * on the parent. Subclasses supply the table by overriding createKeyListView, which runs during
 * this constructor before their own instance fields are set; the select actions then write flags
 * into keyTable.
 */
package ru.priretec.courier.doc.generator.view;

import com.priretec.courier.crypto.AbstractKey;
import com.priretec.ui.OKCancelDlg;
import com.priretec.ui.action.IconAction;
import com.priretec.ui.table.AdvancedTable;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

public class KeyListViewDlg extends OKCancelDlg
{
    private static final long serialVersionUID = 9024373835594604742L;
    
    /**
     * Assigned by the subclass in createKeyListView; every action and selectCancel read it and
     * write its column 1.
     */
    protected AdvancedTable<? extends AbstractKey> keyTable;
    protected List<? extends AbstractKey> selectedList;
    
    /**
     * Any exception from createKeyListView, such as a failing key lookup, propagates out of this
     * constructor.
     */
    public KeyListViewDlg(Window parent, String title, List<? extends AbstractKey> selectedList) throws Exception
    {
        super(parent, title);
        
        // Set before init so that createKeyListView can already hand it to the table model.
        this.selectedList = selectedList;
        
        init();
        
        pack();
        
        setLocationRelativeTo(parent);
    }
    
    private void init() throws Exception
    {
        Container cnt = getContentPane();
        
        cnt.add(createButtonsPanel(), BorderLayout.NORTH);
        cnt.add(createKeyListView(), BorderLayout.CENTER);
        cnt.add(createButtonPanel(), BorderLayout.SOUTH);
    }
    
    private Component createButtonsPanel()
    {
        JPanel panel = new JPanel(new BorderLayout());
        
        // Select all, select first N and clear are laid out west, centre and east of the top
        // panel.
        panel.add(new JButton(new SelectAllAction()), BorderLayout.WEST);
        panel.add(new JButton(new SelectFirstAction()), BorderLayout.CENTER);
        panel.add(new JButton(new SelectCancelAction()), BorderLayout.EAST);
        
        return panel;
    }
    
    protected JComponent createKeyListView() throws Exception
    {
        // The base returns null. Subclasses must override this and assign keyTable, since every
        // select action dereferences it.
        return null;
    }
    
    /**
     * Returns the same list object passed to the constructor, not a copy.
     */
    public List<? extends AbstractKey> getSelectedValues()
    {
        return selectedList;
    }
    
    /**
     * Clears the flag in column 1 of every row without repainting; the callers repaint afterwards.
     */
    protected void selectCancel()
    {
        for (int i = 0; i < keyTable.getRowCount(); i++)
        {
            keyTable.setValueAt(Boolean.FALSE, i, 1);
        }
    }
    
    class SelectAllAction extends IconAction
    {
        private static final long serialVersionUID = -8173798638492503509L;
        
        public SelectAllAction()
        {
            super("Выбрать все", "Выбрать все ключи в списке");
        }
        
        public void actionPerformed(ActionEvent e)
        {
            // Sets column 1 to TRUE for every row, then repaints so the change shows at once.
            for (int i = 0; i < keyTable.getRowCount(); i++)
            {
                keyTable.setValueAt(Boolean.TRUE, i, 1);
            }
            
            keyTable.repaint();
        }
    }
    
    class SelectFirstAction extends IconAction
    {
        private static final long serialVersionUID = 7090803119705975521L;
        
        public SelectFirstAction()
        {
            super("Выбрать первые...", "Выбрать первые ключи в списке");
        }
        
        public void actionPerformed(ActionEvent e)
        {
            // Cancel gives null, which parseInt rejects like any non-number, so it ends in the
            // format message below.
            String count = JOptionPane.showInputDialog(KeyListViewDlg.this, "Введите количество ключей");
            int nCount;
            
            try
            {
                nCount = Integer.parseInt(count);
            }
            catch (NumberFormatException ex)
            {
                JOptionPane.showMessageDialog(KeyListViewDlg.this, "Неверный формат числа!");
                return;
            }
            
            // Counts of 0 or less and counts above the row count are rejected.
            if (nCount <= 0)
            {
                JOptionPane.showMessageDialog(KeyListViewDlg.this, "Число должно быть больше 0!");
                return;
            }
            else if (nCount > keyTable.getRowCount())
            {
                JOptionPane.showMessageDialog(KeyListViewDlg.this, "Число не может быть больше размера таблицы: " + keyTable.getRowCount());
                return;
            }
            
            // Earlier flags are cleared first, so entering 3 on a 10-row table leaves exactly rows
            // 0, 1 and 2 selected.
            selectCancel();
            
            for (int i = 0; i < nCount; i++)
            {
                keyTable.setValueAt(Boolean.TRUE, i, 1);
            }
            
            keyTable.repaint();
        }
    }
    
    class SelectCancelAction extends IconAction
    {
        private static final long serialVersionUID = 661812308140127579L;
        
        public SelectCancelAction()
        {
            super("Отменить выбор", "Отменить выбор всех ключай в списке");
        }
        
        public void actionPerformed(ActionEvent e)
        {
            selectCancel();
            
            keyTable.repaint();
        }
    }
}
