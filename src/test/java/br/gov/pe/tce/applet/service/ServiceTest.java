/*
 * Runs the old API end to end against the stub. It lists documents 101 and 102, signs the second
 * with the token's key and checks the signer the service stored.
 */
package br.gov.pe.tce.applet.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import br.gov.pe.tce.applet.Ambiente;
import br.gov.pe.tce.applet.entidades.Assinantes;
import br.gov.pe.tce.applet.entidades.Documentos;
import br.gov.pe.tce.applet.token.ComunicacaoToken;
import br.gov.pe.tce.applet.token.SmartCardKeyStore;
import br.gov.pe.tce.applet.view.MyTableModel;

import java.security.Signature;
import java.util.Base64;

import org.junit.Test;

/**
 * A API antiga, como a janela Assinador a usa: documentos por lista de ids, assinados no token.
 */
public class ServiceTest {

	@Test
	public void listaEAssinaOsDocumentosPelaApiAntiga() throws Exception {
		String url = Ambiente.iniciarServico();
		Service service = new Service();
		// The ids arrive as one comma-separated string, and row order follows it. Column 0 holds
		// the id as a Long and column 2 the signed flag.
		MyTableModel model = service.gerarDocumentosParaAssinar("101,102", url);
		assertEquals(2, model.getRowCount());
		assertEquals(101L, model.getValueAt(0, 0));
		assertEquals("Certidão.pdf", model.getValueAt(1, 1));
		assertEquals(false, model.getValueAt(1, 2));

		ComunicacaoToken token = new ComunicacaoToken();
		SmartCardKeyStore keyStore = token.abrirConexaoToken(token.loadSmartCardDLL(), "1234");
		// The listing also filled the static ConexaoAssinador.listaTotal, so it must run first;
		// index 1 is document 102.
		Documentos documento = ConexaoAssinador.listaTotal.get(1);
		assertTrue(service.assinarDocumento(url, keyStore.getSelectedAlias(), documento, keyStore.getPrivateKey()));

		Assinantes assinante = new ConexaoAssinador().consultarDocumentos("102", url).get(0).getListaAssinantes().get(0);
		assertEquals("12345678901", assinante.getMatriculaAssinante());
		assertEquals("PROCESSO ELETRÔNICO", assinante.getPerfilAssinatura());
		Signature assinatura = Signature.getInstance("SHA256withRSA");
		assinatura.initVerify(keyStore.getCertificate().getPublicKey());
		// The signature covers the bytes of the original hash text and is read back Base64-decoded
		// from the stored signer.
		assinatura.update(documento.getHashDocOriginal().getBytes());
		assertTrue(assinatura.verify(Base64.getDecoder().decode(assinante.getHashDocAssinado())));
	}
}
