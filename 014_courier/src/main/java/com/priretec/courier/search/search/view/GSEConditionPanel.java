package com.priretec.courier.search.search.view;

import com.priretec.courier.filter.IComparator;
import com.priretec.courier.search.search.ConditionPanel;
import com.priretec.courier.search.search.SearchCondition;

import java.awt.Color;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.text.ParseException;
import java.text.ParsePosition;
import java.util.List;
import java.util.Vector;

import javax.swing.JCheckBox;
import javax.swing.JTextField;

/**
 * Панель для работы с условиями типа «больше (greater) равно (equals) меньше (smaller)». 
 * Обладает тремя чекбоксами и тремя полями ввода, по одному для каждого из условий. 
 * При получении фокуса полем ввода взводится соответствующий 
 * чекбокс.
 * Разбор и форматирование значений выполняются методами 
 * {@link #parseField(String)} и {@link #formatField(Object)}
 */
public abstract class GSEConditionPanel extends ConditionPanel
{
    /**
     * Поле ввода значения, которое должен равнятся «source» 
     * в конкретном экзземлпяре IComparator
     */
    protected JTextField equalsField;

    /**
     * Поле ввода значения, которое должен превышать «source» 
     * в конкретном экзземлпяре IComparator
     */
    protected JTextField greaterField;

    /**
     * Поле ввода значения, которое должен быть меньше «source» 
     * в конкретном экзземлпяре IComparator
     */
    protected JTextField smallerField;

    /**
     * Использовать точное совпадение
     * @see #initComponents()
     */
    protected JCheckBox equalsButton;

    /**
     * Использовать значения больше
     * @see #initComponents()
     */
    protected JCheckBox greaterButton;

    /**
     * Использовать значения меньше
     * @see #initComponents()
     */
    protected JCheckBox smallerButton;

    /**
     * Foreground for a field whose checkbox is selected. It is taken from equalsField in
     * initComponents, so all three fields share that colour.
     */
    protected Color textColor;
    
    /**
     * Used as the foreground of a field whose checkbox is cleared. The field stays editable but
     * looks inactive.
     */
    protected Color dtextColor;

    /**
     * Создает и инициализирует панель для условия search
     * @param search объект условие поиска
     */
    public GSEConditionPanel(SearchCondition search)
    {
        super(search);
    }

    /**
     * Функция создания интерфейса.
     */
    @Override
    protected void initComponents()
    {
                
        super.initComponents();

        // Must run before the colours are read below and before the focus listeners are attached.
        // An override must assign all three fields.
        initInputFields();

        // Left without text here. NumberConditionPanel sets it, and save puts the checkbox text
        // into its error messages.
        equalsButton = new JCheckBox();
        greaterButton = new JCheckBox("\u0431\u043e\u043b\u044c\u0448\u0435");
        smallerButton = new JCheckBox("\u043c\u0435\u043d\u044c\u0448\u0435");

        textColor = equalsField.getForeground();
        dtextColor = equalsField.getDisabledTextColor();
        // Equality excludes a range. Selecting equals clears both range boxes, while greater and
        // smaller can be on together and each clears equals. setSelected also fires these
        // listeners, so read() and the focus listener go through the same rule.
        equalsButton.addItemListener(new ItemListener(){
            public void itemStateChanged(ItemEvent e)
            {
               if (e.getStateChange() == ItemEvent.SELECTED)
               {
                   equalsField.setForeground(textColor);
                   greaterButton.setSelected(false);
                   smallerButton.setSelected(false);
               }
               else
                   equalsField.setForeground(dtextColor);
            }
        });
        smallerButton.addItemListener(new ItemListener(){
            public void itemStateChanged(ItemEvent e)
            {
               if (e.getStateChange() == ItemEvent.SELECTED)
               {
                   smallerField.setForeground(textColor);
                   equalsButton.setSelected(false);
               }
               else
                   smallerField.setForeground(dtextColor);
            }
        });
        greaterButton.addItemListener(new ItemListener(){
            public void itemStateChanged(ItemEvent e)
            {
               if (e.getStateChange() == ItemEvent.SELECTED)
               {
                   greaterField.setForeground(textColor);
                   equalsButton.setSelected(false);
               }
               else
                   greaterField.setForeground(dtextColor);
            }
        });

        // Focusing a field selects its checkbox. Through the item listeners above, that also
        // clears any conflicting box.
        equalsField.addFocusListener(new FieldListener(equalsButton));
        smallerField.addFocusListener(new FieldListener(smallerButton));
        greaterField.addFocusListener(new FieldListener(greaterButton));
    }

