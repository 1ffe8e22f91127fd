package com.priretec.courier.update;

import com.priretec.util.CFile;
import com.priretec.util.ConfigProp;

import java.io.File;
import java.io.FilenameFilter;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Set;
import java.util.TreeSet;

class UpgradeDir {
	private File upgradeDir;

	/**
	 * Creates the directory tree if it is missing, so later listing starts from an existing root.
	 */
	protected UpgradeDir(File upgradeDir) {
		this.upgradeDir = upgradeDir;
		if (!upgradeDir.exists()) {
			upgradeDir.mkdirs();
		}
	}

	File getUpgradeDir() {
		return upgradeDir;
	}

	/**
	 * Метод возвращает набор всех подходящих каталогов обновлений
	 * 
	 * @param prop     - свойства БД команды
	 * @param registry - реестр обновлений, отбирающий каталоги
	 * 
	 * @return - набор Upgrade
	 * @throws Exception
	 */
	public Set<Upgrade> getAllUpgrades(ConfigProp prop, UpgradeRegistry registry) throws Exception {
		// Если обновление лежит в zip каталоге, то шаблон указываем
		String zipPattern = prop.getProperty("Upgrade.zipPattern", ".*\\.(Z|z)(I|i)(P|p)$");

		// Производим распаковку zip-файлов
		upzipFiles(zipPattern);

		// Поднимем список всех доступных каталогов
		File[] dirs = upgradeDir.listFiles(registry);

		// Текущее время
		Date currentDate = new Date();
		// Sorted by directory name as text, not by date, and same-named entries collapse into one.
		// With dd-MM-yyyy, "02-01-2020" sorts before "03-12-2019".
		Set<Upgrade> result = new TreeSet<Upgrade>();

		// Конфигурируем парсер
		String pathDatePattern = UpgradeRegistry.getPathDatePattern(prop);
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat(pathDatePattern);
		simpleDateFormat.setCalendar(Calendar.getInstance());
		// With non-lenient parsing, "32-01-2020" is rejected and becomes a FakeUpgrade instead of
		// rolling over into February.
		simpleDateFormat.setLenient(false);

		// Проверяем на возможность запуска каждый из каталогов
		for (int i = 0; i < dirs.length; i++) {
			String dirName = dirs[i].getName();
			String upgradeDateString = dirName;

			// Расширение каталога может состоять в наименовании уникальности обновления
			// возникающее
			// при правке версии обновления
			// Но для поиска даты урезаем расширение
			int dotPosition = dirName.indexOf(".");
			// Only the part before the first dot is parsed. For example, "15-03-2021.007" is
			// parsed as "15-03-2021". This matches the numeric suffix that UpgradeRegistry's
			// dirFormat appends.
			if (dotPosition >= 0) {
				upgradeDateString = dirName.substring(0, dotPosition);
			}

			try {
				Date upgradeDate = simpleDateFormat.parse(upgradeDateString);
				// A directory dated today is parsed as midnight, which is before now, so it is
				// included. Future-dated directories are skipped without a message and picked up
				// on a later run.
				if (upgradeDate.before(currentDate)) {
					Upgrade upgrade = new Upgrade(prop, dirs[i]);
					result.add(upgrade);
				} // Все обновления на будущие числа отброшены
			} catch (ParseException e) {
				// Не удалось разобрать каталог на подходящее под шаблон наименование даты
				// Добавляем в набор фейковый Upgrade с объяснением неожиданного поведения
				result.add(new FakeUpgrade(dirs[i], getDateParsingFailedMessage(dirName, pathDatePattern)));
			}
		}
		return result;
	}

	/**
	 * Метод возвращает сообщение об ошибке парсинга каталога
	 * 
	 * @param dirName
	 * @param pathDatePattern
	 * @return- текст ошибки
	 */
	private String getDateParsingFailedMessage(String dirName, String pathDatePattern) {
		return new StringBuffer("Не удалось обработать директорию \"").append(dirName).append('"')
				.append(".\nПроверьте формат даты на соответствие шаблону \"").append(pathDatePattern).append("\".")
				.toString();
	}

	/**
	 * Разархивируем каталоги обновлений по шаблону
	 * 
	 * @param zipPattern - шаблон
	 * @throws Exception
	 */
	private void upzipFiles(final String zipPattern) throws Exception {
		// Поднимаем список всех файлов удовлетворяющих шаблону
		File[] listFiles = upgradeDir.listFiles(new FilenameFilter() {
			public boolean accept(File dir, String name) {
				// String.matches needs the whole name to match the pattern, not just a substring.
				return name.matches(zipPattern);
			}
		});
		// Каждый из найденных файлов распаковываем в его каталог
		for (File file : listFiles) {
			// Unpacks into the root upgrade directory. The archive is then moved to Executed so
			// the next scan does not unpack it again.
			CFile.upzipFile(file.getParentFile(), file);
			// Переносим архив в каталог отработанных обновлений
			UpgradeRegistry.moveToExecuted(upgradeDir, file);
		}
	}

}
