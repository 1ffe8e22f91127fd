package com.priretec.courier.ext.tools;

import com.priretec.courier.ext.MessagesExtUtil;
import com.priretec.courier.ext.oapi.Table;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

/**
 * Класс TableCalculator - Вычислитель пропорций для табличной части
 */
public class TableCalculator {
	private Table table;
	/**
	 * Created lazily and reused, so scale and rounding settings persist across every calc call on
	 * this instance.
	 */
	private RoundSum calulator;

	/**
	 * Таблица для расчета
	 * @return
	 */
	public Table getTable() {
		return table;
	}
	/**
	 * Таблица для расчета
	 * @param table таблица
	 */
	public void setTable(Table table) {
		this.table = table;
	}
	/**
	 * Объект расчета
	 * @return он
	 */
	public RoundSum getCalculator() {
		if (calulator == null) {
			calulator = new RoundSum();
		}
		return calulator;
	}

	/**
	 * Установить количество делений
	 * @param scale количество
	 */
	public void setScale(int scale) {
		getCalculator().setScale(scale);
		}
	/**
	 * Получить способ округления
	 * @return способ
	 */
	public int getRoundingMode() {
		return getCalculator().getRoundingMode();
	}

	/**
	 * Установить способ округления
	 * @param roundingMode способ
	 */
	public void setRoundingMode(int roundingMode) {
		getCalculator().setRoundingMode(roundingMode);
	}


	/**
	 * Получить стартовое способ округления
	 * @return способ
	 */
	public int getRoundingModeStart() {
		return getCalculator().getRoundingModeStart();
	}

	/**
	 * Установить стартовое способ округления
	 * @param roundingMode способ
	 */
	public void setRoundingModeStart(int roundingMode) {
		getCalculator().setRoundingModeStart(roundingMode);
	}

	/**
	 * Получить индексы для расчетов
	 * @param columns масиив имен колонок Имеют одинаковые значения в потоке данных.
	 * <b>Не уменьшайте этот список, получите не по назначении!</b>
	 * @return массив индексов (может содержать несколько элементов при не однозначных данных)
	 * @throws Exception ошибка
	 */
	public List<int[]> createIndexes(String[] columns) throws Exception {
		// The asserts run only with assertions enabled. Without them, a null table fails with a
		// NullPointerException on the call below.
		assert (this.table != null) : MessagesExtUtil.getString("tools.TableCalculator.tableIsNull");
		assert (columns != null) : MessagesExtUtil.getString("tools.TableCalculator.columnsIsNull");
		return getTable().getTools().createIndexes(columns);
	}
	/**
	 * Получить индексы для расчетов с идентификаторами
	 * @param columns масиив имен колонок Имеют одинаковые значения в потоке данных.
	 * <b>Не уменьшайте этот список, получите не по назначении!</b>
	 * @return массив индексов (может содержать несколько элементов при не однозначных данных)
	 * @throws Exception ошибка
	 */
	public Map<String, int[]> createMapIndexes(String[] columns) throws Exception {
		assert (this.table != null) : MessagesExtUtil.getString("tools.TableCalculator.tableIsNull");
		assert (columns != null) : MessagesExtUtil.getString("tools.TableCalculator.columnsIsNull");
		return getTable().getTools().createMapIndexes(columns);
	}
	/**
	 * Посчитать итоговое значение
	 * @param columnName расчитываемая колонка
	 * @param indexes строки для расчета
	 * @return расчитанное
	 */
	public BigDecimal calcItog(String columnName, int[] indexes) {
		assert (table != null) : MessagesExtUtil.getString("tools.TableCalculator.tableIsNull");
		assert (indexes != null) : MessagesExtUtil.getString("tools.TableCalculator.indexIsNull");
		// An empty index array gives zero. Cells are read with 0.0 as the fallback value.
		BigDecimal result = new BigDecimal(0);
		for (int i = 0; i < indexes.length; i++) {
			int index = indexes[i];
			BigDecimal value = table.cell(columnName, index).getNumValue(0.0);
			result = result.add(value);
		}
		return result;
	}
	/**
	 * Сформировать список множителей
	 * @param columnName расчитываемая колонка
	 * @param indexes строки для расчета
	 * @return мнодители " по порядку
	 */
	public BigDecimal[] createFactor(String columnName, int[] indexes) {
		assert (table != null) : MessagesExtUtil.getString("tools.TableCalculator.tableIsNull");
		assert (indexes != null) : MessagesExtUtil.getString("tools.TableCalculator.indexIsNull");
		// Factors follow the order of indexes, which copyItog relies on to write each result back
		// to its own row.
		BigDecimal[] result = new BigDecimal[indexes.length];
		for (int i = 0; i < indexes.length; i++) {
			int index = indexes[i];
			BigDecimal value = table.cell(columnName, index).getNumValue(0.0);
			result[i] = value;
		}
		return result;
	}

