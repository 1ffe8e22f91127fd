/*
 * Serves IRepository for attachments backed by AttachStore records. It finds the single record
 * matching an attachment's anchor and forwards reads, writes, length queries and data removal to
 * AttachStoreProvider. It returns false or zero when the attachment does not exist or its anchor
 * does not match exactly one record. createData builds anchors for the configured repository type
 * and retries until a record is created.
 */
package com.priretec.courier.doc.attach.store;

import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.attach.AttachData;
import com.priretec.courier.doc.attach.IRepository;
import com.priretec.util.DBMS;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.SQLException;
import java.util.List;

public class ProxyRepository implements IRepository {

	private static final RepositoryTools REPOSITORY_TOOLS = new RepositoryTools();
	private static final AttachStoreProvider STORE_PROVIDER = new AttachStoreProvider();

	public RepositoryTypes getRepositoryType() {
		return ConfigRepository.getInstance().getRepositoryType();
	}
	
	@Override
	public boolean createData(Doc doc, AttachData attach)  throws SQLException, IOException {
		boolean result = false;
		String fileName = REPOSITORY_TOOLS.getParameterFileName(attach);
		AnchorGenerator generator = new AnchorGenerator();
		AttachStore attachStore = new AttachStore();
		attachStore.setDocId(doc.getDBID());
		attachStore.setFileName(fileName);
		// Up to 1000 attempts, each with a new anchor from AnchorGenerator. The first success
		// stores the anchor on the attachment and ends the loop; if all attempts fail the method
		// returns false.
		for (int i = 0; i < 1000; i++) {
			String anchor = generator.createData(getRepositoryType(), doc, fileName);
			attachStore.setAnchor(anchor);
			result = STORE_PROVIDER.createData(attach.getDBMS(), attachStore);
			if (result) {
				attach.setAnchor(anchor);
				break;
			}
			try {
				Thread.sleep(1L); // подождать 1 миллисекунду перед следующей попыткой
			} catch (InterruptedException e) {
				// The interrupt flag is restored so callers still see the interruption; the loop
				// then gives up and returns the current result, false.
				Thread.currentThread().interrupt();
				break;
			}
		}
		return result;
	}

    private AttachStore findStore(AttachData attach)  throws SQLException {
    	AttachStore result = null;
		String anchor = attach.getAnchor();
		if (anchor != null) {
			DBMS dbms = attach.getDBMS();
			List<AttachStore> list = STORE_PROVIDER.findByAnchor(dbms, anchor);
			// Zero records and several records both count as not found, so callers fall back to
			// their false or zero result.
			if (list.size() == 1) {
				result = list.get(0);
			}
		}
		return result;
    }
    
	@Override
	public boolean haveData(AttachData attach) throws SQLException, IOException {
		boolean result = false;
		if (attach.isExists()) {
			AttachStore attachStore = findStore(attach);
			if (attachStore != null) {
	    		result = STORE_PROVIDER.haveData(attach.getDBMS(), attachStore);
	    	}
		}
		return result;
	}
	
	@Override
	public boolean haveDataByExternalData(AttachData attach) throws SQLException, IOException {
		boolean result = false;
		if (attach.getUriExternalData() != null) {
			// The external data URI's string is used as the anchor, so external data is checked
			// through the same record lookup as an internal anchor.
			String anchor = attach.getUriExternalData().toString();
			AttachStore attachStore = null;
			List<AttachStore> list = STORE_PROVIDER.findByAnchor(attach.getDBMS(), anchor);
			if (list.size() == 1) {
				attachStore = list.get(0);
			}
			if (attachStore != null) {
	    		result = STORE_PROVIDER.haveData(attach.getDBMS(), attachStore);
	    	}
		}
		return result;
	}

	@Override
	public long readData(AttachData attach, OutputStream outputStream) throws SQLException, IOException {
		long result = 0L;
		if (attach.isExists()) {
			AttachStore attachStore = findStore(attach);
			if (attachStore != null) {
				result = STORE_PROVIDER.readData(attach.getDBMS(), attachStore, outputStream);
			}
		}
		return result;
	}

	@Override
	public long writeData(AttachData attach, InputStream inputStream, long length) throws SQLException, IOException {
		long result = 0L;
		String anchor = attach.getAnchor();
		// Unlike the other operations this checks for a non-empty anchor rather than isExists, so
		// data can be written right after createData has set the anchor.
		if ((anchor != null) && !anchor.isEmpty()) {
			AttachStore attachStore = findStore(attach);
			if (attachStore != null) {
				// The length is narrowed to int because the provider's writeData takes an int.
				result = STORE_PROVIDER.writeData(attach.getDBMS(), attachStore, inputStream, (int)length);
			}
		}
		return result;
	}

	@Override
	public long getDataLength(AttachData attach) throws SQLException, IOException {
		long result = 0L;
		if (attach.isExists()) {
			AttachStore attachStore = findStore(attach);
			if (attachStore != null) {
				result = STORE_PROVIDER.getDataLength(attach.getDBMS(), attachStore);
			}
		}
		return result;
	}

	@Override
	public void removeDataFile(AttachData attach) throws SQLException, IOException {
		if (attach.isExists()) {
			AttachStore attachStore = findStore(attach);
			if (attachStore != null) {
				// Goes through the provider's deleteData, which runs the "removeData" statement
				// and removes the repository data in one transaction.
				STORE_PROVIDER.deleteData(attach.getDBMS(), attachStore);
			}
		}
	}

}