    /**
     * Инициализация полей ввода
     * @see #equalsField
     * @see #smallerField
     * @see #greaterField
     */
    protected void initInputFields()
    {
        equalsField = new JTextField();
        greaterField = new JTextField();
        smallerField = new JTextField();
    }

    /**
     * Обработчик события FocusEvent. На основании исходного поля 
     * взводит параллельный чекбокс.
     */
    private class FieldListener extends FocusAdapter
    {
        private JCheckBox check;

        public FieldListener(JCheckBox checkBox)
        {
            check = checkBox;
        }

        public void focusGained(FocusEvent e)
        {
            check.setSelected(true);
        }
    }

    /**
     * Чтение параметров условия. Использует список условий (в ожидаемой 
     * реализации их должно быть не более 3-х, по одному на каждый вариант 
     * сравнения) с применением механизма автоматического преобразования Objcet 
     * к соответствующему типу
     * @see SearchCondition#getComparatorList()
     * @see #condition
     * @see #formatField(java.lang.Object)
     */
    public void read()
    {
        // Any other condition code is skipped. Nothing is
        // cleared first, and list order matters: an equals entry after a greater entry clears
        // greaterButton, but the greater text stays.
        List<IComparator> list = condition.getComparatorList();
            
        if ( list.isEmpty() )
            return;

        for( IComparator c : list)
        {
            switch(c.getCondition())
            {
            case IComparator.SMALLER:
                smallerField.setText( formatField(c.getSource()) );
                smallerButton.setSelected(true);
                break;
            case IComparator.EQUALS:
                equalsField.setText( formatField(c.getSource()) );
                equalsButton.setSelected(true);
                break;
            case IComparator.GREATER:
                greaterField.setText( formatField(c.getSource()) );
                greaterButton.setSelected(true);
                break;
            }
        }
    }