	/**
	 * Занести посчитанное в таблицу
	 * @param columnName расчитываемая колонка
	 * @param indexes строки для расчета
	 * @param result посчитанное, порядок следования строк и массива должен быть одинаков
	 */
	public void copyItog(String columnName, int[] indexes, BigDecimal[] result) throws Exception  {
		assert (table != null) : MessagesExtUtil.getString("tools.TableCalculator.tableIsNull");
		assert (indexes != null) : MessagesExtUtil.getString("tools.TableCalculator.indexIsNull");
		assert (result != null) : MessagesExtUtil.getString("tools.TableCalculator.resultIsNull");
		// The result array must be as long as indexes. Without assertions, a shorter one throws
		// ArrayIndexOutOfBoundsException and the tail of a longer one is ignored.
		assert (indexes.length == result.length) : MessagesExtUtil.getString("tools.TableCalculator.noEqualsLength");
		for (int i = 0; i < indexes.length; i++) {
			int index = indexes[i];
			table.cell(columnName, index).setNumValue(result[i]);
		}
	}
	/**
	 * Расчитатать и заполнить
	 * @param sum сумма, распределяемая
	 * @param columnFactor колонка источни множителей
	 * @param columnResult колонка записи расчитанных значегий
	 * @param indexes строки для расчета
	 * @throws Exception ошибка
	 */
	public void calc(BigDecimal sum, String columnFactor, String columnResult, int[] indexes) throws Exception {
		BigDecimal[] factor = createFactor(columnFactor, indexes);
		// Factor and sum are set again on the shared calculator for every group, so values from
		// the previous group are replaced.
		getCalculator().setFactor(factor);
		getCalculator().setSum(sum);
		BigDecimal result[] = getCalculator().getValue();
		copyItog(columnResult, indexes, result);
	}
	/**
	 * Расчитатать и заполнить списки индексов
	 * @param columnSum колонка с суммой для распределения
	 * @param columnFactor колонка источни множителей
	 * @param columnResult колонка записи расчитанных значегий
	 * @param indexesList списки индексов строк. Значения сумм должны быть в первых строках.
	 * @throws Exception ошибка
	 */
	public void calcWithSumInFirstLine(String columnSum, String columnFactor, String columnResult, List<int[]> indexesList) throws Exception {
		assert (indexesList != null) : MessagesExtUtil.getString("tools.TableCalculator.indexIsNull");
		for (int[] indexes : indexesList) {
			if (indexes != null && indexes.length > 0) {
				// The sum is taken only from the first row of each group, and the sum column in
				// its other rows is ignored. Null or empty groups are skipped.
				BigDecimal sum = table.getCell(columnSum, indexes[0]).getNumValue(0.0);
				calc(sum, columnFactor, columnResult, indexes);
			}
		}
	}
	/**
	 * Расчитатать и заполнить
	 * @param columnSum колонка с суммой для распределения
	 * @param columnFactor колонка источни множителей
	 * @param columnResult колонка записи расчитанных значегий
	 * @param indexesList списки индексов строк
	 * @throws Exception ошибка
	 */
	public void calcWithSum(String columnSum, String columnFactor, String columnResult, List<int[]> indexesList) throws Exception {
		assert (indexesList != null) : MessagesExtUtil.getString("tools.TableCalculator.indexIsNull");
		for (int[] indexes : indexesList) {
			if (indexes != null && indexes.length > 0) {
				// Here the sum column is totalled over the whole group first. Rows holding 10, 20
				// and 30 give 60 to distribute by the factor column.
				BigDecimal sum = calcItog(columnSum, indexes);
				calc(sum, columnFactor, columnResult, indexes);
			}
		}
	}
}
