package com.priretec.net.cscp.server.security;

import com.priretec.license.ILicense;

/**
 * getUserLimit is the cap compared with ">=" when a user is added.
 */
public interface IUserLicense extends ILicense {

    /**
     * Максимальное количество клиентов
     * @return количество
     */
    int getUserLimit();
}
