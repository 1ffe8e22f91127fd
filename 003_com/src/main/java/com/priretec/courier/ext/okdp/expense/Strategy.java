package com.priretec.courier.ext.okdp.expense;

import com.priretec.courier.ext.oapi.table.TableTools;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

/**
 * Описатель таблицы.
 * Хранит информацию о структуре, соответствии колонок
 * таблицы полям структуры
 */
public class Strategy {

  public static final String VALUE_PAGE_NAME = "Page.Name";
  public static final String VALUE_PAGEINFO_CODE = "PageInfo.Code";
  public static final String VALUE_PAGEINFO_NAME = "PageInfo.Name";
  public static final String VALUE_PAGEINFO_SUM = "PageInfo.Sum";
  public static final String VALUE_PAGEINFO_CALC = "PageInfo.Calc";


  private String name;
  private String tableName;
  private ExpenseInfo root;
  private String rowIndexColumn;
  private List<ClearColumnInfo> clearColumns = new ArrayList<ClearColumnInfo>();
  private String sortColumns;

  /**
   * Породить стратегию по типу документа
   */
  public static Strategy makeStrategy(String docTypeID)
    throws Exception
  {
    // The document type is matched case-insensitively. A null or unknown type throws.
    Strategy result = null;

    if (docTypeID!=null){
      if(docTypeID.equalsIgnoreCase("REQUIREMENTSLIST"))
        result = new StrategyForReqList();
      else
      if(docTypeID.equalsIgnoreCase("PURCHPLANE"))
        result = new StrategyForPurchPlane();
      else
      if(docTypeID.equalsIgnoreCase("REQLISTRKVDP"))
        result = new StrategyForReqListRKVDP();
    }

    if (result == null)
      throw new Exception("Нет правил просмотра таблицы документа.");
    return result;
  }

  /**
   * @return название стратегии
   */
  public String getName() {
    return name;
  }

  /**
   * Установить название стратегии.
   * @param name - название
   */
  public void setName(String name) {
    this.name = name;
  }

  /**
   * @return имя таблицы в документе
   */
  public String getTableName() {
    return tableName;
  }

  /**
   * Установить наименование обрабатываемой таблицы.
   * @param tableName - имя таблицы в документе.
   */
  public void setTableName(String tableName) {
    this.tableName = tableName;
  }

  /**
   * @return структура (дерево) данных типизированных объектов
   * колоночной таблицы.
   */
  public ExpenseInfo getRoot() {
    return root;
  }

  /**
   * Установить структуру (дерево) данных типизированных объектов
   * колоночной таблицы.
   *
   * @param root - корень дерева
   */
  public void setRoot(ExpenseInfo root) {
    this.root = root;
  }

  /**
   * @return имя колонки с номером строки,
   * null - отсутствие автонумерации в строках
   */
  public String getRowIndexColumn() {
    return rowIndexColumn;
  }

  /**
   * Установить колонку номера строки в таблице.
   * @param rowIndexColumn - имя колонки таблицы, null - автонумерации нет!
   */
  public void setRowIndexColumn(String rowIndexColumn) {
    this.rowIndexColumn = rowIndexColumn;
  }

  /**
   * Найти описатель в последовательности по классу
   * @param expenseClass - требуемый класс объекта данных
   */
  public ExpenseInfo getByType(Class<?> expenseClass)
    throws Exception
  {
    // Levels form a single chain from root through getChild. The class must match exactly, and
    // subclasses do not match.
    for (ExpenseInfo info = root; info != null;info = info.getChild()) {
      if (expenseClass.equals(info.getType()))
        return info;
    }
    throw new Exception("Неправильный тип затрат "+expenseClass);
  }

  /**
   * Получить список объектов с информацией для настройки <code>TableTools</code>.
   * @return массив описателей, пустой - нет данных для "зачистки"
   */
  public ClearColumnInfo[] getClearColumns(){
    // Returns a new array, so changing it does not alter the stored list.
    return clearColumns.toArray(new ClearColumnInfo[clearColumns.size()]);
  }

  /**
   * Информация о колонках для <code>TableTools</code>
   */
  public class ClearColumnInfo{

    final String serch;
    final String modify;
    final String empty;

    ClearColumnInfo(String serch, String modify, String empty) {
      this.serch = serch;
      this.modify = modify;
      this.empty = empty;
    }

    /**
     * @return колонки поиска
     */
    public String getSerch() {
      return serch;
    }

    /**
     * @return изменяемые колонки
     */
    public String getModify() {
      return modify;
    }

    /**
     * @return пустые колонки, может быть null
     */
    public String getEmpty() {
      return empty;
    }

