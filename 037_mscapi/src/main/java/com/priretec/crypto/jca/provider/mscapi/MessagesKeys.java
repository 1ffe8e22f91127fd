/*
 * Holds the string keys for looking up localized error texts. Each constant's value is its own
 * name, so a key reads the same in code and in a resource bundle such as Messages_ru. The keys are
 * used as the first element of each bundle pair and are passed to Messages.getMessage when an
 * exception text is built.
 */
package com.priretec.crypto.jca.provider.mscapi;

/**
 * Constants declared in an interface are implicitly public, static and final. Adding a key here
 * means adding a matching pair to each locale bundle, or a lookup in that locale fails.
 */
public interface MessagesKeys {

	// keys

	public static final String ShouldBeMSCertPublicKey = "ShouldBeMSCertPublicKey";

	public static final String ShouldBeMSCertPrivateKey = "ShouldBeMSCertPrivateKey";

	public static final String SignaturesNotReturned = "SignaturesNotReturned";

	public static final String PartialSignaturesNotReturned = "PartialSignaturesNotReturned";

	public static final String InsufficientSpaceToStoreSignature = "InsufficientSpaceToStoreSignature";

	public static final String SignEmpty = "SignEmpty";

	public static final String ReadECPFailed = "ReadECPFailed";

	/**
	 * The Russian text for this key embeds a quoted {0} placeholder where the certificate is
	 * named, so its caller supplies one argument.
	 */
	public static final String FindCertificateInStoreFailed = "FindCertificateInStoreFailed";

	public static final String CryptDestroyKeyFailed = "CryptDestroyKeyFailed";

	public static final String ImportPublicKeyInfoFailed = "ImportPublicKeyInfoFailed";

	public static final String TestCertificateFailed = "TestCertificateFailed";

	public static final String AllocateSignMemoryFailed = "AllocateSignMemoryFailed";

	public static final String CryptSignMessageFailed = "CryptSignMessageFailed";

	public static final String VerifyDetachedMessageSignatureFailed = "VerifyDetachedMessageSignatureFailed";

	public static final String GetCertHash = "GetCertHash";

	public static final String CertGetNameString = "CertGetNameString";

	public static final String CryptGetUserKey = "CryptGetUserKey";

	public static final String KeyCalculateMemoryFailed = "KeyCalculateMemoryFailed";

	public static final String KeyAllocateMemoryFailed = "KeyAllocateMemoryFailed";

	public static final String CryptExportKey = "CryptExportKey";

	public static final String SignCalculateMemoryFailed = "SignCalculateMemoryFailed";

	public static final String SignAllocateMemoryFailed = "SignAllocateMemoryFailed";

	public static final String CryptSignHashFailed = "CryptSignHashFailed";

	public static final String WriteECPDataFailed = "WriteECPDataFailed";

}
