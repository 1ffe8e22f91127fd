/*
 * Manages the signatures of one document: clearing them, signing with a given key, listing them,
 * and checking sign variants, which are named signature sets. A variant counts as fully signed
 * when each of its sign levels appears among the level names reached by mapping the document's
 * sign keys through the current organization's key-to-level table. Variants are fetched for the
 * document's type from the session's sign manager on every call, with no caching.
 */
package com.priretec.courier.ext.impl;

import com.priretec.courier.app.Session;
import com.priretec.courier.doc.DocType;
import com.priretec.courier.doc.LocalOrg;
import com.priretec.courier.doc.sign.DocSigner;
import com.priretec.courier.doc.sign.Sign;
import com.priretec.courier.doc.sign.SignKey;
import com.priretec.courier.doc.sign.SignKeyLevel;
import com.priretec.courier.doc.sign.SignLevel;
import com.priretec.courier.doc.sign.SignVariant;
import com.priretec.courier.ext.oapi.ContainerSignatures;
import com.priretec.courier.ext.oapi.InternalErrorException;
import com.priretec.courier.ext.oapi.Signature;
import com.priretec.courier.ext.oapi.UnknownSignatureVariantName;
import com.priretec.crypto.jca.ext.IPasswordRecovery;
import com.priretec.util.EDBException;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class ContainerSignaturesImpl implements ContainerSignatures {

    private DocumentImpl document;

    ContainerSignaturesImpl(DocumentImpl document){
        this.document = document;
    }

	public void clear() throws InternalErrorException {
		try {
			// Removes every sign from the wrapped document's content; an SQLException becomes
			// InternalErrorException.
			document.getWrappedDoc().getContent().getSigns().clear();
		} catch (SQLException e) {
			throw new InternalErrorException("An internal error occured while removing signs from document.", e);
		}
	}

	public void add(Signature signature) throws InternalErrorException {
		// The argument must be a SignatureImpl, otherwise the cast throws ClassCastException
		// before the try block.
		SignKey sk = ((SignatureImpl)signature).getWrappedSignature();
		try {
            // The signer gets its passwords from PasswordRecovery below instead of asking a user.
            // Any failure while signing is wrapped as "Can't sign this document".
            DocSigner ds = new DocSigner(sk, new PasswordRecovery());
			ds.addSignToDoc(document.getWrappedDoc());
		} catch (Exception e) {
			throw new InternalErrorException("Can't sign this document",e);
		}
	}

	public void remove(Signature signature) throws InternalErrorException {
		// TODO!!!! Implement this method
		// Problems: document contains sign objects, not signature.
		return;
	}

	public boolean contains(Signature signature) throws InternalErrorException {
		// TODO!!!!! Implement this method
		// get the same problems as in remove(..)
		return false;
	}

	public List<Signature> getSignatures() throws InternalErrorException {
		List<Signature> signatures = new ArrayList<Signature>();
		// Builds a new SignatureImpl for each sign, in the order of the content's sign list; an
		// unsigned document gives an empty list.
		for(Iterator i = document.getWrappedDoc().getContent().getSigns().iterator();i.hasNext();){
			Sign sign = (Sign) i.next();
			signatures.add(new SignatureImpl(sign.getSignKey()));
		};
		
		return signatures;
	}

	public boolean isSignedBy(String setName) throws UnknownSignatureVariantName, InternalErrorException {
		// Example: if the document's keys map to levels {A, B} and the variant needs {A, B}, the
		// result is true; if the keys map to {A} only, it is false.
		return isFullSignatureSet(setName, getSignLevels());
	}

	public Set<String> getSignatureSets() throws InternalErrorException {
		// Uses a set, so variants that share a name collapse into one entry.
		Set<String> ss = new HashSet<String>();
		List<SignVariant> vars;
		try {
			vars = Session.getCoreManager().getSignManager().getSignVariantsByDocType(getType());
		} catch (EDBException e) {
			throw new InternalErrorException("Couldn't get sign variants from document type.",e);
		}
		for (SignVariant sv:vars) {
			ss.add(sv.getName());
		}
		return ss;
	}

	public boolean isFullSignatureSet(String setName, Set<String> signatures) throws UnknownSignatureVariantName, InternalErrorException {
		// setName must name a variant of this document's type, otherwise
		// UnknownSignatureVariantName is thrown. A variant with no levels is full for any set,
		// including an empty one. Example: levels {A, B} with signatures {A, B, C} gives true, and
		// with {A} gives false.
		SignVariant sv = getSignVariantByName(setName);
		if (sv==null) throw new UnknownSignatureVariantName(setName);
		Collection<SignLevel> levels;
		try {
			levels = Session.getCoreManager().getSignManager().getSignLevelsBySignVariant(sv);
		} catch (EDBException e) {
			throw new InternalErrorException("Couldn't get sign levels by sign variants from SignLevel class.",e);
		}
		for(SignLevel level:levels) {
			String levelName = level.getName();
			if(!signatures.contains(levelName)) {
				return false;
			}
		}
		return true;
	}

//	--------------------------------
//	Friend methods
//	--------------------------------

    DocType getType() {
        // Read live from the wrapped document each time, so sign variants follow its current type.
        return document.getWrappedDoc().getType();
    }

    RepositoryDocImpl getRepository() {
        return document.getRepository();
    }

	private Set<String> getSignLevels() throws InternalErrorException {
		// Collecting the keys in a HashSet means matching below depends on SignKey's equals and
		// hashCode. One key can map to several levels, and each matching level name is added.
		Set<SignKey> keys = new HashSet<SignKey>();
		Set<String> levels = new HashSet<String>();
		
		for (Iterator i=document.getWrappedDoc().getContent().getSigns().iterator();i.hasNext();) {
			Sign s = (Sign) i.next();
			keys.add(s.getSignKey());
		}
		
		LocalOrg org = getRepository().getRepository().getCurrentOrg();
		
		Collection<SignKeyLevel> signLevels;
		try {
			signLevels = Session.getCoreManager().getSignManager().getSignKeyLevelListByOrg(org);
		} catch (SQLException e) {
			throw new InternalErrorException("Couldn't get a SignLevels by LocalOrg = "+org.getSystemName(), e);
		}
		// A null table from the sign manager yields an empty set, so no variant with levels can be
		// full.
		if(signLevels!=null) {
			for(Iterator<SignKeyLevel> i=signLevels.iterator();i.hasNext();) {
				SignKeyLevel skl = i.next();
				SignKey key = skl.getKey();
				SignLevel level = skl.getLevel();
				if(keys.contains(key)) 
					levels.add(level.getName());
			}
		}
		return levels;		
	}
	
	private SignVariant getSignVariantByName (String varName) throws InternalErrorException {
		List<SignVariant> vars;
		try {
			vars = Session.getCoreManager().getSignManager().getSignVariantsByDocType(getType());
		} catch (EDBException e) {
			throw new InternalErrorException("Couldn't get sign variants from document type.",e);
		}
		SignVariant sv;
		// Linear scan in which the first variant with a matching name wins; it returns null when
		// none matches.
		for (int i=0;i<vars.size();i++) {                                                                                                 
		   sv = vars.get(i);
		   if (varName.equals(sv.getName())) return sv;
		}
		return null;
	}

    /**
     * Answers the signer's password prompts without user input. getPassword returns cntPass when
     * the prompt title equals one specific string and keyPass otherwise. Both fields start as the
     * same IPasswordRecovery.DUMMY_PASSWORD constant, so either branch gives the same array.
     */
    class PasswordRecovery implements IPasswordRecovery {
        private char[] keyPass = IPasswordRecovery.DUMMY_PASSWORD;
        private char[] cntPass = IPasswordRecovery.DUMMY_PASSWORD;

        public char[] getInitialPassword() {
            return IPasswordRecovery.DUMMY_PASSWORD;
        }

        public char[] getPassword(String fromTitle) {
            char[] result = keyPass;
            if(fromTitle.equals(" к хранилищу")) {
                result = cntPass;
            }
            return result;
        }
    }
}
