package com.priretec.courier.admin.crypto;

import com.priretec.courier.admin.KeysChecker;
import com.priretec.courier.doc.crypto.CryptoKey;

import java.awt.Component;

public class CryptoKeyChecker extends KeysChecker {

    private CryptoKey cryptoKey;

    public CryptoKeyChecker(Component dlg, CryptoKey key) {

        super(dlg);
        cryptoKey = key;
    }

    /**
     * Метод проверяет, имеет ли ключ право на удаление
     *
     * @return boolean, где true - удаление разрешено, false - запрещено
     *
     * @throws Exception в случае непредвиденных ошибок
     *
     */
    public boolean isKeyAbleToDelete() throws Exception {

        // Deletion is allowed only when both checks pass. The user-ownership check runs only after
        // the organization check has succeeded.
        boolean result = checkKeyForOrgsOwned( cryptoKey.getOrgsOwned() );
        if(result)
            result = checkKeyForUsersOwned( cryptoKey.getUsersOwned() );

        return result;
    }
}