    /**
     * Сохранение параметров условия. Использует список параметров 
     * (в ожидаемой реализации их должно быть не более 3-х, по одному 
     * на каждый вариант)
     * @see IComparator
     * @param comparator шаблон объекта параметра условия фильтрации
     * @throws java.lang.Exception
     * @see SearchCondition#getComparatorList()
     */
    public void save(IComparator comparator) throws Exception
    {
        // The parsed bounds are kept for the cross-check after all three blocks.
        Object sm = null;
        Object gr = null;
        
        // At most three entries, one per comparison kind.
        Vector<IComparator> v = new Vector<IComparator>(3);
        
        if (equalsButton.isSelected())
        {
            // Each selected box gets its own clone, so the template passed in is never added to
            // the list.
            IComparator c = (IComparator)comparator.clone();
            c.setCondition(IComparator.EQUALS);

            String s = equalsField.getText();
            // Only empty text is rejected here. Whitespace-only text goes on to parseField.
            if ( s.length() == 0 )
                throw new IllegalArgumentException("\u041f\u043e\u043b\u0435 \"" + 
                    equalsButton.getText() + "\" \u043f\u0443\u0441\u0442\u043e");
            try
            {
                c.setSource(parseField(s));
            }
            catch(Exception ex)
            {
                 // Parse failures of any type are rethrown as IllegalArgumentException with the
                 // original as cause. initCause returns Throwable, hence the cast.
                 throw (IllegalArgumentException)new IllegalArgumentException(
                    "\u041d\u0435\u0432\u0435\u0440\u043d\u044b\u0439 \u0444\u043e\u0440\u043c\u0430\u0442 \u043f\u043e\u043b\u044f \"" + equalsButton.getText() + "\"\n" + 
                     ex.getMessage()).initCause(ex);
            }
            v.add(c);
        }
        if (greaterButton.isSelected())
        {
            IComparator c = (IComparator)comparator.clone();
            c.setCondition(IComparator.GREATER);
            
            String s = greaterField.getText();
            if (s.length() == 0)
                throw new IllegalArgumentException("\u041f\u043e\u043b\u0435 \"" + 
                    greaterButton.getText() + "\" \u043f\u0443\u0441\u0442\u043e");
            try
            {
                gr = parseField(s);
                c.setSource(gr);
            }
            catch(Exception ex)
            {
                throw (IllegalArgumentException)new IllegalArgumentException(
                    "\u041d\u0435\u0432\u0435\u0440\u043d\u044b\u0439 \u0444\u043e\u0440\u043c\u0430\u0442 \u043f\u043e\u043b\u044f \"" + greaterButton.getText() + "\"\n" + 
                     ex.getMessage()).initCause(ex);
            }
            v.add(c);
        }
        if (smallerButton.isSelected())
        {
            IComparator c = (IComparator)comparator.clone();
            c.setCondition(IComparator.SMALLER);
            
            String s = smallerField.getText();
            if ( s.length() == 0 )
                throw new IllegalArgumentException("\u041f\u043e\u043b\u0435 \"" + 
                    smallerButton.getText() + "\" \u043f\u0443\u0441\u0442\u043e");
            try
            {
                sm = parseField(s);
                c.setSource(sm);
            }
            catch(Exception ex)
            {
                throw (IllegalArgumentException)new IllegalArgumentException(
                    "\u041d\u0435\u0432\u0435\u0440\u043d\u044b\u0439 \u0444\u043e\u0440\u043c\u0430\u0442 \u043f\u043e\u043b\u044f \"" + smallerButton.getText() + "\"\n" + 
                    ex.getMessage()).initCause(ex);
            }
            v.add(c);
        }

        // Every throw in this method happens before setComparatorList, so a failed save leaves the
        // previous list in place.
        if (v.isEmpty())
            throw new IllegalArgumentException("\u041d\u0435 \u0432\u044b\u0431\u0440\u0430\u043d\u043e \u043d\u0438 \u043e\u0434\u043d\u043e \u0443\u0441\u043b\u043e\u0432\u0438\u0435");
        
        // With both bounds, smaller must be strictly above greater. For example, greater 10 and
        // smaller 20 passes, while 10/10 or 20/10 fails. Both values must be Comparable to each
        // other, or the casts and compareTo throw ClassCastException.
        if (sm != null && gr != null)
        {
            @SuppressWarnings("unchecked") Comparable<Object> c1 = (Comparable<Object>)sm;
            @SuppressWarnings("unchecked") Comparable<Object> c2 = (Comparable<Object>)gr;
            if (c1.compareTo(c2) <= 0)
                throw new IllegalArgumentException("\u0417\u043d\u0430\u0447\u0435\u043d\u0438\u0435 \u0432 \u043f\u043e\u043b\u0435 \"" + smallerButton.getText() + 
                "\" \n\u0434\u043e\u043b\u0436\u043d\u043e \u043f\u0440\u0435\u0432\u044b\u0448\u0430\u0442\u044c \u0437\u043d\u0430\u0447\u0435\u043d\u0438\u0435 \u0432 \u043f\u043e\u043b\u0435 \"" + greaterButton.getText() + "\"");
        }

        condition.setComparatorList(v);
    }

    /**
     * Кастинг исходной строки к нужному конкретному типу значений. 
     * Переопределить.
     * @param source исходный строковой элемент
     * @return  Объект, являющийся результатом парсинга
     * @throws java.text.ParseException
     */
    protected Object parseField(String source) throws ParseException
    {
        // The ParsePosition form of parseObject does not throw. Failure shows as an index still at
        // 0, and text after a valid prefix is not checked.
        ParsePosition parsePosition = new ParsePosition(0);
        Object obj = condition.getFieldTypeCondition().getFormat().parseObject(source, parsePosition);
        if (parsePosition.getIndex() == 0) 
            throw new ParseException("Unparseable string: \"" + source + "\"", parsePosition.getErrorIndex());
        return obj;
    }

    /**
     * Кастинг конкретного объекта в строку.
     * @param obj исходного объекта
     * @return Полученная строка
     */
    protected String formatField(Object obj)
    {
        // Used by read() to fill the fields, so its output must be accepted by parseField for
        // values to survive a read/save round trip.
        return condition.getFieldTypeCondition().getFormat().format(obj);
    }
}
