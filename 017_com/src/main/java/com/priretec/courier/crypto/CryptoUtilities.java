package com.priretec.courier.crypto;

import com.priretec.crypto.jca.provider.mscapi.MSCertKey;
import com.priretec.crypto.jca.provider.mscapi.MSCertificate;

import java.security.PublicKey;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;

/** Методы для доступа к SUN и MS сертификатам, независимо от их типа
 *
 */
public class CryptoUtilities {
  
  /** Получить сертификат J2SDK из ключа
   * @param signKey ключ
   * @see com.priretec.courier.crypto.AbstractKey
   * @return сертификат ключа или null, если его не удалось получить
   */
  public static X509Certificate getX509Certificate(AbstractKey signKey) throws Exception {
      // A key with no JCA certificate is retried through its MSCertKey public key, so the result
      // can still be null.
      X509Certificate x509c = null;
      try {
          x509c = getCertificate(signKey);
      } catch (ENotSunCertificate e) {
          x509c = getMSCertificate(signKey);
      }
      return x509c;
  }
  
  
  /** MSCertKey -> X509Certificate
   * @param aKey ключ
   * @see com.priretec.crypto.jca.provider.mscapi
   * @return null, если открытый ключ не является MSCertKey
   */
  public static X509Certificate getMSCertificate(AbstractKey aKey) throws Exception {
      X509Certificate result = null;
      PublicKey pk = aKey.getPublicKey();
      // Any other public key type gives null rather than an exception.
      if (pk instanceof MSCertKey) {
          MSCertKey msCertKey = (MSCertKey) pk;
          MSCertificate msc = msCertKey.getCertificate();
          result = msc.getJCACertificate();
      } 
      return result;
	}
  
  /** key -> X509Certificate
   * @param aKey ключ
   * @throws ENotSunCertificate если у ключа нет сертификата
   * @return сертификат ключа
   */
  public static X509Certificate getCertificate(AbstractKey aKey) throws Exception {
     Certificate certificate = aKey.getCertificate();
     // The exception tells the caller to try the MSCertKey path instead.
     if (certificate == null) throw new ENotSunCertificate();
     // Every non-null certificate is taken to be X.509. Any other type fails here with
     // ClassCastException.
     return (X509Certificate) certificate;
  }
}
