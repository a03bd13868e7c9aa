/*
 * Signs the stub service's files with the SoftHSM token and checks what the service stored. The
 * token is opened once and its key store is shared by all three tests. Each test builds a request
 * from a hash, the service URL and login credentials, fetches the file list, then signs. In the
 * stub data the first listed file is PDF_STAMP and the second P7S, and the tests pick them by
 * index.
 */
package br.gov.pe.tce.applet.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import br.gov.pe.tce.applet.Ambiente;
import br.gov.pe.tce.applet.entidades.AssinadorRequest;
import br.gov.pe.tce.applet.entidades.SolicitacaoArquivo;
import br.gov.pe.tce.applet.token.ComunicacaoToken;
import br.gov.pe.tce.applet.token.SmartCardKeyStore;
import br.gov.pe.tce.applet.util.AssinadorException;

import java.security.PrivateKey;
import java.security.Provider;
import java.security.PublicKey;
import java.security.Security;
import java.security.Signature;
import java.security.SignatureSpi;
import java.security.cert.X509Certificate;
import java.util.Base64;
import java.util.List;

import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Assinatura no token SoftHSM como a janela a faz: PIN, token aberto, e por arquivo a checagem do
 * CPF e a assinatura enviada ao serviço.
 */
public class AssinaturaTest {

	private static String url;
	private static SmartCardKeyStore keyStore;
	private final ServiceNovo service = new ServiceNovo();

	@BeforeClass
	public static void abrirToken() throws Exception {
		url = Ambiente.iniciarServico();
		ComunicacaoToken token = new ComunicacaoToken();
		keyStore = token.abrirConexaoToken(token.loadSmartCardDLL(), "1234");
	}

	@Test
	public void assinaPdfStampEP7sComOCertificadoDoToken() throws Exception {
		AssinadorRequest request = new AssinadorRequest("a1b2c3d4e5", url, "12345678901", "senha123");
		// Signs every listed file, then fetches the list again so the checks below see what the
		// service stored rather than the local objects.
		for (SolicitacaoArquivo arquivo : service.getArquivosSolicitacaoAssinatura(request)) {
			assertNotNull(service.assinarDocumento(request, arquivo, keyStore));
		}
		List<SolicitacaoArquivo> arquivos = service.getArquivosSolicitacaoAssinatura(request);
		X509Certificate certificado = (X509Certificate) keyStore.getCertificate();

		SolicitacaoArquivo pdf = arquivos.get(0);
		Signature assinatura = Signature.getInstance("SHA256withRSA");
		assinatura.initVerify(certificado.getPublicKey());
		// The signed data is the bytes of the hash text, not the file, so the verifier is fed
		// those same bytes.
		assinatura.update(pdf.getHashOriginal().getBytes());
		assertTrue(assinatura.verify(Base64.getDecoder().decode(pdf.getAssinaturas().get(0).getHashAssinado())));

		SolicitacaoArquivo p7s = arquivos.get(1);
		CMSSignedData cms = new CMSSignedData(p7s.getAssinaturas().get(0).getArquivoAssinatura());
		// The P7S is attached: its encapsulated content must equal the hash text's bytes, and its
		// signer info must verify with the token's certificate.
		assertArrayEquals(p7s.getHashOriginal().getBytes(), (byte[]) cms.getSignedContent().getContent());
		assertTrue(cms.getSignerInfos().iterator().next().verify(new JcaSimpleSignerInfoVerifierBuilder().build(certificado)));
	}

	@Test
	public void arquivoDeOutroCpfEhRecusado() throws Exception {
		// This request's first file belongs to a CPF other than the token certificate's. Signing
		// must stop with the fixed message, and the refetched list proves no signature was stored.
		AssinadorRequest request = new AssinadorRequest("f6e7d8c9b0", url, "98765432100", "senha456");
		try {
			service.assinarDocumento(request, service.getArquivosSolicitacaoAssinatura(request).get(0), keyStore);
			fail();
		} catch (AssinadorException e) {
			assertEquals("Você não pode assinar um documento de outra pessoa!", e.getMessage());
		}
		assertTrue(service.getArquivosSolicitacaoAssinatura(request).get(0).getAssinaturas().isEmpty());
	}

	@Test
	public void falhaDoProvedorNaoEnviaAssinatura() throws Exception {
		AssinadorRequest request = new AssinadorRequest("a1b2c3d4e5", url, "12345678901", "senha123");
		SolicitacaoArquivo pdf = service.getArquivosSolicitacaoAssinatura(request).get(0);
		// At position 1 the provider is searched first, and its engineInitSign accepts any key, so
		// SHA256withRSA resolves to the failing class.
		Security.insertProviderAt(new Provider("Quebrado", "1", "assinatura que falha") {
			{
				put("Signature.SHA256withRSA", AssinaturaQuebrada.class.getName());
			}
		}, 1);
		try {
			service.assinarDocumento(request, pdf, keyStore);
			fail();
		} catch (ArrayIndexOutOfBoundsException e) {
			assertEquals(pdf.getAssinaturas().size(), service.getArquivosSolicitacaoAssinatura(request).get(0).getAssinaturas().size());
		} finally {
			// Removing the provider restores normal signing for tests that run later in the same
			// JVM.
			Security.removeProvider("Quebrado");
		}
	}

	/** Um provedor que falha ao assinar, como o de alguns tokens. */
	public static class AssinaturaQuebrada extends SignatureSpi {
		/**
		 * Keys and data are accepted and ignored, so the only failure is at engineSign.
		 */
		protected void engineInitVerify(PublicKey chave) {
		}

		protected void engineInitSign(PrivateKey chave) {
		}

		protected void engineUpdate(byte b) {
		}

		protected void engineUpdate(byte[] b, int inicio, int tamanho) {
		}

		protected byte[] engineSign() {
			throw new ArrayIndexOutOfBoundsException(256);
		}

		protected boolean engineVerify(byte[] assinatura) {
			return false;
		}

		/**
		 * Both deprecated parameter methods are abstract in SignatureSpi, so they must be present
		 * even though they do nothing.
		 */
		@Deprecated
		protected void engineSetParameter(String nome, Object valor) {
		}

		@Deprecated
		protected Object engineGetParameter(String nome) {
			return null;
		}
	}
}
