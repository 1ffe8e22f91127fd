/*
 * Plain holder for one queued certificate and how it is registered.
 */
package com.priretec.courier.ext.admin.ccwe.impl;

class CertificateInfo
{
    byte[] certificate;

    String signSet;

    String signType;

    boolean addToUser;

}
