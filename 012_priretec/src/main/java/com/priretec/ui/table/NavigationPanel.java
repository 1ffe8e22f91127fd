package com.priretec.ui.table;

import com.priretec.ui.IconToolBar;
import com.priretec.ui.action.ActionList;
import com.priretec.ui.action.IconAction;

import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.Action;
import javax.swing.JTable;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableModel;

/**
 * Toolbar with first, previous, next and last buttons that move the selection of a JTable. It
 * listens to the table model, the selection and the "model" property to keep the buttons' enabled
 * state current.
 */
public class NavigationPanel extends IconToolBar implements ListSelectionListener, TableModelListener, PropertyChangeListener {
    
    private static final long serialVersionUID = 8496398467040310657L;

    /**
     * Группа действий - список навигации по таблице.
     */
    public static final String ACTIONS = "ACTION_LIST";
    
    /**
     * Навигируемая таблица.
     */
    protected JTable table;

    /** Переход к первой записи. */
    private Action firstAction = new FirstAction();
    /** Переход к последней записи. */
    private Action lastAction = new LastAction();
    /** Переход к следующей записи. */
    private Action nextAction = new NextAction();
    /** Переход к предыдущей записи. */
    private Action prevAction = new PrevAction();
    /** Список действий. */
    private ActionList actions = new ActionList();
    
    public NavigationPanel() {   
        // With no table, all actions stay disabled until setTable is called.
        this(null);
    }

    public NavigationPanel(JTable t){
        super(false);
        setFloatable(false);
        actions.addAction(firstAction);
        actions.addAction(prevAction);
        actions.addAction(nextAction);
        actions.addAction(lastAction);
        actions.addToToolBar(this);
        setTable(t);
    }

    /**
     * Установка навигируемой таблицы.
     * Если в панели не установлена таблица - общее состояние доступности элементов управления = false.
     * @param t
     */
    public void setTable(JTable t) {
        // Listeners are detached from the previous table so that it no longer drives this panel.
        if(table != null){
            table.getModel().removeTableModelListener(this);
            table.getSelectionModel().removeListSelectionListener(this);
            table.removePropertyChangeListener("model",this);
        }
        table = t;
        if(table != null){
            table.getModel().addTableModelListener(this);
            table.getSelectionModel().addListSelectionListener(this);
            // Listening to the "model" property lets propertyChange move the model listener when
            // the table's model is replaced.
            table.addPropertyChangeListener("model",this);
        }
        // Enabled state is recomputed at once, including for a null table.
        updateState();
    }
    
    /**
     * @return Список действий
     */
    public ActionList getActions(){ return actions; }
    
    /**
     * Класс FirstAction - действие для перехода к первой записи в таблице.
     */
    private class FirstAction extends IconAction {
        private static final long serialVersionUID = 2569561018863570613L;

        /**
         * Конструктор класса. Устанавливает иконку,
         * текст кнопки и краткое описание действия.
         */
        FirstAction() { 
            super("Первая запись","Перейти к первой записи","com/priretec/ui/image/","firstrow.gif");
        }

        /**
         * Обработчик события. Переводит курсор на первую строку таблицы.
         * @param e
         */
        public void actionPerformed(ActionEvent e) {
            // updateState disables the actions while no table is set.
            if(table.getRowCount()>0) {
                // With both flags false, changeSelection selects only this cell and scrolls to it
                // when the table autoscrolls.
                table.changeSelection(0,0,false,false);
            } 
        }
    }
    
    /**
     * Класс LastAction - действие для перехода к последней записи в таблице.
     */
    private class LastAction extends IconAction {
        private static final long serialVersionUID = 3321860014313518820L;

        /**
         * Конструктор класса. Устанавливает иконку,
         * текст кнопки и краткое описание действия.
         */
        LastAction() {
            super("Последняя запись","Перейти к последней записи","com/priretec/ui/image/","lastrow.gif");
        }

        /**
         * Обработчик события. Переводит курсор в последнюю строку таблицы.
         * @param e
         */
        public void actionPerformed(ActionEvent e) {
            int n = table.getRowCount();
            if(n>0) {
                table.changeSelection(n-1,0,false,false);
            } 
        }
    }
    
    /**
     * Класс NextAction - действие для перехода к следующей записи в таблице.
     */
    private class NextAction extends IconAction {
        private static final long serialVersionUID = -8801415779301735537L;

        /**
         * Конструктор класса. Устанавливает иконку,
         * текст кнопки и краткое описание действия.
         */
        NextAction() {
            super("Следующая запись","Перейти к следующей записи","com/priretec/ui/image/","nextrow.gif");
        }

        /**
         * Обработчик события. Переводит курсор на строку, следующую за текущей.
         * @param e
         */
        public void actionPerformed(ActionEvent e) {
            int n = table.getRowCount();
            if(n<0) return;
            // getSelectedRow returns -1 when nothing is selected, so Next then goes to row 0.
            int i = table.getSelectedRow()+1;
            if(i<n){
                table.changeSelection(i,0,false,false);
            } 
        }
    }
    
    /**
     * Класс PrevAction - действие для перехода к предыдущей записи в таблице.
     */
    private class PrevAction extends IconAction {
        private static final long serialVersionUID = 3725049299609252185L;

        /**
         * Конструктор класса. Устанавливает иконку,
         * текст кнопки и краткое описание действия.
         */
        PrevAction() {
            super("Предыдущая запись","Перейти к предыдущей записи","com/priretec/ui/image/","prevrow.gif");
        }

        /**
         * Обработчик события. Переводит курсор на строку, предшествующую текущей.
         * @param e
         */
        public void actionPerformed(ActionEvent e) {
            int n = table.getRowCount();
            if(n<=0) return;
            // With no selection i is -2, so nothing happens.
            int i = table.getSelectedRow()-1;
            if(i>=0){
                table.changeSelection(i,0,false,false);
            } 
        }
    }

    /** 
     * The implementation of PropertyChangeListener.
     * On the PropertyChangeEvent event handles modifications
     * in navigated table.
     * @param evt
     */
    public void propertyChange(PropertyChangeEvent evt) {
        // Old and new values are the replaced and the new TableModel, so the model listener
        // follows setModel.
        TableModel m2 = (TableModel)evt.getOldValue();
        if(m2 != null){
            m2.removeTableModelListener(this);
        }
        m2 = (TableModel)evt.getNewValue();
        if(m2 != null){
            m2.addTableModelListener(this);
        }
        updateState();
    }
    
    /** 
     * The implementation of ListSelectionListener.
     * Handles changes of selected table cell.
     * @param e
     *
     */
    public void valueChanged(ListSelectionEvent e) {
        // There is no getValueIsAdjusting check, so this runs for every selection event, including
        // those during a drag.
        updateState();
    }
    
    /**
     * The implementation of TableModelListener. Update the availability of managed actions.
     * @param e
     *
     */
    public void tableChanged(TableModelEvent e) {
        updateState();
    }
       
    /**
     * Update the state of items on a change in navigated table.
     */
    private void updateState(){
        if(table==null){
            actions.setEnabled(false);
            return;
        }
        int n = table.getRowCount();
        // An empty table disables all four actions.
        if(n<=0) { 
            actions.setEnabled(false);
            return;
        }
        int row = table.getSelectedRow();
        // With no selection (row -1), all four stay enabled. With a single row selected, all four
        // are disabled.
        prevAction.setEnabled( row != 0 );
        firstAction.setEnabled( row != 0 );
        nextAction.setEnabled( row != n-1 );
        lastAction.setEnabled( row != n-1 );       
    }
    
}
