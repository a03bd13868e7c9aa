/*
 * Checks how ComunicacaoToken reports token failures and how, with no PKCS#11 module, it falls
 * back to the Windows-MY key store of a provider named SunMSCAPI. The third test registers its own
 * SunMSCAPI provider backed by RepositorioWindows, so the fallback can run off Windows. It removes
 * that provider afterwards, so the second test still sees it missing.
 */
package br.gov.pe.tce.applet.token;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.Key;
import java.security.KeyPairGenerator;
import java.security.KeyStoreSpi;
import java.security.Provider;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;

/**
 * Em JVM própria: o SunPKCS11 guarda o login no token, e o PIN errado precisa vir antes de um certo.
 */
public class ErrosTokenTest {

	@Test
	public void pinErradoEhPinIncorreto() throws Exception {
		ComunicacaoToken token = new ComunicacaoToken();
		try {
			// A wrong PIN must surface as the fixed message, whatever exception the provider
			// raised.
			token.abrirConexaoToken(token.loadSmartCardDLL(), "0000");
			fail();
		} catch (Exception e) {
			assertEquals("Pin incorreto.", e.getMessage());
		}
	}

	@Test
	public void semModuloPkcs11CaiNoRepositorioDoWindows() {
		try {
			new ComunicacaoToken().abrirConexaoToken(null, "1234");
			fail();
		} catch (Exception e) {
			// With no SunMSCAPI provider registered, the failure text must name it; the message
			// doubles as the assertion text to show it on failure.
			assertTrue(e.getMessage(), e.getMessage().contains("SunMSCAPI"));
		}
	}

	@Test
	public void repositorioDoWindowsUsaOPrimeiroCertificadoComCadeia() throws Exception {
		Certificate certificado;
		try (InputStream pem = new FileInputStream("target/token/certificado.pem")) {
			certificado = CertificateFactory.getInstance("X.509").generateCertificate(pem);
		}
		Security.addProvider(new Provider("SunMSCAPI", "1", "repositório do Windows dos testes") {
			{
				put("KeyStore.Windows-MY", RepositorioWindows.class.getName());
			}
		});
		try {
			try {
				// The repository is still empty here, so there is no alias to pick and opening
				// fails with the initialization message.
				new ComunicacaoToken().abrirConexaoToken(null, "");
				fail();
			} catch (Exception e) {
				assertEquals("Erro para inicializar o smartcard.", e.getMessage());
			}

			// Entries go in as key, chain, certificate. The first entry is certificate-only, so
			// selection must skip it and take the key entry that has a chain.
			RepositorioWindows.entradas.put("AC RAIZ", new Object[] { null, null, certificado });
			RepositorioWindows.entradas.put("FULANO DE TAL:12345678901",
					new Object[] { KeyPairGenerator.getInstance("RSA").generateKeyPair().getPrivate(), new X509Certificate[] { (X509Certificate) certificado }, certificado });
			SmartCardKeyStore keyStore = new ComunicacaoToken().abrirConexaoToken(null, "");
			assertEquals("FULANO DE TAL:12345678901", keyStore.getSelectedAlias());
			assertEquals(certificado, keyStore.getCertificate());
		} finally {
			Security.removeProvider("SunMSCAPI");
		}
	}

	/** O repositório Windows-MY: as entradas (chave, cadeia, certificado) na ordem em que foram postas. */
	public static class RepositorioWindows extends KeyStoreSpi {
		/**
		 * Static because the JCA builds its own RepositorioWindows instance by class name.
		 * LinkedHashMap keeps aliases in insertion order, so "first" is well defined.
		 */
		static final Map<String, Object[]> entradas = new LinkedHashMap<>();

		/**
		 * The password is ignored, so any PIN opens an entry.
		 */
		public Key engineGetKey(String alias, char[] senha) {
			return (Key) entradas.get(alias)[0];
		}

		public Certificate[] engineGetCertificateChain(String alias) {
			return (Certificate[]) entradas.get(alias)[1];
		}

		public Certificate engineGetCertificate(String alias) {
			return (Certificate) entradas.get(alias)[2];
		}

		public Enumeration<String> engineAliases() {
			return Collections.enumeration(entradas.keySet());
		}

		public void engineLoad(InputStream dados, char[] senha) {
		}

		public Date engineGetCreationDate(String alias) {
			return null;
		}

		public void engineSetKeyEntry(String alias, Key chave, char[] senha, Certificate[] cadeia) {
		}

		public void engineSetKeyEntry(String alias, byte[] chave, Certificate[] cadeia) {
		}

		public void engineSetCertificateEntry(String alias, Certificate certificado) {
		}

		public void engineDeleteEntry(String alias) {
		}

		public boolean engineContainsAlias(String alias) {
			return entradas.containsKey(alias);
		}

		public int engineSize() {
			return entradas.size();
		}

		/**
		 * An entry counts as a key entry when its key slot is set, and as a certificate entry
		 * otherwise.
		 */
		public boolean engineIsKeyEntry(String alias) {
			return entradas.get(alias)[0] != null;
		}

		public boolean engineIsCertificateEntry(String alias) {
			return entradas.get(alias)[0] == null;
		}

		public String engineGetCertificateAlias(Certificate certificado) {
			return null;
		}

		public void engineStore(OutputStream saida, char[] senha) {
		}
	}
}
