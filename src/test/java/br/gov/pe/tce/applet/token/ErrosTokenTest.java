package br.gov.pe.tce.applet.token;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

/**
 * Em JVM própria: o SunPKCS11 guarda o login no token, e o PIN errado precisa vir antes de um certo.
 */
public class ErrosTokenTest {

	@Test
	public void pinErradoEhPinIncorreto() throws Exception {
		ComunicacaoToken token = new ComunicacaoToken();
		try {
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
			assertTrue(e.getMessage(), e.getMessage().contains("SunMSCAPI"));
		}
	}
}
