package com.priretec.courier.manager;

import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.Org;
import com.priretec.courier.format.ReceiveBatch;
import com.priretec.courier.manager.provider.ReceiveBatchProvider;

import java.sql.SQLException;

/**
 * RU: Диспетчер получаемых пачек. Необходим для обеспечения неповторяемости 
 * 	   обрабатываемых получаемых пачек мультисерверных комплексов.
 * EN: The dispatcher of the batches received. It is necessary to ensure 
 *     the uniqueness of the processed batches of multi-server complexes.
 * 
 */
public class ReceiveBatchManager extends Manager {
	private ReceiveBatchProvider receiveBatchProvider;
	
	/**
	 * Package-private; one ReceiveBatchProvider is created per manager, on construction.
	 */
	ReceiveBatchManager(){
		init();
	}
	
	private void init(){
		receiveBatchProvider = new ReceiveBatchProvider();
	}
	
	/**
	 * RU: Возвращает принимаемую пачку по идентификатору.
	 * EN: Returns the received batches by id.
	 * @param id - id
	 * @return ReceiveBatch
	 * @throws SQLException
	 */
	public ReceiveBatch getReceiveBatch(int id) throws SQLException{
		return receiveBatchProvider.getReceiveBatch(getDBMS(), id);
	}
	
	/**
	 * RU: Возвращает принимаемую пачку ожидаемую от указанной организации отправителя.
	 * EN: Returns the batches received from the specified sender organization.
	 * @param from - организация отправитель (любой тип)
	 * @param to - организация получатель (любой тип)
	 * @param fileName - имя файла
	 * @return ReceiveBatch
	 * @throws SQLException
	 */
	public ReceiveBatch getReceiveBatchByFile(Org from, Org to, String fileName) throws SQLException{
		// from and to may be any Org subtype, local or external. The sender, the recipient and the
		// file name together form the lookup.
		return receiveBatchProvider.getReceiveBatchByFile(getDBMS(), from, to, fileName);
	}
	
	/**
	 * RU: Возвращает принимаемую пачку содержащую документ.
	 * EN: Returns the batches received containing the document.
	 * @param doc - документ
	 * @return ReceiveBatch
	 * @throws SQLException
	 */
	public ReceiveBatch getReceiveBatchByDoc(Doc doc) throws SQLException {
		return receiveBatchProvider.getReceiveBatchByDoc(getDBMS(), doc);
	}
	
	/**
	 * RU: Добавляет документ к получаемой пачке.
	 * EN: Adds a document to the received batches.
	 * @param receiveBatch - принимаемая пачка документов
	 * @param doc - документ
	 * @throws SQLException
	 */
	public void addDocument(ReceiveBatch receiveBatch, Doc doc) throws SQLException {
		// Each call goes to the provider separately with the current getDBMS(), so adding many
		// documents means one call per document.
		receiveBatchProvider.addDocument(getDBMS(), receiveBatch, doc);
	}

}
