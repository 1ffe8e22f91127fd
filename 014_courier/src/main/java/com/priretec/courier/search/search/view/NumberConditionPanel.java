package com.priretec.courier.search.search.view;

import com.priretec.courier.search.search.SearchCondition;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;

import javax.swing.GroupLayout;
import javax.swing.LayoutStyle;

/**
 * Панель для работы с числовыми условиями сравнения.
 * Обладает тремя чекбоксами и тремя полями ввода, по одному для каждого из условий. 
 * При получении фокуса полем ввода взводится соответствующий 
 * чекбокс.
 * Конкретный тип числа определяется дочерними классами переопределением 
 * метода {@link #getResultObject(Number)}
 */
public class NumberConditionPanel extends GSEConditionPanel
{
    /**
     * Создает и инициализирует панель для условия search
     * @param search объект условие поиска
     */
    public NumberConditionPanel(SearchCondition search)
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
        
        // Only the equals label is set here; the greater and smaller labels come from the
        // superclass.
        equalsButton.setText("\u0440\u0430\u0432\u043d\u043e");
        
        // Two columns: checkboxes on the left, fields on the right. Fields start at 281 pixels
        // wide and stretch with the panel.
        GroupLayout layout = new GroupLayout(delegate);
        delegate.setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(equalsButton)
                    .addComponent(greaterButton)
                    .addComponent(smallerButton))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(equalsField, GroupLayout.DEFAULT_SIZE, 281, Short.MAX_VALUE)
                    .addComponent(greaterField, GroupLayout.DEFAULT_SIZE, 281, Short.MAX_VALUE)
                    .addComponent(smallerField, GroupLayout.DEFAULT_SIZE, 281, Short.MAX_VALUE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED))
        );
        // Rows run equals, greater, smaller, each checkbox aligned with its field.
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(equalsButton, GroupLayout.Alignment.TRAILING, GroupLayout.PREFERRED_SIZE, 27, GroupLayout.PREFERRED_SIZE)
                    .addComponent(equalsField, GroupLayout.Alignment.TRAILING, GroupLayout.PREFERRED_SIZE, 23, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                    .addComponent(greaterButton, GroupLayout.Alignment.TRAILING)
                    .addComponent(greaterField, GroupLayout.Alignment.TRAILING, GroupLayout.PREFERRED_SIZE, 23, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                    .addComponent(smallerButton, GroupLayout.Alignment.TRAILING)
                    .addComponent(smallerField, GroupLayout.Alignment.TRAILING, GroupLayout.PREFERRED_SIZE, 23, GroupLayout.PREFERRED_SIZE))
                .addContainerGap())
        );
        
        // Equals is the default. Its listener clears the two range boxes.
        equalsButton.setSelected(true);
    }

    /**
     * {@inheritDoc}
     * @param source исходный строковой элемент
     * @return число, полученное в результате парсинга исходной строки.
     * @throws java.text.ParseException
     */
    @Override
    protected Object parseField(String source) throws ParseException
    {
        // The field-type format must be a DecimalFormat, otherwise this cast throws
        // ClassCastException.
        DecimalFormatSymbols symbols = ((DecimalFormat)condition.getFieldTypeCondition().getFormat()).getDecimalFormatSymbols();
        
        // Lets '.' and space be typed whatever the locale. With ',' as decimal separator, "3.5"
        // becomes "3,5". The '.' replacement runs first, so a space is never turned into the
        // decimal separator.
        String formattedStr = source.replace('.', symbols.getDecimalSeparator());
        formattedStr = formattedStr.replace(' ', symbols.getGroupingSeparator());
        
        // DecimalFormat yields a Long when the value fits and a Double otherwise. For example,
        // "10" gives a Long and "10,5" a Double.
        Number number = (Number)super.parseField(formattedStr);
        Object result = getResultObject(number);
        
        return result;
    }

    /**
     * Получение из числа нужного представления в точном соответствии с 
     * типом условия (как правило, путем кастинга. Предназанчено для 
     * переопределения в дочерних классах.
     * @param number число спарсенное из входящей строки
     * @return числовое представление, аналогичное типу входных данных.
     */
    protected Object getResultObject(Number number)
    {
        // By default the Number is returned as parsed, so the type can differ between fields of
        // the same panel.
        return number;
    }
}
