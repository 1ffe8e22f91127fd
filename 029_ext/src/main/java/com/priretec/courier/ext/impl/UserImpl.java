/*
 * Wraps a document user for the ext API. It passes the user's name through and turns the user's
 * signing keys, fetched from the session's sign manager, into Signature objects.
 */
package com.priretec.courier.ext.impl;

import com.priretec.courier.app.Session;
import com.priretec.courier.doc.sign.SignKey;
import com.priretec.courier.ext.oapi.InternalErrorException;
import com.priretec.courier.ext.oapi.Signature;
import com.priretec.courier.ext.oapi.User;
import com.priretec.util.EDBException;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class UserImpl implements User {

    private com.priretec.courier.doc.User user;

    public UserImpl(com.priretec.courier.doc.User user) {
        this.user = user;
    }

    public String getName() {
        return user.getName();
    }

    public Set<Signature> getSignatures() throws InternalErrorException {
        Set<Signature> signs = new HashSet<Signature>();
        List<SignKey> keys = null;
        try {
            // A database failure is rethrown as InternalErrorException, with the cause kept.
            keys = Session.getCoreManager().getSignManager().getSignKeysByUser(user);
        } catch (EDBException e) {
            throw new InternalErrorException("An internal error occured while retrieving a SignKeys.", e);
        }
        // Each key gets a new SignatureImpl; a user with no keys gets an empty set.
        for (Iterator<SignKey> it = keys.iterator(); it.hasNext();) {
            SignKey signKey = it.next();
            signs.add(new SignatureImpl(signKey));
        }
        return signs;
    }

    public com.priretec.courier.doc.User getWrappedUser() {
        return user;
    }
}
