package br.gov.pe.tce.applet.token;

/**
 * Módulos PKCS#11 que SmartCardKeyStore.openDLL tenta, nesta ordem. config é o texto de
 * configuração do SunPKCS11. SOFTHSM é o token em software SoftHSM 2 (pacote softhsm2 do
 * Debian), que ocupa o lugar do token USB nas máquinas sem ele.
 */
public enum SmartCardType {

	ETOKEN("name=eToken\nlibrary=/usr/lib/libeTPkcs11.so"),
	SOFTHSM("name=SoftHSM\nlibrary=/usr/lib/softhsm/libsofthsm2.so");

	final String config;

	SmartCardType(String config) {
		this.config = config;
	}
}
