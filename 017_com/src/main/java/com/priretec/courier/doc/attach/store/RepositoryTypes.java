package com.priretec.courier.doc.attach.store;

/**
 * Способ хранения вложений
 *
 */
public enum RepositoryTypes {
	/**
	 * The AttachType setting is matched to these names exactly by valueOf, so renaming a constant
	 * breaks existing configurations.
	 */
	FileRepository, BlobRepository;
	
}
