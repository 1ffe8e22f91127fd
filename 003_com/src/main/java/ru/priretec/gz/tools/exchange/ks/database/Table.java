package ru.priretec.gz.tools.exchange.ks.database;

import java.util.ArrayList;
import java.util.List;

/**
 * Таблица обмена из настроек (TABLE NAME="..." KEYS="..."): имя и ключевые колонки, по которым
 * строка обновляется, а не добавляется.
 */
public class Table
{
	private String name;

	private List<String> keys = new ArrayList<String>();

	public Table(String name)
	{
		this.name = name;
	}

	public String getName()
	{
		return name;
	}

	public void addKey(String key)
	{
		keys.add(key);
	}

	public List<String> getKeys()
	{
		return keys;
	}
}
