package com.priretec.courier.grouping;

import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocumentFactory;
import com.priretec.util.DBMS;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

/**
 * <p>
 * Итератор для обхода документов, выбранных подготовленным запросом.
 * </p>
 * 
 */
public class StatementDocIterator implements DocIterator {

	private PreparedStatement st = null; // стейтмент

	private ResultSet rs = null; // результат выборки документов
	private DBMS db = null; // соединение с БД
	private boolean ro = false; // Доступ только на чтение

	private boolean hasNext; // есть ещё объекты?
	private DocumentFactory docFactory; // генератор объектов-документов

	/**
	 * Итератор по параметрам
	 * 
	 * @param db соединение с БД
	 * @param st запрос выборки документов
	 * @param ro доступ только на чтение
	 * @throws Exception
	 */
	public StatementDocIterator(final DBMS db, PreparedStatement st, final boolean ro) throws Exception {
		this.ro = ro;
		this.db = db;
		this.st = st;
		docFactory = DocumentFactory.getInstance();

		// On an empty result or any failure the iterator closes at once, freeing the statement it
		// was given; the exception is rethrown after cleanup.
		try {
			// выполняем запрос
			rs = st.executeQuery();
			// ищем первую запись
			hasNext = rs.next();
			// если в выборке ничего не оказалось сделаем то же, что и в функции
			// next() с единственной записью
			if (!hasNext) {
				close();
			}
		} catch (final Exception ex) {
			close();
			throw ex;
		}
	}

	// методы итератора
	@Override
	public int size() {
		// -1 means the count is unknown, because rows are only read one at a time.
		return -1;
	}

	@Override
	public Doc next() throws Exception {
		Doc doc = null;
		// Past the end, this returns null instead of throwing.
		if (hasNext()) {
			final boolean readonly = ro;
			final DBMS conn = db;
			// исключаем другой доступ к соединению с БД
			db.lockConnection();
			try {
				doc = docFactory.createDocument(readonly, rs, db);
				hasNext = rs.next();
			} catch (final Exception ex) {
				close();
				throw ex;
			} finally {
				if (conn != null) {
					conn.releaseConnection();
				}
			}
			// After the last row the statement is closed right away, without waiting for the
			// caller to call close().
			if (!hasNext) {
				close();
			}
		}
		return doc;

	}

	@Override
	public boolean hasNext() {
		return hasNext;
	}

	@Override
	public void close() {
		// Repeated calls do nothing, because fields are set to null; errors from closing are
		// ignored, and db is dropped even if something throws.
		try {
			if (rs != null) {
				try {
					rs.close();
				} catch (final Exception ex) {
				}
				rs = null;
			}
			if (st != null) {
				try {
					st.close();
				} catch (final Exception ex) {
				}
				st = null;
			}
			hasNext = false;
		} finally {
			db = null;
		}
	}
}
