package com.priretec.courier.search.search.view;

import com.priretec.courier.filter.EBadCondition;
import com.priretec.courier.filter.IComparator;
import com.priretec.courier.search.search.ConditionPanel;
import com.priretec.courier.search.search.SearchCondition;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.Vector;

import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

/**
 * Панель для работы с условиями, использующими предопределенный список тербуемых значений, 
 * отображоемый на экране.
 * Наполнение списка осуществляется дочерними классами переопределением
 * метода {@link #readList()}
 */
public class ListConditionPanel<T> extends ConditionPanel
{
    /**
     * Filled by readList(). read() sorts it with a TreeSet, so T must be Comparable.
     */
    protected List<T> list;
    
    /**
     * Поле возможных значений 
     */
    protected JList listView;

    /**
     * Создает и инициализирует панель для условия search
     * @param search объект условие поиска
     */
    public ListConditionPanel(SearchCondition search)
    {
        super(search);
    }

    /**
     * Функция создания интерфейса.
     */
    @Override
    protected void initComponents()
    {
        list = new ArrayList<T>();    
        listView = new JList();
        
        super.initComponents();

        delegate.setLayout(new BorderLayout(5, 5));
        delegate.add(new JScrollPane(listView));

    }

    /**
     * Заполнение списка возможных значений
     */
    protected void readList()
    {    }

    /**
     * Чтение параметров условия. Заполняет список отсортированными 
     * возможными значениями и выделяет значение первого условия, 
     * если это условие равенства
     * @see SearchCondition#getComparatorList()
     * @see #condition
     */
    @Override
    public void read()
    {
        readList();
        // TreeSet keeps one of each group of elements that compare equal. A null element or a
        // non-Comparable T throws here.
        Set<T> sortedList = new TreeSet<T>(list);

        listView.setListData(sortedList.toArray());
        
        listView.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

        // Only the first comparator is used, and only when it is an equality. Its source must
        // equal a list element for anything to be selected.
        List<IComparator> comparators = condition.getComparatorList();
        if(!comparators.isEmpty()){
            IComparator comparator = comparators.get(0);
            int oper = comparator.getCondition();
            if (oper == IComparator.EQUALS){
                listView.setSelectedValue(comparator.getSource(), true);
            }
        }
        
    }
    
    /**
     * Сохранение параметров условия. Сохраняет выбранное значение 
     * как единственное условие равенства
     * @see IComparator
     * @param comparator шаблон объекта параметра условия фильтрации
     * @throws java.lang.Exception
     * @see SearchCondition#getComparatorList()
     */
    @Override
    public void save(IComparator comparator) throws Exception
    {
        //пример: значение = значение
        Vector<IComparator> v = new Vector<IComparator>();

        // Значение
        Object src = listView.getSelectedValue();
        // Nothing selected throws, and the stored list is left unchanged.
        if (src == null)
            throw new EBadCondition("\u041d\u0435 \u0432\u044b\u0431\u0440\u0430\u043d\u043e \u043d\u0438 \u043e\u0434\u043d\u043e \u0437\u043d\u0430\u0447\u0435\u043d\u0438\u0435");

        // The template comparator itself is stored, not a clone.
        comparator.setSource(src);
        try{
            comparator.setCondition(IComparator.EQUALS);
        }
        catch(EBadCondition exc){
            ;  // исключение игнорируется
        }
            
        v.add(comparator);
        
        condition.setComparatorList(v);
    }

}
