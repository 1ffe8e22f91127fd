package com.priretec.courier.ext.editlink;

import com.priretec.courier.ext.oapi.Document;
import com.priretec.courier.ext.oapi.Table;
import com.priretec.courier.ext.oapi.TableRow;
import com.priretec.courier.ext.oapi.ToolsOAPI;
import com.priretec.courier.proc.check.ECheckFailed;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.StringTokenizer;

/**
 * «Подтверждение» - при каждом нажатии добавляет одну ставку участника. Если в поле
 * «НОМЕР УЧАСТНИКА» указано несколько номеров участников,
 * то по очереди нужно добавлять для каждого участника по одной ставке.
 * 
 */
public class AuctionConfirm extends AbstractAuctionLink {

	public AuctionConfirm() {
		super("Принятие ставки от участника аукциона");
	}

	/**
	 * Lets subclasses reuse the confirmation flow under their own description.
	 */
	protected AuctionConfirm(String desc) {
		super(desc);
	}

	@Override
	protected void execute(Document document) throws Exception {
		int[] rows = getSelectedTableRows("AUCTION_LOT");
		Table tableLot = document.table("AUCTION_LOT");
		Table tableStake = document.table("AUCTION");
		Table tableSupplier = document.table("AUCTION_SUP");
		if (rows.length != 1) {
			return;
		}
		int indexLot = rows[0];
		TableRow rowLot = tableLot.row(indexLot);
		int[] numberSupplier = parseNumberSuppliers(document.field("V_NUMBER").getStringValue());
		Table subSupplier = tableSupplier.getSubTable(tableLot, indexLot);
		Table subStake = tableStake.getSubTable(tableLot, indexLot);
		// All numbers entered in one confirmation share this motion number; an empty stake table
		// gives motion 1.
		int motion = findLastMotion(subStake) + 1;
		// Both checks run before any stake is added, so rejected input changes nothing and
		// V_NUMBER stays filled for correction.
		verifyNumberSupplier(document, numberSupplier);
		verifyAddmited(subSupplier, numberSupplier);
		// Stakes are appended in reverse input order: for "3, 5", supplier 5's row comes first.
		for (int i = numberSupplier.length - 1; i >= 0; i--) {
			addSupplier(document, tableLot, indexLot, subSupplier, numberSupplier[i], subStake, motion);
		}
		// пересчитать рейтинг и все что связано с рейтингом для таблицы ходов
		changeRating(subStake);
		changeRating(subSupplier, subStake);
		// увеличить этап после нажатия на «Подтвердить»
		nextStep(rowLot);
		// вывод последней ставки и следующей цены
		show(document, rowLot, subStake);
	}

	/**
	 * Показывает последнюю ставку и следующую цену, очищает поле номеров
	 * участников.
	 * 
	 * @param document
	 * @param rowLot
	 * @param subStake
	 * @throws Exception
	 */
	protected void show(Document document, TableRow rowLot, Table subStake) throws Exception {
		// показать последнюю ставку
		showLastStake(document, subStake);
		// показать следующую цену
		showNextPrice(document, rowLot);
		// очистить поле «НОМЕР УЧАСТНИКА»
		document.field("V_NUMBER").setStringValue("");
	}

	/**
	 * Возвращает номер хода из последней строки таблицы ходов, либо 0, если
	 * таблица пуста.
	 * 
	 * @param subStake
	 * @return
	 */
	protected int findLastMotion(Table subStake) {
		int size = subStake.getCountRows();
		// Reads the last row, so motion numbers are assumed to grow with row order.
		return size != 0 ? subStake.cell("MOTION", size - 1).getIntValue(0) : 0;
	}

