package com.priretec.courier.ext.tools.dictionary;

import com.priretec.courier.doc.DocContent;
import com.priretec.courier.ext.MessagesExtUtil;
import com.priretec.courier.ext.tools.ContentFieldInfo;
import com.priretec.dictionary.view.DictSelectDlg;
import com.priretec.dictionary.view.SelectPath;
import com.priretec.dictionary.view.Selection;
import com.priretec.ui.OKCancelDlg;
import com.priretec.ui.UITools;
import com.priretec.ui.action.IActionAccess;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Данные для заполнения полей в документе из таблицы словаря.
 * 
 * Дочерние настройки: <tt>dict</tt> - таблица словаря, из которой берутся значения,
 * <tt>repository</tt> - переменные и процедуры репозитория (учитывается только первая).
 * 
 * Если задано действие доступа {@link #setActionAccess}, то для таблиц, требующих показа,
 * пользователю открывается диалог выбора записи. Иначе таблица должна иметь условие поиска.
 */
public class Reader extends AbstactTuning
{
	/**
	 * When null, no dialog is shown. A table that requires display must then be a search table, or
	 * read() throws.
	 */
	private IActionAccess acc;
	private boolean multiLines = true;
	
	/**
	 * Содержимое для заполнения значений из словаря или репозитория полей в документе.
	 */
	private ContentFieldInfo content = new ContentFieldInfo();
	private Repository repository;
	/**
	 * Признак изменения содержимого документа при заполнении полей.
	 */
	private boolean changeDoc = false;

	/**
	 * Установить для алгоритма (настройки) действие доступа.<br>
	 * Данное действие позволит показать диалог выбора записи таблицы и считать полученные данные, в том случае когда
	 * при исполнении алгоритма (настройки) была обнаружена таблица, требующая показа.
	 * @param acc - действие, обеспечивающее доступ к родительскому компоненту и сохранению состояния диалога.
	 */
	public void setActionAccess( IActionAccess acc )
	{
		this.acc = acc;
	}

	public ContentFieldInfo getContent()
	{
		return content;
	}

	public Tuning getParent()
	{
		return null;
	}

	public void setParent( Tuning parent )
	{
	}

	/**
	 * Установить множественную запись (выборку) для настойки <tt>Reader</tt>.
	 * <br>Значение определяет как следует учитывать свойство {@link com.priretec.courier.ext.tools.ContentFieldInfo#setRow}.
	 * @param multiLines - множественное заполнение полей или в одну строку на основании свойства <tt>row</tt>.
	 */
	public void setMultiLines( boolean multiLines )
	{
		this.multiLines = multiLines;
	}

	public boolean isMultiLines()
	{
		return multiLines;
	}

	public Repository getRepository()
	{
		return repository;
	}

	/**
	 * Задается параметр - содержимое документа.
	 * @param dc - содержимое документа.
	 */
	public void setDocContent( DocContent dc )
	{
		getContent().setDocContent( dc );
	}

	public void changeDocContent()
	{
		// The flag is not reset by read(), so once set it stays true for the life of this Reader.
		changeDoc = true;
	}

	/**
	 * Проверить, было ли изменено содержимое документа.
	 * @return <tt>true</tt> если содержимое документа было изменено в результате работы с настройкой <tt>Reader</tt>.
	 */
	public boolean isChangeDocContent()
	{
		return changeDoc;
	}

	/**
	 * Получить дочернюю настройку Заполнения Полей по заданному имени тега.
	 * @param name
	 *            - имя настройки.
	 * @return - Настройка Заполнения Полей.
	 */
	public Tuning getChildTuning( String name )
	{
		Tuning tuning = null;
		if( name.equalsIgnoreCase( "dict" ) )
			tuning = new ReaderTable();
		else if( name.equalsIgnoreCase( "repository" ) && repository == null )
			tuning = new RepositoryParameter();
		return tuning;
	}

	public void read() throws Exception
	{
		// Each read, for example each row in the factory's per-row loop, starts with cleared
		// repository values.
		clear();

		Iterator<ReaderTable> it = getReaderTables();
		while( it.hasNext() )
		{
			ReaderTable reader = it.next();
			// Tables are handled in order: a dialog if access is set and the table requires
			// display, then a direct read for search tables, otherwise an exception.
			if( acc != null && reader.isShow() )
			{
				String[] pathRelations = reader.getPathRelations();
				SelectPath selectPath = new SelectPath( reader.getTable(), pathRelations );
				// Вызвать диалог, на котором пользователь выбирает строку таблицы
				Window owner = UITools.getComponentOwner( acc.getParentComponent() );
				DictSelectDlg dlg;
				// The owner window is taken to be a Frame or a Dialog.
				if( owner instanceof Frame )
					dlg = new DictSelectDlg( (Frame) owner, selectPath );
				else
					dlg = new DictSelectDlg( (Dialog) owner, selectPath );

				Selection filter = reader.getSelectionFilter();
				if( filter != null )
					dlg.setFilterSelection( filter, true );

				try
				{
					String statePart = MessagesExtUtil.getString( "tools.dictionary.Reader.dialogStatePart" );
					dlg.restoreState( acc.getStateHolder(), statePart );
					dlg.setVisible( true ); // Отобразить диалог выбора записи из словаря
					dlg.saveState( acc.getStateHolder(), statePart );
					// Any status other than RET_OK stops the whole read, so remaining tables are
					// skipped. Tables already read keep their values.
					if( dlg.getReturnStatus() != OKCancelDlg.RET_OK )
						// Пользователь не подтвердил выбор значений для таблицы словаря, выходим
						return;
					// The user's selection replaces the preset filter.
					filter = dlg.getSelection();
				}
				finally
				{
					// Runs on confirm, on cancel and on exceptions.
					dlg.closeData();
				}

				// Заполнение полей по выбранным записям
				reader.read( filter );
			}
			else if( reader.isSearcher() )
				// Это поисковая настройка, выполним безоговорочно
				reader.read();
			else
				throw new Exception( MessagesExtUtil.getString( "tools.dictionary.Reader.emptySearchCondition", new Object[] { reader.getTable().getSystemName() } ) );
		}
	}

	/**
	 * Получить список таблиц которые имеют настраиваемые поля для заполнения. 
	 * @return - список таблиц.
	 */
	public Iterator<ReaderTable> getReaderTables()
	{
		// A fresh list of only the ReaderTable children; the repository tuning is excluded.
		List<ReaderTable> readers = new ArrayList<ReaderTable>();
		Iterator<Tuning> it = tunings.iterator();
		while( it.hasNext() )
		{
			Tuning tuning = it.next();
			if( tuning instanceof ReaderTable )
			{
				ReaderTable reader = (ReaderTable) tuning;
				readers.add( reader );
			}
		}
		return readers.iterator();
	}

	protected void addTuning( Tuning tuning )
	{
		super.addTuning( tuning );

		String name = tuning.getTuningName();
		// getChildTuning creates a RepositoryParameter only while repository is null, so the first
		// one is stored here, and the cast relies on that.
		if( name.equalsIgnoreCase( "repository" ) && repository == null )
			repository = (RepositoryParameter) tuning;
	}

	private void clear()
	{
		// Очистка значений параметров репозитория для работы с переменными и процедурами.
		if( repository != null )
			repository.clear();
	}

}
