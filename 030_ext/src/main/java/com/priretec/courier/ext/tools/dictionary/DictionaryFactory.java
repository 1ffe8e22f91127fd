package com.priretec.courier.ext.tools.dictionary;

import com.priretec.courier.doc.DocContent;
import com.priretec.courier.ext.impl.RepositoryDocImpl;
import com.priretec.courier.ext.oapi.Document;
import com.priretec.courier.ext.oapi.RepositoryDoc;

import java.io.StringReader;

import javax.xml.XMLConstants;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMResult;
import javax.xml.transform.stream.StreamSource;

import org.w3c.dom.Node;

/**
 * Объект для заполнения полей в документе и в Словаре по заданным правилам.
 * Правила заполнения определяются в строке xml-формата.
 * Пример использования:
 * <pre>
 * DictionaryFactory df = new DictionaryFactory( dc );
 * df.setMultiline( false ); 
 * df.executeWriter( "&lt;dict dictionary='OB'&gt;&lt;field doc='Имя документа' dict='FULLNAME'/&gt;&lt;/dict&gt;" );
 * </pre>
 * Выборка выполняется объектом {@link com.priretec.courier.ext.tools.dictionary.Reader}, 
 * запись - объектом {@link com.priretec.courier.ext.tools.dictionary.Writer}.
 */
public class DictionaryFactory
{
	/**
	 * -1 means no single row. Any value outside 0..count-1 is treated the same way.
	 */
	private int rowIndex = -1;
	private boolean multiline = true;
	DocContent dc;

	/**
	 * Создание объекта с содержимым документа.
	 * @param dc - содержимое документа.
	 */
	public DictionaryFactory( DocContent dc )
	{
		this.dc = dc;
	}

	/**
	 * Создание объекта с содержимым документа в репозитории.
	 * @param repository - объект для работы с хранилищем документов.
	 * @param document - документ из хранилища, содержимое которого будет доступно из Factory.
	 */
	public DictionaryFactory( RepositoryDoc repository, Document document )
	{
		// Преобразование к реализации репозитория для получения содержимого документа.
		RepositoryDocImpl rdi = (RepositoryDocImpl) (Object) repository;
		dc = rdi.getWrapped( document.getContent() );
	}

	/**
	 * Получить индекс строки, которая участвует в записи.<br>
	 * Если индекс не задан <tt>(-1)</tt>, то в записи участвуют все строки.
	 * @return Индекс строки.
	 */
	public int getRowIndex()
	{
		return rowIndex;
	}

	/**
	 * Установить индекс строки, которая будет участвовать в записи.
	 * @param rowIndex Индекс строки.
	 */
	public void setRowIndex( int rowIndex )
	{
		this.rowIndex = rowIndex;
	}

	/**
	 * Получить значение множественности записи (выборки).
	 * @return Множественная запись (выборка).
	 */
	public boolean isMultiline()
	{
		return multiline;
	}

	/**
	 * Установить значение множественности записи (выборки).
	 * @param multiline - множественная запись (выборка).
	 */
	public void setMultiline( boolean multiline )
	{
		this.multiline = multiline;
	}

	/**
	 * Создать представление-алгоритм для <b>выборки</b> данных.
	 * Метод нужен для повторного использования (в цикле) одинаковых правил Заполнения Полей.
	 * @param xmlText - правила записи в формате xml, пример: <tt>&lt;dict dictionary='OB'&gt;&lt;doc field='Имя документа'/&gt;&lt;dict field='FULLNAME'/&gt;&lt;/dict&gt;</tt>
	 * @return - представление-алгоритм для заполнения данных, которое можно использовать повторно {@link #executeReader(Reader)}.
	 */
	public Reader makeReader( String xmlText ) throws Exception
	{
		Reader reader = new Reader();

		init( reader, xmlText );

		return reader;
	}

	/**
	 * Создать представление-алгоритм для <b>записи</b> данных.
	 * Метод нужен для повторного использования (в цикле) одинаковых правил Заполнения Полей.
	 * @param xmlText - правила записи в формате xml, пример: <tt>&lt;dict dictionary='OB'&gt;&lt;doc field='Имя документа'/&gt;&lt;dict field='FULLNAME'/&gt;&lt;/dict&gt;</tt>
	 * @return - представление-алгоритм для заполнения данных, которое можно использовать повторно {@link #executeWriter(Writer)}.
	 */
	public Writer makeWriter( String xmlText ) throws Exception
	{
		Writer writer = new Writer();

		init( writer, xmlText );

		return writer;
	}

