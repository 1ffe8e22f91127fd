package com.priretec.courier.ext.okdp.expense;

import com.priretec.courier.doc.table.IDocTable;
import com.priretec.courier.doc.table.ITableRow;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Считыватель таблицы документа в дерево объектов
 * <code>ExpenseData</code> и запись их в объект обратно
 */
public class ExpenseKeeper {

  List<ExpenseData> data;
  IDocTable         table;
  Strategy          strategy;

  public ExpenseKeeper(IDocTable table, Strategy strategy) {
    this.table = table;
    this.strategy  = strategy;
  }

  /**
   * @return считанные данные
   */
  public List<ExpenseData> getData() {
    return data;
  }


  /**
   * Считать таблицу со всеми полями на соответствующие дата-объекты
   */
  public void read() throws Exception {
    // Each row is walked from the root level down. Non-leaf levels merge with an equal sibling or
    // are added. Leaf levels are always added, one per row.
    data       = new ArrayList<ExpenseData>();

    Iterator<ITableRow> it = table.getRows();

    while (it.hasNext()){
      ITableRow row    = it.next();
      List<ExpenseData>  childs = data;
      for(Strategy.ExpenseInfo info = strategy.getRoot();
          info!=null; info = info.getChild() )
      {
        ExpenseData expense = createExpense(info, childs, row);
        childs = expense.getChilds();
      }
    }

    // Sums are computed only after all rows are grouped.
    calculateChilds(strategy.getRoot(), data);
  }

  /**
   * Записать данные в таблицу
   */
  public void write() throws Exception {
    // One table row per leaf. A node without children counts as one row, and empty data needs no
    // rows.
    int  size = data.isEmpty() ? 0 : getCountRows(data);
    int  i = table.getRowCount();

    if (size>i){
      // For 5 needed rows this passes 4, the last row index.
      table.addRowsTo(size-1);
    } else {
      while (i>size){
        // Rows are removed from the end so the remaining indexes stay valid.
        table.removeRow(--i);
      }
    }

    WriterTable writer = new WriterTable(table.getRows());
    writer.write(data.iterator());
  }

  /*
   * Создать объект структуры или перейти на существующий в вышестоящей структуре.
   * @param info - информация об объекте структуры
   * @param ownerList - список вышестоящей структуры
   * @param row - строка, из которой ведется чтение данных
   * @return ссылка на созданный или найденный объект ст.затраты
   */
  private ExpenseData createExpense(
    Strategy.ExpenseInfo info, List<ExpenseData> ownerList, ITableRow row)
    throws Exception
  {
    boolean       createChild = info.getChild()!=null; // если нет дочерних, образуем лист
    // The level class needs an accessible no-argument constructor.
    ExpenseData   expense = (ExpenseData)info.getType().newInstance();

    // Fields are filled before the lookup so that indexOf compares by this row's values.
    readExpense(info, row, expense);

    if (createChild){
      expense = loadExpense(ownerList, expense);
      // A matched node keeps its existing children. A new one gets an empty list for the next
      // level.
      if (expense.getChilds()==null)
        expense.setChilds( new ArrayList<ExpenseData>());
    }else{
      ownerList.add(expense);
    }

    return expense;
  }

  /*
   * Взять соответствующую позицию уже загруженного объекта статьи затрат,
   * если такого нет - добавить переданный.
   * @param list - контейнер всех статей
   * @param expense - объект, по равенству с которым ведется поиск
   * @return желаемый контейнер данных
   */
  private ExpenseData loadExpense(
    List<ExpenseData> list, ExpenseData expense)
  {
    int index = list.indexOf(expense);

    if (index>=0){
      expense = list.get(index);
    } else
      list.add(expense);

    return expense;
  }

  /**
     * Пересчитать все суммируемые поля по правилам данной стратегии
     * @param strategy - описатель структуры данных {@link Strategy}
     * @param list - контейнер на данном уровне
     */
  private void calculateChilds(
    Strategy.ExpenseInfo strategy, List<ExpenseData> list)
    throws Exception
  {
    if (list!=null)
        for (Iterator<ExpenseData> it = list.iterator(); it.hasNext();){
          ExpenseData expense = it.next();
          // Children are calculated before their parent so the parent sums final child values.
          calculateChilds(strategy.getChild(), expense.getChilds());
          expense.calculate(strategy);
        }
  }


