/*
 * Starts a separate stub instance on a temporary data file whose request-owner CPF is written with
 * dots and a dash. obterCpfSolicitante must refuse it with the fixed message.
 */
package br.gov.pe.tce.applet.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import br.gov.pe.tce.applet.Ambiente;
import br.gov.pe.tce.applet.entidades.AssinadorRequest;
import br.gov.pe.tce.applet.util.AssinadorException;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.Test;

public class CpfSolicitanteTest {

	@Test
	public void cpfDoSolicitanteSemOnzeCaracteresEhRecusado() throws Exception {
		Path dados = Files.createTempFile("dados", ".json");
		// "123.456.789-01" has fourteen characters, not eleven, which is what the test name ties
		// the refusal to.
		Files.writeString(dados, "{\"usuarios\": {\"12345678901\": \"senha123\"}, \"solicitacoes\": [{\"hashSolicitacao\": \"c0ffee\","
				+ " \"usuarioSolicitacao\": \"123.456.789-01\", \"arquivos\": [{\"id\": 31, \"codigoArquivo\": \"ARQ-31\"}]}]}");
		AssinadorRequest request = new AssinadorRequest("c0ffee", Ambiente.iniciarServico(dados.toString()), "12345678901", "senha123");
		try {
			new ConexaoAssinadorNovo().obterCpfSolicitante("ARQ-31", request);
			fail();
		} catch (AssinadorException e) {
			assertEquals("Não foi possível localizar o CPF do usuário que realizou esta solicitação de assinatura!", e.getMessage());
		}
	}
}