	/**
	 * Заполнение документа полей при помощи словаря. Короткая запись Заполнения Полей на лету.
	 * 
	 * Если требуется заполнение полей в документе по разному в цикле, то следует воспользоваться 
	 * полной формой {@link #makeReader} и {@link #executeReader}.
	 * @param xmlText - правила записи в формате xml.
	 * @throws Exception - при ошибке настройки и выполнении заполнения полей.
	 */
	public void executeReader( CharSequence xmlText ) throws Exception
	{
		Reader reader = makeReader( xmlText.toString() );
		executeReader( reader );
	}

	/**
	 * Перенос полей и строк документа в таблицы словаря. Короткая запись Заполнения Полей на лету.
	 * 
	 * Если требуется использование полей и таблиц документа по-разному в цикле, то следует воспользоваться 
	 * полной формой {@link #makeWriter} и {@link #executeWriter}.
	 * @param xmlText - правила записи в формате xml.
	 * @throws Exception - при ошибке настройки и выполнении заполнения полей.
	 */
	public void executeWriter( CharSequence xmlText ) throws Exception
	{
		Writer writer = makeWriter( xmlText.toString() );

		executeWriter( writer );
	}

	/**
	 * Выполнить выборку и заполнение данных в документе согласно алгоритму.
	 * Возможно множественное заполнение с учетом свойств {@link #isMultiline()}, {@link #setRowIndex}.
	 * @param reader - установленный алгоритм для заполнения данных в документе.
	 */
	public void executeReader( Reader reader ) throws Exception
	{
		// The document content must be set before getMaxRowCount, because the row count comes from
		// it.
		reader.setDocContent( dc );

		int count = reader.getContent().getMaxRowCount();
		// There are three modes. A valid row index reads that row only. With multiline off and
		// more than one row, each row is read in turn: with count 3 that means rows 0, 1 and 2 and
		// three read() calls. Otherwise there is a single multi-line pass.
		if( rowIndex >= 0 && rowIndex < count )
		{
			// Если установлен конкретный индекс для переноса записей,
			// то множественный режим работы не используется. 
			reader.setMultiLines( false );
			reader.setRowInContent( rowIndex );
			reader.read();
		}
		else if( ! isMultiline() && count > 1 )
		{
			reader.setMultiLines( false );
			for( int index = 0; index < count; index++ )
			{
				reader.setRowInContent( index );
				reader.read();
			}
		}
		else
		{
			reader.setMultiLines( true );
			reader.read();
		}
	}

	/**
	 * Выполнить перенос и запись данных из документа в словарь согласно алгоритму.
	 * Возможно множественное заполнение с учетом свойств {@link #isMultiline()}, {@link #setRowIndex}.
	 * @param writer - установленный алгоритм для записи данных в словарь.
	 */
	public void executeWriter( Writer writer ) throws Exception
	{
		// Same mode selection as executeReader, with write() in place of read().
		writer.setDocContent( dc );

		int count = writer.getContent().getMaxRowCount();
		if( rowIndex >= 0 && rowIndex < count )
		{
			// Если установлен конкретный индекс для переноса записей,
			// то множественный режим работы не используется. 
			writer.setMultiLines( false );
			writer.setRowInContent( rowIndex );
			writer.write();
		}
		else if( ! isMultiline() && count > 1 )
		{
			writer.setMultiLines( false );
			for( int index = 0; index < count; index++ )
			{
				writer.setRowInContent( index );
				writer.write();
			}
		}
		else
		{
			writer.setMultiLines( true );
			writer.write();
		}
	}

	/**
	 * An identity transform turns the xml text into a DOM tree.
	 */
	private void init( AbstactTuning tuning, String xmlText ) throws Exception
	{
		// Получение DOM структуры для настройки Заполнения Полей
		StreamSource ss = new StreamSource( new StringReader( xmlText ) );
		DOMResult ds = new DOMResult();
		TransformerFactory tf = TransformerFactory.newInstance();
		// Запрет загрузки внешних DTD и сущностей
		tf.setAttribute( XMLConstants.ACCESS_EXTERNAL_DTD, "" );
		tf.setAttribute( XMLConstants.ACCESS_EXTERNAL_STYLESHEET, "" );
		Transformer t = tf.newTransformer();
		t.transform( ss, ds );

		Node xmlRoot = ds.getNode();
		// Определяем, задано ли для xml-описания начало <dict>...</dict>.
		// Если нет, то нужно его взять из DOM структуры.
		Node xmlElement = ((org.w3c.dom.Document) xmlRoot).getDocumentElement();

		// If the root element is <dict>, the whole Document node is passed, so <dict> is seen as a
		// child and becomes a child tuning. For "<dict dictionary='OB'>...</dict>" the Reader gets
		// the Document and creates a ReaderTable for "dict". For any other root, the root element
		// itself is passed and its children become the tunings.
		boolean rootIsDictionary = xmlElement.getNodeName().equalsIgnoreCase( "dict" );
		// Инициализация для настройки Заполнения Полей
		tuning.init( rootIsDictionary ? xmlRoot : xmlElement );
	}

}
