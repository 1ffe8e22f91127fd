package com.priretec.courier.search.search.view;

import com.priretec.courier.app.Session;
import com.priretec.courier.doc.Org;
import com.priretec.courier.filter.EBadCondition;
import com.priretec.courier.filter.IComparator;
import com.priretec.courier.search.search.SearchCondition;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.TreeSet;

import javax.swing.ListModel;
import javax.swing.ListSelectionModel;

import ru.priretec.clf.Log;

/**
 * Панель для выбора одной или нескольких организаций из списка 
 * внешних и локальных организаций.
 */
public class OrgConditionPanel extends ListConditionPanel<Org>
{

    /**
     * Создает и инициализирует панель для условия search
     * @param search объект условие поиска
     */
    public OrgConditionPanel(SearchCondition search)
    {
        super(search);
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    protected void readList()
    {    
        // A new list on each call, so repeated read() calls do not accumulate entries.
        list = new ArrayList<Org>();
        // If the second call fails, the external organisations already added stay. The error is
        // only logged, so the panel shows a partial or empty list.
        try {
            list.addAll(Session.getCoreManager().getOrgManager().getExternalOrgList());
            list.addAll(Session.getCoreManager().getOrgManager().getLocalOrgList());
        }
        catch(Exception exc) {
            Log logger = Log.getLogger(getClass());
            logger.severe("\u041e\u0448\u0438\u0431\u043a\u0430 \u043f\u043e\u043b\u0443\u0447\u0435\u043d\u0438\u044f \u0441\u043f\u0438\u0441\u043a\u0430 \u043e\u0440\u0433\u0430\u043d\u0438\u0437\u0430\u0446\u0438\u0439", exc);
        }

    }

    /**
     * Чтение параметров условия. Выделяет в списке значения всех 
     * условий равенства
     * @see SearchCondition#getComparatorList()
     * @see #condition
     */
    @Override
    public void read()
    {
        readList();
        // сортировка и удаление дубликатов
        TreeSet<Org> sortedList = new TreeSet<Org>(list);

        listView.setListData(sortedList.toArray());
        
        // Multiple selection here, unlike the single selection of ListConditionPanel.
        listView.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        List<IComparator> conditionList = condition.getComparatorList();
        if(conditionList.isEmpty()){
            return;
        }
        List<Integer> selected = new ArrayList<Integer>();
        // Every equality comparator selects all entries equal to its source; other codes are
        // skipped.
        for(IComparator iComparator : conditionList) {
            if(iComparator.getCondition() != IComparator.EQUALS)
                continue;
            
            ListModel model = listView.getModel();
            for(int i = 0;i < model.getSize();i++){
                Object org = model.getElementAt(i);
                // equals is called on the comparator's source, with the list element as argument.
                if(iComparator.getSource().equals(org))
                    selected.add(new Integer(i));
            }
        }
        // If nothing matched, the empty array clears any selection.
        int indices[] = new int[selected.size()];
        int i = 0;
        Iterator<Integer> it = selected.iterator();
        while(it.hasNext())
            indices[i++] = it.next().intValue();
        listView.setSelectedIndices(indices);
    }

    /**
     * Сохранение параметров условия. Для каждого выбранного значения 
     * сохраняется отдельное условие равенства
     * @see IComparator
     * @param comparator шаблон объекта параметра условия фильтрации
     * @throws java.lang.Exception
     * @see SearchCondition#getComparatorList()
     */
    @Override
    public void save(IComparator comparator) throws Exception
    {
        //пример: значение = значение
        // список условий
        List<IComparator> v = new ArrayList<IComparator>();

        // Значение
        Object[] src = listView.getSelectedValues();
        if (src == null || src.length == 0){
            throw new EBadCondition("\u041d\u0435 \u0432\u044b\u0431\u0440\u0430\u043d\u043e \u043d\u0438 \u043e\u0434\u043d\u043e \u0437\u043d\u0430\u0447\u0435\u043d\u0438\u0435");
        }

        // One clone per selected organisation.
        for(int i = 0;i < src.length;i++){
            IComparator c = (IComparator)comparator.clone();
            c.setSource(src[i]);
            try{
                c.setCondition(IComparator.EQUALS);
            }
            catch(EBadCondition exc){
                ;  // исключение игнорируется
            }
                
            v.add(c);
        }
        
        condition.setComparatorList(v);
    }

}