  /**
   * Посчитать кол-во конечных объектов в структуре
   */
  private int getCountRows(List<ExpenseData> list) {
    int    size = 0;

    // A null or empty child list counts as one row, the node itself.
    if (list==null||list.isEmpty())
        size = 1;
    else
        for (Iterator<ExpenseData> it = list.iterator(); it.hasNext();){
          ExpenseData e = it.next();
          size += getCountRows(e.getChilds());
        }
    return size;
  }

  /**
   * Вспомогательный класс заполнения таблицы.
   * нумеруем последовательно конечные строки структуры данных
   */
  private class WriterTable {

    Iterator<ITableRow> itRows;
    /**
     * Path from the root to the current node. Each leaf writes one row from it.
     */
    List<ExpenseData>   queue = new ArrayList<ExpenseData>();
    private int rowIndex;
    /*
     * @param itRows - итератор по всем строкам в таблице 
     */
    WriterTable(Iterator<ITableRow> itRows) {
      this.itRows = itRows;
      rowIndex = 0;
    }

    /*
     * Рекурсивное заполнение строк таблицы
     */
    void write(Iterator<ExpenseData> it) throws Exception{

      while (it.hasNext()){
        ExpenseData  expense = it.next();
        List<ExpenseData> list = expense.getChilds();
        queue.add(expense);
        try{
          if (list==null||list.isEmpty())
              write();
          else
              write(list.iterator());
        }finally{
          // Popping in finally keeps the path correct even when a row write throws.
          queue.remove(queue.size()-1);
        }
      }
    }

    /*
     * Записать строку таблицы.
     */
    private void write() 
      throws Exception
    {
      // Leaves beyond the available table rows are not written.
      if (!itRows.hasNext())
          return;

      ITableRow row = itRows.next();
      Strategy.ExpenseInfo  info  = strategy.getRoot();

      // Path entries pair with strategy levels from the root. The shorter of the two ends the
      // loop.
      for (Iterator<ExpenseData> it = queue.iterator(); it.hasNext() && info!=null;){
        ExpenseData  eData = it.next();

        writeExpense(info, row, eData);

        info = info.getChild();
      }

      // The number starts at 1, so rowIndex 0 is written as "1".
      if (strategy.getRowIndexColumn()!=null)// записываем порядковый номер строки
          row.setValue(""+(rowIndex+1), strategy.getRowIndexColumn());

      // The row is copied column by column into the table at rowIndex, then the index advances.
      saveTableRow(row, rowIndex++);
    }

    /*
    * Сохранить данные строки в таблицу
    * @param row - строка-источник
    * @param rowIndex - номер строки-приемника
    */
    private void saveTableRow(ITableRow row, int rowIndex) {

      String[] columnNames = table.columnNames();

      for (int i = 0;i < columnNames.length; i++){
        String name  = columnNames[i];
        table.setValue(row.getValue(name), rowIndex, name);
      }
    }
  }

  /*
   * Считать данные объекта статьи затрат из строки таблицы
   * @param strategy - структура объекта
   * @param row - строка таблицы
   * @param expense - объект данных
   */
  private void readExpense(
    Strategy.ExpenseInfo strategy, ITableRow row, ExpenseData expense)
    throws Exception {

    for (Iterator<Strategy.FieldInfo> it = strategy.iterator();it.hasNext();){
      Strategy.FieldInfo info = it.next();

      // Fields without a table column are only calculated and never read from the table.
      if (!info.isTableColumn())
          continue;

      expense.setProperty(info.getField(), row.getValue(info.getTableColumn()));
    }
  }

  /*
   * Записать данные объекта статьи затрат в строку таблицы
   * @param strategy - структура объекта
   * @param row - строка таблицы
   * @param expense - объект данных
   */
  private void writeExpense(
    Strategy.ExpenseInfo strategy, ITableRow row, ExpenseData expense)
    throws Exception
  {
    for (Iterator<Strategy.FieldInfo> it = strategy.iterator();it.hasNext();){
      Strategy.FieldInfo info = it.next();

      if (!info.isTableColumn())
          continue;

      // Unknown fields give null, which is written into the column.
      Object obj = expense.getProperty(info.getField());

      row.setValue(obj, info.getTableColumn());
    }
  }

}
