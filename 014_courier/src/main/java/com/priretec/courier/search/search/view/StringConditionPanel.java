package com.priretec.courier.search.search.view;

import com.priretec.courier.filter.EBadCondition;
import com.priretec.courier.filter.IComparator;
import com.priretec.courier.search.search.ConditionPanel;
import com.priretec.courier.search.search.ConditionSelectionListener;
import com.priretec.courier.search.search.SearchCondition;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.EventListenerList;

/**
 * Панель для работы с условиями типа «строка».
 * Обладает строкой символов и чекбоксами на панели 
 * настроек обработки строки (при необходимости также чекбоксом «все документы»).
 */
public class StringConditionPanel extends ConditionPanel
{
	/**
	 * Поле ввода	 
	 */
	protected JTextField stringField;
    
	/**
     * Чекбокс, определяющий чувствительность к регистру
     */
    protected JCheckBox caseCheck;
	
	/**
     * Чекбокс, определяющий проверку на полное соответствие
	 */
	protected JCheckBox subCheck;

    /**
     * Created only when showAllCheck is true and null otherwise, hence the null check in
     * isAllDocuments.
     */
    private JCheckBox allCheck;
    
    /**
     * Read by initComponents, so it must be assigned before that call.
     */
    private boolean showAllCheck;
    
    /**
     * Created at the end of initComponents. Listeners cannot be added or fired before then.
     */
    protected transient EventListenerList listenerList;

    /**
     * Создает и инициализирует панель для нового условия поиска
     * без чекбокса «все документы»
     */
	public StringConditionPanel()
	{
        this(false);
	}

    /**
     * Создает и инициализирует панель для нового условия поиска
     * @param showAllCheck показывать ли чекбокс «все документы»
     */
    public StringConditionPanel(boolean showAllCheck)
    {
        this(new SearchCondition(), showAllCheck);
    }

    /**
     * Создает и инициализирует панель для условия condition
     * @param condition объект условие поиска
     * @param showAllCheck показывать ли чекбокс «все документы»
     */
    public StringConditionPanel(SearchCondition condition, boolean showAllCheck)
    {
        // Both fields are set before initComponents, which reads showAllCheck and uses condition
        // through read().
        this.condition = condition;
        this.showAllCheck = showAllCheck;
        initComponents();
        read();
    }

    /**
     * Функция создания интерфейса.
     */
    @Override
    protected void initComponents()
    {
            super.initComponents();
            
            stringField = new JTextField();
            // Fires on every insert and removal, so listeners always know whether the field is
            // empty.
            stringField.getDocument().addDocumentListener(new KeyInputListener());
            
            caseCheck = new JCheckBox("\u0443\u0447\u0438\u0442\u044b\u0432\u0430\u0442\u044c \u0440\u0435\u0433\u0438\u0441\u0442\u0440");
            subCheck = new JCheckBox("\u043f\u043e\u043b\u043d\u043e\u0435 \u0441\u043e\u0432\u043f\u0430\u0434\u0435\u043d\u0438\u0435");

            delegate.setLayout(new GridBagLayout());
            GridBagConstraints gbc = new GridBagConstraints();
            JPanel stringPanel = new JPanel(new BorderLayout(5, 5));
            stringPanel.add(new JLabel(getLabelText()), BorderLayout.WEST);
            stringPanel.add(stringField, BorderLayout.CENTER);
            gbc.gridwidth = GridBagConstraints.REMAINDER;
            // REMAINDER puts each panel on its own row. The weighty of the check panel takes the
            // spare height, keeping the text row at the top.
            gbc.gridheight = GridBagConstraints.RELATIVE;
            gbc.fill = GridBagConstraints.HORIZONTAL;
            gbc.anchor = GridBagConstraints.NORTH;
            gbc.weightx = 1.0;
            delegate.add(stringPanel, gbc);
            // Three rows whether or not the third checkbox is added, so the layout does not
            // change.
            JPanel checkPanel = new JPanel(new GridLayout(3, 1));
            checkPanel.add(caseCheck);
            checkPanel.add(subCheck);
            if(showAllCheck)
            {
                allCheck = new JCheckBox("\u0432\u0441\u0435 \u0434\u043e\u043a\u0443\u043c\u0435\u043d\u0442\u044b");
                allCheck.addActionListener(new AllCheckListener());
                checkPanel.add(allCheck);
            }
            gbc.weighty = 1.0;
            delegate.add(checkPanel, gbc);
            
            listenerList = new EventListenerList();
    }
    
	/**
	 * получение надписи для поля ввода
	 * @return текст надписи
	 */
	protected String getLabelText()
	{
	    return "\u0422\u0435\u043a\u0441\u0442:";
	}

