package com._1c.license.activator.crypt;

import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.Signature;

/**
 * Проверка того, что эта JVM умеет то, чем пользуются {@link Converter} и {@link DigestValidator}.
 */
public class EncryptChecker {

    /**
     * @exception CryptException если нужного алгоритма нет
     */
    public void checkEncryption() throws CryptException {
        String algorithm = DigestValidator.ALGORITHM;
        try {
            Signature.getInstance(algorithm);
            algorithm = DigestValidator.KEY_ALGORITHM;
            KeyFactory.getInstance(algorithm);
        } catch (GeneralSecurityException e) {
            throw new CryptException(IMessagesList.Messages.encryption_exception(algorithm), e);
        }
    }
}
