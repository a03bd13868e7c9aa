/*
 * Lists the stub's request files through ServiceNovo and checks both the parsed fields and the two
 * error paths. The stub is started once for the whole class.
 */
package br.gov.pe.tce.applet.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import br.gov.pe.tce.applet.Ambiente;
import br.gov.pe.tce.applet.entidades.AssinadorRequest;
import br.gov.pe.tce.applet.entidades.ModoAssinatura;
import br.gov.pe.tce.applet.entidades.SolicitacaoArquivo;
import br.gov.pe.tce.applet.util.AssinadorException;

import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

public class ListagemTest {

	private static String url;

	@BeforeClass
	public static void iniciar() throws Exception {
		url = Ambiente.iniciarServico();
	}

	@Test
	public void listaOsArquivosDaSolicitacao() throws Exception {
		List<SolicitacaoArquivo> arquivos = new ServiceNovo().getArquivosSolicitacaoAssinatura(new AssinadorRequest("a1b2c3d4e5", url, "12345678901", "senha123"));

		// The stub data gives this request two files in this order: the PDF_STAMP first and the
		// P7S second, with no signatures yet.
		assertEquals(2, arquivos.size());
		assertEquals("Prestação de Contas", arquivos.get(0).getTipoSolicitacao());
		assertEquals("relatorio-auditoria.pdf", arquivos.get(0).getNomeArquivo());
		assertEquals(ModoAssinatura.PDF_STAMP, arquivos.get(0).getModoAssinatura());
		assertEquals(ModoAssinatura.P7S, arquivos.get(1).getModoAssinatura());
		assertEquals("ARQ-2026-0012", arquivos.get(1).getCodigoArquivo());
		assertTrue(arquivos.get(1).getAssinaturas().isEmpty());
	}

	@Test
	public void erroDoServicoViraAMensagem() throws Exception {
		try {
			// For an unknown request hash, the service's own error text must come through as the
			// exception message.
			new ServiceNovo().getArquivosSolicitacaoAssinatura(new AssinadorRequest("desconhecido", url, "12345678901", "senha123"));
			fail();
		} catch (AssinadorException e) {
			assertEquals("Solicitação de assinatura não encontrada: desconhecido", e.getMessage());
		}
		try {
			// urlSemServidor closes its socket before returning, so the connection fails and a
			// fixed unavailable message replaces the I/O error.
			new ServiceNovo().getArquivosSolicitacaoAssinatura(new AssinadorRequest("a1b2c3d4e5", Ambiente.urlSemServidor(), "12345678901", "senha123"));
			fail();
		} catch (AssinadorException e) {
			assertEquals("Serviço do assinador não está disponível!", e.getMessage());
		}
	}
}