    /**
     * Чтение параметров условия. Использует список условий (в ожидаемой 
     * реализации он должен состоять из 1-го элемента, а тип поля source 
     * должен быть строкой)
     * @see SearchCondition#getComparatorList()
     * @see #condition
     */
    public void read()
    {
        List<IComparator> v = condition.getComparatorList();
            
        if (!v.isEmpty())
        {
            IComparator c = v.get(0);
            int oper = c.getCondition();
            // Same mapping as save. An unknown code returns without touching the text.
            switch(oper)
            {
                case IComparator.EQUALS:
                    caseCheck.setSelected(true);
                    subCheck.setSelected(true);
                    break;
                case IComparator.INCLUDE:
                    caseCheck.setSelected(true);
                    subCheck.setSelected(false);
                    break;
                case IComparator.EQUALS_IGNORE_CASE:
                    caseCheck.setSelected(false);
                    subCheck.setSelected(true);
                    break;
                case IComparator.INCLUDE_IGNORE_CASE:
                    caseCheck.setSelected(false);
                    subCheck.setSelected(false);
                    break;
                case IComparator.INCLUDE_ALL:
                    if (allCheck != null)
                        allCheck.setSelected(true);
                    caseCheck.setSelected(false);
                    subCheck.setSelected(false);
                    break;
                default:
                    return;
            }
            stringField.setText(c.getSource().toString());
        }
    }

    public boolean isAllDocuments()
    {
        return allCheck != null && allCheck.isSelected();
    }

    /**
     * Сохранение параметров условия. Использует список параметров 
     * (в ожидаемой реализации он должен состоять из 1-го элемента, а тип поля source 
     * должен быть строкой)
     * @see IComparator
     * @param comparator шаблон объекта параметра условия фильтрации
     * @throws com.priretec.courier.filter.EBadCondition
     * @see SearchCondition#getComparatorList()
     */
    public void save(IComparator comparator) throws EBadCondition
    {
        if (!isConditionValid())
            throw new EBadCondition("\u0421\u0442\u0440\u043e\u043a\u0430 \u043f\u043e\u0438\u0441\u043a\u0430 \u043f\u0443\u0441\u0442\u0430");

        // преобразование флагов в код условия
        int oper = IComparator.INCLUDE_IGNORE_CASE;
        // The four flag combinations map to four codes, with INCLUDE_IGNORE_CASE (neither) as the
        // starting value.
        boolean caseSensitive = caseCheck.isSelected();
        boolean allstring = subCheck.isSelected();
        
        // All documents takes precedence over both flags.
        if(isAllDocuments())
            oper = IComparator.INCLUDE_ALL;
        else if(caseSensitive && !allstring)
            oper = IComparator.INCLUDE;
        else if(!caseSensitive && allstring)
            oper = IComparator.EQUALS_IGNORE_CASE;
        else if(caseSensitive && allstring)
            oper = IComparator.EQUALS;
 
        // The text is trimmed before storing.
        comparator.setSource(stringField.getText().trim());
        comparator.setCondition(oper);

        // список условий
        List<IComparator> v = new ArrayList<IComparator>();
        v.add(comparator);
        
        condition.setComparatorList(v);
    }
    
    /**
     * Valid when all documents is on, full match is on, or the text is not empty. Full match with
     * empty text therefore passes.
     */
    public boolean isConditionValid()
    {
        boolean allDocs = isAllDocuments();
        boolean allstring = subCheck.isSelected();
        return allDocs || allstring || stringField.getText().trim().length() != 0;
    }
    
    /**
     * Обработчик чекбокса «Все документы». Блокирует поле ввода и чекбоксы 
     * настроек обработки строки, когда чекбокс взведен, и разблокирует их, 
     * когда он снят.
     */
    class AllCheckListener implements ActionListener
    {
        /**
         * При каждом действии устанавливает доступность поля ввода и 
         * панели настроек обработки строки и оповещает слушателей
         * {@inheritDoc }
         */
        public void actionPerformed(ActionEvent e)
        {
            // True when all documents is cleared. It then drives the editability of the field and
            // the enabling of both checkboxes.
            boolean value = !((JCheckBox)e.getSource()).isSelected();
            
            stringField.setEditable(value);
            
            caseCheck.setEnabled(value);
            subCheck.setEnabled(value);

            // Reports a condition as present when all documents is on or the text is not empty.
            // Unlike isConditionValid, full match alone does not count here.
            fireConditionChanged(!value || stringField.getText().trim().length() != 0);
        }
    }
    
    /**
     * Добавляет слушатель изменения наличия условия
     * @param listener слушатель
     */
    public void addConditionSelectionListener(ConditionSelectionListener listener)
    {
        listenerList.add(ConditionSelectionListener.class, listener);
    }

    /**
     * Удаляет слушатель изменения наличия условия
     * @param listener слушатель
     */
    public void removeConditionSelectionListener(ConditionSelectionListener listener)
    {
        listenerList.remove(ConditionSelectionListener.class, listener);
    }

    protected void fireConditionChanged(boolean value)
    {
        // getListeners returns a copy, so removing a listener during notification does not affect
        // this round.
        Object[] listeners = listenerList.getListeners(ConditionSelectionListener.class);

        for(int i = 0;i < listeners.length;i++)
            ((ConditionSelectionListener)listeners[i]).conditionChanged(value);
    }

    class KeyInputListener implements DocumentListener
    {
        public void insertUpdate(DocumentEvent evt)
        {
            fireConditionChanged(stringField.getText().trim().length() != 0);
        }

        public void removeUpdate(DocumentEvent evt)
        {
            fireConditionChanged(stringField.getText().trim().length() != 0);
        }

        /**
         * Attribute changes do not alter the text length, so nothing is fired.
         */
        public void changedUpdate(DocumentEvent evt)
        {    }
    }

}
