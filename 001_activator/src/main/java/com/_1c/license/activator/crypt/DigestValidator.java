package com._1c.license.activator.crypt;

import com._1c.license.activator.data.LicenseRequest;

import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;

/**
 * Проверка подписи лицензионного центра над запросом.
 */
public class DigestValidator {

    static final String ALGORITHM = "SHA256withRSA";
    static final String KEY_ALGORITHM = "RSA";

    private final String key;

    /**
     * @param key открытый ключ лицензионного центра, X.509 в Base64
     */
    public DigestValidator(String key) {
        this.key = key;
    }

    /**
     * Проверить подпись запроса.
     * @param request запрос
     * @param sign подпись
     * @return true, если подпись сделана ключом центра над этим запросом;
     *         пустой или нечитаемый ключ подпись не принимает
     * @exception CryptException если алгоритма подписи нет
     * @exception StreamException если запрос не преобразуется в текст
     */
    public boolean validate(LicenseRequest request, byte[] sign) throws CryptException, StreamException {
        if (key == null || key.isEmpty() || sign == null) {
            return false;
        }
        try {
            Signature signature = Signature.getInstance(ALGORITHM);
            PublicKey publicKey = KeyFactory.getInstance(KEY_ALGORITHM)
                    .generatePublic(new X509EncodedKeySpec(Base64.getMimeDecoder().decode(key)));
            signature.initVerify(publicKey);
            signature.update(new Converter().getSignedBytes(request));
            return signature.verify(sign);
        } catch (NoSuchAlgorithmException e) {
            throw new CryptException(IMessagesList.Messages.encryption_exception(ALGORITHM), e);
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            return false;
        }
    }
}
