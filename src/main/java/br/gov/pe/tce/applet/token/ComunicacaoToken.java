/*
 * Opens the smart card and accepts it only if its first certificate is inside its validity period
 * and carries a CPF. loadSmartCardDLL picks a PKCS#11 provider. abrirConexaoToken then opens the
 * shared SmartCardKeyStore with that provider and the PIN, and runs those checks, throwing when
 * they fail.
 */
package br.gov.pe.tce.applet.token;

import br.gov.pe.tce.applet.entidades.DadosCertificado;
import br.gov.pe.tce.applet.util.Util;

import java.io.IOException;
import java.security.Provider;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.X509Certificate;

public class ComunicacaoToken {

    public Provider loadSmartCardDLL() throws IOException {
	SmartCardKeyStore scks = SmartCardKeyStore.getInstance();
	return scks.openDLL();
    }

    public SmartCardKeyStore abrirConexaoToken(Provider pkcsProvider, String numPin) throws Exception {
	SmartCardKeyStore keyStore = null;
	try {
	    keyStore = loadSmartCard(pkcsProvider, numPin);

	    // Passing a non-empty string makes dadosValidos always run the CPF check.
	    boolean dadosValidos = dadosValidos(keyStore, "Valido");

	    if (!dadosValidos) {
		keyStore = null;
		throw new Exception("Dados inválidos!");
	    }

	    return keyStore;

	} catch (Exception e) {
	    throw e;
	}
    }

    private SmartCardKeyStore loadSmartCard(Provider pkcsProvider, String password) throws Exception {
	SmartCardKeyStore scks = SmartCardKeyStore.getInstance();
	try {
	    scks.open(pkcsProvider, password.toCharArray());
	    return scks;
	} catch (Exception e) {
	    throw e;
	}
    }

    /**
     * Reads the first certificate of the selected alias's chain and fails if that certificate is
     * expired or not yet valid. It also fails if its alternative names yield no CPF, or an empty
     * one.
     */
    private boolean dadosValidos(SmartCardKeyStore keyStore, String idUsuario) {
	X509Certificate cert = (X509Certificate) keyStore.getCertChain()[0];

	if (cert != null) {
	    if (!certificadoValido(cert)) {
		return false;
	    }
	}

	if (!Util.isNullOrEmpty(idUsuario)) {
	    DadosCertificado dadosCertificado = CardSignerInformation.getInstance(cert).getDadosCertificado();

	    if (dadosCertificado == null || dadosCertificado.getCpf() == null || dadosCertificado.getCpf().isEmpty()) {
		return false;
	    }
	}

	return true;
    }

    private boolean certificadoValido(X509Certificate cert) {
	try {
	    cert.checkValidity();
	} catch (CertificateExpiredException e) {
	    setMsgErro("Certificado expirado!");
	    return false;
	} catch (CertificateNotYetValidException e) {
	    setMsgErro("Certificado inválido!");
	    return false;
	}

	return true;
    }

    public void setMsgErro(String msgErro) {

    }
}