	/**
	 * Анализирует неизвестное число участников хода аукциона из одной строки.
	 * Разбор прекращается при первой ошибке разбора.
	 * 
	 * @param stringValue
	 * @return
	 * @throws ECheckFailed
	 */
	private int[] parseNumberSuppliers(String stringValue) throws ECheckFailed {
		// Spaces, commas and periods all separate numbers, and runs of them count as one gap: "1,,
		// 2 .3" gives 1, 2, 3.
		List<Integer> list = new ArrayList<Integer>();
		// пробелы и знаки препинания
		StringTokenizer st = new StringTokenizer(stringValue, " ,.");
		// разбор строки
		while (st.hasMoreTokens()) {
			String value = st.nextToken();
			try {
				// The first token that is not an int, including one out of int range, stops
				// parsing with an error naming that token.
				list.add(new Integer(value));
			} catch (NumberFormatException ignore) {
				throw new ECheckFailed("Неправильный формат строки. Не удалось определить номер участника: " + value);
			}
		}
		// массив результатов
		int[] result = new int[list.size()];
		int i = 0;
		for (Integer value : list) {
			result[i++] = value;
		}
		// переводим список в набор int[]
		return result;
	}

	/**
	 * Проверяем поле ввода номеров участников.
	 * 
	 * @param document
	 * @param numberSupplier
	 * @throws Exception
	 */
	private void verifyNumberSupplier(Document document, int[] numberSupplier) throws Exception {
		// A blank or separator-only field yields an empty array and is rejected here.
		if (numberSupplier.length == 0) {
			throw new ECheckFailed("Неправильный формат строки. Не удалось определить номера участников.");
		}
		// дублирвание номеров
		List<Integer> good = new ArrayList<Integer>(numberSupplier.length);
		Set<Integer> ignore = new HashSet<Integer>(numberSupplier.length, 1);
		for (int i = 0; i < numberSupplier.length; i++) {
			Integer value = new Integer(numberSupplier[i]);
			// The first occurrence is kept, and each later one marks the number as duplicated; "2
			// 3 2" reports 2.
			if (good.contains(value)) {
				ignore.add(value);
			} else {
				good.add(value);
			}
		}
		// ошибка дублирования номеров
		if (!ignore.isEmpty()) {
			// пропуск дублей
			int[] result = new int[good.size()];
			int i = 0;
			for (Integer value : good) {
				result[i++] = value;
			}
			// перечень дублей 
			StringBuffer buf = new StringBuffer();
			// The duplicates come from a HashSet, so their order in the message is not defined.
			for (Iterator<Integer> it = ignore.iterator(); it.hasNext();) {
				Integer value = it.next();
				// сообщение об ошибке
				buf.append(value);
				if (it.hasNext()) {
					buf.append(", ");
				}
			}
			String text = buf.toString();
			throw new ECheckFailed("Дублирование номеров участников: " + text);
		}
	}

	/**
	 * Подтвердить принадлежность номера добавляемого участника в списке разрешённых.
	 * 
	 * @param tableSupplier
	 * @param numberSupplier
	 * @throws Exception
	 */
	private void verifyAddmited(Table tableSupplier, int[] numberSupplier) throws Exception {
		// Every number is checked before throwing, so one message lists all rejected numbers.
		List<Integer> list = new ArrayList<Integer>();
		// проверка на наличие участника и ADMITTED
		for (int i = 0; i < numberSupplier.length; i++) {
			int indexSupplier = findSupplierByNumber(tableSupplier, numberSupplier[i]);
			// A number with no row in the lot's supplier sub-table is always rejected.
			boolean result = indexSupplier >= 0;
			// Проверка на дополнительные условия - в таблице поставщиков
			if (result) {
				final String columnName = "ADMITTED";
				boolean admitted;
				try {
					admitted = tableSupplier.cell(columnName, indexSupplier).getBoolValue();
				} catch (Exception ignore) {
					// Неизвестное значение == false
					admitted = false;
				}
				result = admitted;
			}
			if (!result) {
				list.add(new Integer(numberSupplier[i]));
			}
		}
		// выход исключения
		if (!list.isEmpty()) {
			String message;
			if (list.size() == 1) {
				message = "Участник " + list.get(0) + " не допущен к торгам.";
			} else {
				StringBuffer buf = new StringBuffer();
				for (Iterator<Integer> it = list.iterator(); it.hasNext();) {
					buf.append(it.next());
					if (it.hasNext()) {
						buf.append(", ");
					}
				}
				message = "Участники " + buf + " не допущены к торгам.";
			}
			throw new ECheckFailed(message);
		}
	}

