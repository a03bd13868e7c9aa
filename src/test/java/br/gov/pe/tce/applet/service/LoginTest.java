/*
 * Exercises the two login steps against the stub. Starting the stub also points keycloak.url at
 * it, so AuthUtil asks the stub for tokens.
 */
package br.gov.pe.tce.applet.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import br.gov.pe.tce.applet.Ambiente;
import br.gov.pe.tce.applet.entidades.AssinadorRequest;
import br.gov.pe.tce.applet.util.AssinadorException;
import br.gov.pe.tce.applet.util.AuthUtil;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * O login como LoginFrame o faz: o token do servidor de autenticação, depois a confirmação de que
 * a solicitação é do usuário.
 */
public class LoginTest {

	private static String url;

	@BeforeClass
	public static void iniciar() throws Exception {
		url = Ambiente.iniciarServico();
	}

	@Test
	public void usuarioEntraNaPropriaSolicitacao() throws Exception {
		assertNotNull(AuthUtil.getAccessToken("12345678901", "senha123"));
		assertTrue(new ServiceNovo().verificarSeUsuarioLogadoEoMesmoSolicitacao(new AssinadorRequest("a1b2c3d4e5", url, "12345678901", "senha123")));
	}

	@Test
	public void senhaRecusadaDevolveNull() throws Exception {
		// Any status other than 200 yields null, so a refused password is not an exception.
		assertNull(AuthUtil.getAccessToken("12345678901", "errada"));
	}

	@Test
	public void solicitacaoDeOutroUsuarioNaoEhDele() throws Exception {
		// These are valid credentials of another user: the request's owner differs, so the check
		// returns false rather than throwing.
		assertFalse(new ServiceNovo().verificarSeUsuarioLogadoEoMesmoSolicitacao(new AssinadorRequest("a1b2c3d4e5", url, "98765432100", "senha456")));
	}

	@Test
	public void servidorDeAutenticacaoInalcancavel() throws Exception {
		String anterior = System.getProperty("keycloak.url");
		// AuthUtil reads the property on every call, so pointing it at a closed port takes effect
		// at once. The resulting I/O failure becomes AssinadorException.
		System.setProperty("keycloak.url", Ambiente.urlSemServidor() + "/token");
		try {
			AuthUtil.getAccessToken("12345678901", "senha123");
			fail();
		} catch (AssinadorException e) {
			assertEquals("Serviço de autenticação não está disponível!", e.getMessage());
		} finally {
			// Restored so later tests keep reaching the stub.
			System.setProperty("keycloak.url", anterior);
		}
	}
}
