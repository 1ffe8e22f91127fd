/*
 * Decides whether two attachments hold the same bytes. Each attachment's anchor must resolve to
 * exactly one AttachStore record, and the stored lengths must match. The data is then streamed
 * through a SHA-1 digest into a sink that discards it, and the two digests are compared. Missing
 * input, a failed lookup or any exception yields false rather than an error.
 */
package com.priretec.courier.doc.attach.store;

import com.priretec.courier.doc.attach.AttachData;
import com.priretec.util.DBMS;
import com.priretec.util.Msg;

import java.io.IOException;
import java.io.OutputStream;
import java.security.DigestOutputStream;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.List;

/**
 * Утилитный класс для сплошного сравнения данных вложений по хеш-сумме SHA-1
 * 
 */
public class AttachStoreDataComparator {
	/**
	 * Проверка равенства данных двух вложений по хеш-сумме SHA-1
	 * @param first
	 * @param second
	 * @return признак равенства данных
	 */
	public boolean equalsData(AttachData first, AttachData second) {
		// An attachment that is null or has no DBMS cannot be looked up, so it counts as unequal.
		if((first == null) || (first.getDBMS() == null) ||
				(second == null) || (second.getDBMS() == null)) {
			return false;
		}
		try {
			AttachStoreProvider provider = new AttachStoreProvider();
			String anchor = first.getAnchor();
			List<AttachStore> firstAttachStorelist = provider.findByAnchor(first.getDBMS(), anchor);
			// Zero records and several records for one anchor are both treated as not comparable;
			// only a unique match gets hashed.
			if (firstAttachStorelist.size() != 1) {
				return false;
			}
			anchor = second.getAnchor();
			List<AttachStore> secondAttachStorelist = provider.findByAnchor(second.getDBMS(), anchor);
			if (secondAttachStorelist.size() != 1) {
				return false;
			}

			AttachStore firstAttachStore = firstAttachStorelist.get(0);
			AttachStore secondAttachStore = secondAttachStorelist.get(0);
			if(firstAttachStore.getFileLength() != secondAttachStore.getFileLength()) {
				// если размеры файлов не равны, то, соответственно, и данные не равны
				// если размеры файлов одинаковы, это не означает, что и данные равны
				return false;
			}
			
			// Each digest is read through its own attachment's DBMS, so the two attachments may
			// sit in different databases.
			byte[] firstDigest = calcDigest(first.getDBMS(), provider, firstAttachStore);
			byte[] secondDigest = calcDigest(second.getDBMS(), provider, secondAttachStore);
			return Arrays.equals(firstDigest, secondDigest);
			
		} catch(Exception e) {
			// Errors from lookup, reading or digest creation are logged with their stack trace and
			// shown as an alert, and the pair is reported as unequal.
			Msg.logStackTrace(e);
            Msg.message(Msg.ALERT, e.getMessage());
			return false;
		}
	}
	
	/**
	 * The provider writes the stored data into a DigestOutputStream over a discarding sink, so the
	 * whole attachment is hashed without being held in memory. The digest covers every byte the
	 * provider writes.
	 */
	private byte[] calcDigest(DBMS dbms, AttachStoreProvider provider, AttachStore attachStore) throws Exception {
        MessageDigest algorithm = MessageDigest.getInstance("SHA-1");
		DigestOutputStream outputStream = new DigestOutputStream(new NullOutputStream(), algorithm);
		provider.readData(dbms, attachStore, outputStream);
        return algorithm.digest();
	}
	
	/**
	 * Output sink that drops every byte. It rejects writes only after close, and the array form
	 * also rejects a null array.
	 */
	class NullOutputStream extends OutputStream {
		private boolean closed = false;
		@Override
		public void write(int b) throws IOException {
			if (closed) {
				throw new IOException("Write to closed stream");
			}
		}

		@Override
		public void write(byte[] data, int off, int len) throws IOException 	{
			if (data == null) {
				throw new NullPointerException("data is null");
			}
			if (closed) {
				throw new IOException("Write to closed stream");
			}
		}
		@Override
		public void close() {
			closed = true;			
		}
	}	
}