	/**
	 * Добавляет ставку участника с номером {@code numberSupplier}. Возвращает
	 * индекс ставки с рейтингом 1, найденной до добавления.
	 * @param document
	 * @param tableLot
	 * @param indexLot
	 * @param subSupplier
	 * @param numberSupplier
	 * @param subStake
	 * @param motion
	 * @return
	 * @throws Exception
	 */
	private int addSupplier(Document document, Table tableLot, int indexLot, Table subSupplier, int numberSupplier, Table subStake, int motion) throws Exception {
		int indexSupplier = findSupplierByNumber(subSupplier, numberSupplier);
		TableRow rowLot = tableLot.row(indexLot);
		verifyLot(rowLot);
		// проверить номер поставщика
		verifySupplier(subSupplier, numberSupplier, indexSupplier);
		// индекс ставки с рейтингом 1
		int indexParentLastStake = findStakeByRating(subStake, 1);
		addStake(document, subStake, subSupplier, indexSupplier, rowLot, motion);
		return indexParentLastStake;
	}

	/**
	 * Если поле PRICE равно 0, то оно приравнивается к LIMIT.
	 * @param rowLot
	 * @throws Exception
	 */
	private void verifyLot(TableRow rowLot) throws Exception {
		// Called for each added stake; once PRICE is nonzero, later calls leave it alone.
		if (rowLot.cell("PRICE").getDoubleValue(0.0) == 0) {
			// поле PRICE следует приравнять полю LIMIT
			BigDecimal price = rowLot.cell("LIMIT").getNumValue(0.0);
			rowLot.cell("PRICE").setNumValue(price);
			// пересчёт цен
			calcPrice(rowLot);
		}
	}

	/**
	 * Проверяет, что номер участника указан.
	 * 
	 * @param tableSupplier
	 * @param numberSupplier
	 * @param indexSupplier
	 * @throws ECheckFailed
	 */
	private void verifySupplier(Table tableSupplier, int numberSupplier, int indexSupplier) throws ECheckFailed {
		// Only negative numbers fail here; zero passes.
		if (numberSupplier < 0) {
			throw new ECheckFailed("Не указан номер участника.");
		}
	}

	/**
	 * Добавляет одну ставку в таблицу ставок.
	 * @param document
	 * @param tableStake
	 * @param tableSupplier
	 * @param indexSupplier
	 * @param rowLot
	 * @param motion
	 * @throws Exception
	 */
	private void addStake(Document document, Table tableStake, Table tableSupplier, int indexSupplier, TableRow rowLot, int motion) throws Exception {
		int indexStake = tableStake.getCountRows();
		// The new stake always goes to the end, which findLastMotion relies on.
		tableStake.addRow(indexStake);
		TableRow rowStake = tableStake.row(indexStake);
		TableRow rowSupplier = tableSupplier.row(indexSupplier);
		ToolsOAPI.copyFields(rowStake, rowSupplier, getMapSupplierColumns());
		ToolsOAPI.copyFields(rowStake, rowLot, getMapLotColumns());
		// переносим данные ставки в строку поставщика
		ToolsOAPI.copyFields(rowSupplier, rowStake, getMapStakeToSupplier());
		rowStake.cell("MOTION").setIntValue(motion);
		// временно до пересчёта рейтинга RATING === 0
		rowStake.cell("RATING").setIntValue(0);
	}

}
