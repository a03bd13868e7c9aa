/*
 * Parses the holder data from the token's PEM certificate and checks each identity field
 * CardSignerInformation extracts.
 */
package br.gov.pe.tce.applet.token;

import static org.junit.Assert.assertEquals;

import br.gov.pe.tce.applet.entidades.DadosCertificado;

import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;

import org.junit.Test;

public class CardSignerInformationTest {

	@Test
	public void leOsDadosDoTitularDoCertificadoIcpBrasil() throws Exception {
		// o certificado que stubs/token.sh gravou no token, ao lado de softhsm2.conf
		X509Certificate certificado;
		// resolveSibling finds certificado.pem in the same folder as the file SOFTHSM2_CONF names,
		// so that variable must be set.
		try (InputStream pem = Files.newInputStream(Paths.get(System.getenv("SOFTHSM2_CONF")).resolveSibling("certificado.pem"))) {
			certificado = (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(pem);
		}

		DadosCertificado dados = CardSignerInformation.getInstance(certificado).getDadosCertificado();

		assertEquals("12345678901", dados.getCpf());
		// The expected value is midnight of that day in the JVM's default zone, so the birth date
		// must match to the millisecond.
		assertEquals(new SimpleDateFormat("ddMMyyyy").parse("01021980"), dados.getDataNascimento());
		assertEquals("10987654321", dados.getNis());
		assertEquals("000000001234567", dados.getRg());
		assertEquals("SSPPE", dados.getUfExp());
		assertEquals("fulano@example.com", dados.getRfc822Name());
	}
}
