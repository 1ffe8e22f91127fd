package com.priretec.courier.manager;

import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.Org;
import com.priretec.courier.format.SendBatch;
import com.priretec.courier.manager.provider.SendBatchProvider;

import java.sql.SQLException;
import java.util.List;

/**
 * RU: Диспетчер отправляемых пачек. Необходим для обеспечения неповторяемости
 * 	   доставляемых пачек мультисерверных комплексов.
 * EN: The dispatcher of the transmitted batches. It is necessary to ensure the
 * 	   uniqueness of the delivered batches of multi-server complexes.
 * 
 */
public class SendBatchManager extends Manager {
	private SendBatchProvider sendBatchProvider;
	
	SendBatchManager(){
		init();
	}
	
	private void init(){
		sendBatchProvider = new SendBatchProvider();
	}
	
	/**
	 * RU: Возвращает отправляемую пачку по идентификатору.
	 * EN: Returns the shipping batch by id.
	 * @param id - id
	 * @return SendBatch
	 * @throws SQLException
	 */
	public SendBatch getSendBatch(int id) throws SQLException{
		return sendBatchProvider.getSendBatch(getDBMS(), id);
	}
	
	/**
	 * RU: Возвращает отправляемую пачку для указанной организации получателя.
	 * EN: Returns the outgoing batch for the specified recipient organization.
	 * @param orgFrom - местная организация отправитель
	 * @param orgTo - внешняя организация получатель
	 * @param packetFileName - имя файла пачки
	 * @return SendBatch
	 * @throws SQLException
	 */
	public SendBatch getSendBatchByFile(Org orgFrom, Org orgTo, String packetFileName) throws SQLException{
		// Per the doc, orgFrom is local and orgTo external, but both are typed Org. The pair plus
		// the file name form the lookup.
		return sendBatchProvider.getSendBatchByFile(getDBMS(), orgFrom, orgTo, packetFileName);
	}
	
	/**
	 * RU: Возвращает список отправляемых пачек в которых содержится документ.
	 * EN: Returns a list of outgoing batches containing the document.
	 * @param doc - документ
	 * @return List<SendBatch>
	 * @throws SQLException
	 */
	public List<SendBatch> getSendBatchListByDoc(Doc doc) throws SQLException {
		return sendBatchProvider.getSendBatchListByDoc(getDBMS(), doc);
	}
	
	/**
	 * There are two ways to delete: by the batch object, or by the sender, recipient and file name
	 * that the find methods below also take.
	 */
	public void deleteSendBatch(SendBatch batch) throws Exception{
		sendBatchProvider.deleteSendBatch(getDBMS(), batch);
	}
	
	public void deleteSendBatch(Org from, Org to, String fname) throws Exception{
		sendBatchProvider.deleteSendBatch(getDBMS(), from, to, fname);
	}
	
	/**
	 * RU: Добавляет документ в отправляемую пачку.
	 * EN: Adds the document to the outgoing batch.
	 * @param sendBatch - отправляемая пачка документов
	 * @param doc - документ
	 * @throws SQLException
	 */
	public void addDocument(SendBatch sendBatch, Doc doc) throws SQLException {
		sendBatchProvider.addDocument(getDBMS(), sendBatch, doc);
	}
	
	/**
	 * RU: Добавить в отправляемую пачку список документов.
	 * EN: Add a list of documents to the outgoing batch.
	 * @param sendBatch SendBatch
	 * @param docs List<Doc>
	 * @throws SQLException
	 */
	public void addDocumentList(SendBatch sendBatch, List<Doc> docs) throws SQLException {
		// The whole list goes to the provider in one call, instead of one addDocument call per
		// document.
		sendBatchProvider.addDocumentList(getDBMS(), sendBatch, docs);
	}
	
	/**
	 * batchSended and batchDelivered take a batch object; fileSended and fileDelivered below take
	 * the sender, recipient and file name instead.
	 */
	public void batchSended(SendBatch sendBatch) throws Exception{
		sendBatchProvider.batchSended(getDBMS(), sendBatch);
	}
	
	public void batchDelivered(SendBatch sendBatch) throws Exception{
		sendBatchProvider.batchDelivered(getDBMS(), sendBatch);
	}
	
	/**
	 * setDocsSealed likewise has a batch form and a from/to/file-name form. The flag is passed
	 * through as given, so false is applied too.
	 */
	public void setDocsSealed(SendBatch sendBatch, boolean sealed) throws Exception{
		sendBatchProvider.setDocsSealed(getDBMS(), sendBatch, sealed);
	}
	
	public void setDocsSealed(Org from, Org to, String fname, boolean sealed) throws Exception {
		sendBatchProvider.setDocsSealed(getDBMS(), from, to, fname, sealed);
	}
	
	/**
	 * Returns document ids as Integer values, not Doc objects.
	 */
	public List<Integer> getDocsID(SendBatch sendBatch) throws Exception{
		return sendBatchProvider.getDocsID(getDBMS(), sendBatch);
	}
	
	public SendBatch findSendBatch(Org from, Org to, String fname) throws SQLException{
		return sendBatchProvider.findSendBatch(getDBMS(), from, to, fname);
	}
	
	public SendBatch findNotSendedSendBatch(Org from, Org to, String fname) throws SQLException{
		return sendBatchProvider.findNotSendedSendBatch(getDBMS(), from, to, fname);
	}
	
	public SendBatch findNotDeliveredSendBatch(Org from, Org to, String fname) throws SQLException{
		return sendBatchProvider.findNotDeliveredSendBatch(getDBMS(), from, to, fname);
	}
	
	/**
	 * The createNew flag is passed to the provider unchanged. The three-argument findSendBatch
	 * above is a separate provider call, not this one with a default flag.
	 */
	public SendBatch findSendBatch(Org from, Org to, String fname, boolean createNew) throws SQLException{
		return sendBatchProvider.findSendBatch(getDBMS(), from, to, fname, createNew);
	}
	
	public void fileSended(Org from, Org to, String fname) throws Exception{
		sendBatchProvider.fileSended(getDBMS(), from, to, fname);
	}
	
	public void fileDelivered(Org from, Org to, String fname) throws Exception{
		sendBatchProvider.fileDelivered(getDBMS(), from, to, fname);
	}
}