    /**
     * Установить данные в <code>TableTools</code>
     * @param to  куда записывать данные
     */
    public void initTableTools(TableTools to) {
      to.setSearchColumns(getSerch());
      to.setModifyColumns(getModify());
      // setEmptyColumns is not called when no empty columns were given.
      if (getEmpty()!=null)
          to.setEmptyColumns(getEmpty());
    }
  }

  /**
   * Добавить описатель колонок без пустых колонок
   * @param serch - колонки поиска
   * @param modify - изменяемые колонки
   */
  void addClearColumn(String serch, String modify){
    // Stores null as the empty columns.
    clearColumns.add(new ClearColumnInfo(serch, modify, null));
  }

  /**
   * Добавить описатель колонок
   * @param serch - колонки поиска
   * @param modify - изменяемые колонки
   * @param empty - пустые колонки
   */
  void addClearColumn(String serch, String modify, String empty){
    clearColumns.add(new ClearColumnInfo(serch, modify, empty));
  }

  /**
   * Вернуть имена колонок для сортировки
   */
  public String getSortColumns() {
    return sortColumns;
  }

  /**
   * Задать колонки для сортировки
   * @param sortColumns - наименования колонок
   */
  public void setSortColumns(String sortColumns) {
    this.sortColumns = sortColumns;
  }

  //**********************************************************************

  /**
   * Описатель уровня дерева статей затрат.
   */
  public class ExpenseInfo{

    private String name;
    private Class<? extends ExpenseData>  type;
    private List<FieldInfo>   fields = new ArrayList<FieldInfo>();
    private ExpenseInfo       child;
    private Properties        property = new Properties();

    /**
     * @return имя объекта структуры
     */
    public String getName() {
      return name;
    }

    /**
     * Установить имя объекту структуры
     * @param name - имя
     */
    public void setName(String name) {
      this.name = name;
    }

    /**
     * @return класс объектов данных
     */
    public Class<? extends ExpenseData> getType() {
      return type;
    }

    /**
     * Установить класс объектов данных. Если имя не задано,
     * им становится имя класса.
     * @param type - класс объектов данных
     */
    public void setType(Class<? extends ExpenseData> type) {
      // The class name becomes the name only when no name was set earlier. A later setName
      // replaces it.
      this.type = type;
      if (name==null)
          setName(type.getName());
    }

    /**
     * @return описатель дочернего уровня
     */
    public ExpenseInfo getChild() {
      return child;
    }

    /**
     * Установить описатель дочернего уровня
     * @param child - описатель дочернего уровня
     */
    public void setChild(ExpenseInfo child) {
      this.child = child;
    }

    /**
     * Добавить дополнительную характеристику к данной организации
     */
    public void setValue(String name, String value){
      // Values are kept as text. getValue returns null for a name that was never set.
      property.setProperty(name, value);
    }

    public String getValue(String name){
      return property.getProperty(name);
    }

    /*
     * Добавить описатель поля
     * @param fieldInfo - описатель поля
     */
    void add(FieldInfo fieldInfo) {
      fields.add(fieldInfo);
    }

    /*
     * @return список всех описателей полей
     */
    Iterator<FieldInfo> iterator() {
      // Fields come back in the order they were added. Reading, writing and calculation follow
      // that order.
      return fields.iterator();
    }

  }

  /**
   * Информация о поле <code>ExpenseData</code> или расчетной упаковке данных
   */
  public class FieldInfo{

    private String nameExpenseField;
    private String nameTableColumn;
    private String nameChildFieldSum;

    /**
     * A null table column makes the field calculation-only.
     */
    FieldInfo(String tableColumn, String field){
      nameTableColumn  = tableColumn;
      nameExpenseField = field;
    }

    /**
     * With both a column and a child field, the value read from the table is later replaced by the
     * children's sum.
     */
    FieldInfo(String tableColumn, String field, String childField){
      nameTableColumn  = tableColumn;
      nameExpenseField = field;
      nameChildFieldSum= childField;
    }

    /*
     * Подсчитать ли в данном контейнере
     */
    boolean isCalculate(){
      // Any field with a child field name is recalculated from the children.
      return nameChildFieldSum!=null;
    }

    boolean isTableColumn(){
      return nameTableColumn!=null;
    }

    /*
     * Какое поле дочерних суммировать
     */
    String getChildField(){
      return nameChildFieldSum;
    }

    /*
     * В какое поле сохранить результат
     */
    String getField(){
      return nameExpenseField;
    }

    /*
     * Связанное поле таблицы
     */
    String getTableColumn(){
      return nameTableColumn;
    }

  }

}
