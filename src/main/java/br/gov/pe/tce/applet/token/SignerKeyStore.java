package br.gov.pe.tce.applet.token;

import java.security.PrivateKey;
import java.security.Provider;
import java.security.cert.Certificate;

/**
 * Repositório de chaves de onde o assinador tira a chave privada e o certificado do titular.
 */
public interface SignerKeyStore {

	Certificate[] getCertChain();

	Certificate getCertificate();

	PrivateKey getPrivateKey();

	Provider getProvider();
}
