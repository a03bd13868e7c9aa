/*
 * Signs files requested by a remote signing service with the key from a smart-card key store, then
 * sends the signature back through the connection held in assinadorNovo. assinarDocumento drives
 * the flow. It reads the selected alias and the certificate subject, and checks that the
 * certificate's CPF matches the requester's CPF. It then builds either a bare Base64 signature
 * (signHash) or an attached CMS structure (signP7s) and fills in signer metadata before
 * submitting. The key store must already be open, so that a private key, a certificate and a
 * selected alias exist; the other public methods pass requests straight to the connection.
 */
package br.gov.pe.tce.applet.service;

import br.gov.pe.tce.applet.entidades.ArquivoAssinatura;
import br.gov.pe.tce.applet.entidades.AssinadorRequest;
import br.gov.pe.tce.applet.entidades.DadosCertificado;
import br.gov.pe.tce.applet.entidades.ModoAssinatura;
import br.gov.pe.tce.applet.entidades.SolicitacaoArquivo;
import br.gov.pe.tce.applet.token.CardSignerInformation;
import br.gov.pe.tce.applet.token.SmartCardKeyStore;
import br.gov.pe.tce.applet.util.AssinadorException;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.X509Certificate;
import java.util.Base64;
import java.util.List;

import javax.security.auth.x500.X500Principal;

import org.bouncycastle.cert.jcajce.JcaX509CertificateHolder;
import org.bouncycastle.cms.CMSException;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.CMSSignedDataGenerator;
import org.bouncycastle.cms.jcajce.JcaSignerInfoGeneratorBuilder;
import org.bouncycastle.operator.OperatorCreationException;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;

public class ServiceNovo {
	
	/**
	 * One connection instance is shared by every call on this service, and each public method
	 * delegates to it.
	 */
	ConexaoAssinadorNovo assinadorNovo = new ConexaoAssinadorNovo();
	
	public List<SolicitacaoArquivo> getArquivosSolicitacaoAssinatura(AssinadorRequest assinadorRequest) throws AssinadorException {
		return assinadorNovo.getArquivosSolicitacaoAssinatura(assinadorRequest);
	}

	
	/**
	 * Compares, ignoring case, the CPF parsed from the certificate's subject alternative names
	 * with the CPF the connection reports for this file's code. Any null along the way counts as a
	 * mismatch and raises AssinadorException: no parsed data, no requester CPF, or no certificate
	 * CPF.
	 */
	private void validarCpfAssinatura(X509Certificate certificado,
			SolicitacaoArquivo arquivo, AssinadorRequest assinadorRequest) throws Exception {
		DadosCertificado dadosCertificado = CardSignerInformation.getInstance(certificado).getDadosCertificado();
		String cpfSolicitante = assinadorNovo.obterCpfSolicitante(arquivo.getCodigoArquivo(), assinadorRequest);
		boolean cpfSaoIguais = dadosCertificado != null
				&& cpfSolicitante != null && dadosCertificado.getCpf() != null
				&& cpfSolicitante.equalsIgnoreCase(dadosCertificado.getCpf());
		
		// cpf do assinador do token é diferente do arquivo para assinar:
		if(!cpfSaoIguais)
			throw new AssinadorException("Você não pode assinar um documento de outra pessoa!");
		

	}


	/**
	 * Signs one requested file and returns the connection's reply. The alias, split on colons,
	 * fills the two CN fields, and the subject DN of that alias's certificate becomes the OU
	 * field.
	 */
	public String assinarDocumento(AssinadorRequest assinadorRequest, SolicitacaoArquivo arquivo, SmartCardKeyStore keyStore) throws Exception {
		
		PrivateKey pkey = keyStore.getPrivateKey();
		
		String dadosAssinador = keyStore.getSelectedAlias();
		// An alias such as "A:B:C" gives dados = ["A","B","C"], and only the first two parts are
		// used below; an alias without a colon fills only the first CN.
		String[] dados = dadosAssinador.split(":");
		String ouAssinatura = null;
		
		// If the map is missing, the entry is absent, or the entry is not an X509Certificate,
		// ouAssinatura stays null and becomes empty further down.
		if(keyStore.getCertificates()!=null && keyStore.getCertificates().containsKey(dadosAssinador)){
			Object certificate = keyStore.getCertificates().get(dadosAssinador);
			
			if(certificate instanceof X509Certificate){
				X500Principal principal = ((X509Certificate)certificate).getSubjectX500Principal();
				
				if(principal!=null){
					ouAssinatura = principal.getName();	
					
					// limita o tamanho do nome do titular usado como OU de assinatura
					final int tamanhoMaximoOUAssinatura = 400;
					// For example, a 450-character DN keeps characters 0 to 399, and shorter names
					// pass unchanged.
					if(ouAssinatura!=null && ouAssinatura.length() > tamanhoMaximoOUAssinatura)
						ouAssinatura = ouAssinatura.substring(0, tamanhoMaximoOUAssinatura);
					
				}
			}
		}
		
		if(ouAssinatura==null)
			ouAssinatura = "";
		
		X509Certificate certificado = (X509Certificate) keyStore.getCertificate();
		// Runs before any signature is computed, so a CPF mismatch aborts before the private key
		// signs anything.
		validarCpfAssinatura(certificado, arquivo, assinadorRequest);
		
		ArquivoAssinatura assinatura = null;
		
		// PDF_STAMP files get a bare signature over the hash string, and every other mode gets an
		// attached CMS signed-data structure.
		if(arquivo.getModoAssinatura()==ModoAssinatura.PDF_STAMP)
			assinatura = signHash(arquivo.getHashOriginal(), pkey);
		else
			assinatura = signP7s(pkey, keyStore, certificado, arquivo.getHashOriginal());
		
		// Whichever branch ran, the returned ArquivoAssinatura is stamped with the request id and
		// signer fields before it is submitted.
		assinatura.setSolicitacaoArquivoId(arquivo.getId());
		assinatura.setCertChain(pkey.toString());
		

		assinatura.setCnAssinatura1(dados.length>0?dados[0]:"");
		assinatura.setCnAssinatura2(dados.length>1?dados[1]:"");
		assinatura.setOuAssinatura(ouAssinatura);
		assinatura.setTipoCertificado("A3");
		return assinadorNovo.assinarDocumento(assinatura, assinadorRequest);
		
	}
	
    /**
     * Builds a CMS signed-data structure over the bytes of hashOriginal with SHA256withRSA and the
     * given certificate, and stores its DER encoding as the signature bytes. The true flag
     * encapsulates the content, and the certificate is embedded as well; keyStore is not read
     * here.
     */
    public static ArquivoAssinatura signP7s(PrivateKey pkey, SmartCardKeyStore keyStore,X509Certificate certificado, String hashOriginal) throws OperatorCreationException, CertificateEncodingException, CMSException, FileNotFoundException, IOException{
    	
    	ArquivoAssinatura assinatura = new ArquivoAssinatura();
		String signatureInstance = "SHA256withRSA";

		try {
			CMSSignedDataGenerator generator = new CMSSignedDataGenerator();
			JcaContentSignerBuilder signerBuilder = new JcaContentSignerBuilder(signatureInstance);
			generator.addSignerInfoGenerator(new JcaSignerInfoGeneratorBuilder(new JcaDigestCalculatorProviderBuilder().build()).build(signerBuilder.build(pkey), new JcaX509CertificateHolder(certificado)));
	                 
	        generator.addCertificate(new JcaX509CertificateHolder(certificado));
	        
	        // getBytes() uses the platform default charset, so the content that is signed depends
	        // on it whenever the string holds non-ASCII characters.
	        CMSProcessableByteArray byteArray = new CMSProcessableByteArray(hashOriginal.getBytes());				
			
	        CMSSignedData signedData = generator.generate(byteArray,true);
	        
	        assinatura.setArquivoAssinatura(signedData.getEncoded());
			}catch (Throwable e) {
				e.printStackTrace();
				throw e;
			}
    	
    	assinatura.setTipoAssinatura(signatureInstance);
    	// In this mode the hash field carries the mode name P7S, and the signature itself lives in
    	// the CMS bytes set above.
    	assinatura.setHashAssinado(ModoAssinatura.P7S.toString());
	return assinatura;
	}


	/*
	 * Assina o hash com SHA256withRSA e devolve a assinatura em Base64;
	 * se o provedor falhar, a exceção segue para quem chamou.
	 */
	public static ArquivoAssinatura signHash(String hashOriginal, PrivateKey pkey) throws Exception {
		ArquivoAssinatura assinatura = new ArquivoAssinatura();
		String signedString = null;
		byte[] signatureBytes;
		String signatureInstance = "SHA256withRSA";
		Signature signature = Signature.getInstance(signatureInstance);

		try {
			signature.initSign(pkey);

			// SHA256withRSA hashes these bytes again with SHA-256 before signing, so the string is
			// treated as plain data rather than as a precomputed digest.
			signature.update(hashOriginal.getBytes());

			signatureBytes = signature.sign();

			signedString = Base64.getEncoder().encodeToString(signatureBytes);
			
		} catch (SignatureException e) {
			// A SignatureException is rethrown without printing, while any other exception is
			// printed first.
			throw e;
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}

		assinatura.setTipoAssinatura(signatureInstance);
		// Here the Base64 signature goes into the hash field, whereas signP7s stores the mode name
		// there.
		assinatura.setHashAssinado(signedString);

		return assinatura;
	}	
	
	/**
	 * Delegates to the connection the check that the logged-in user is the one the request names.
	 */
	public Boolean verificarSeUsuarioLogadoEoMesmoSolicitacao(AssinadorRequest assinadorRequest) throws Exception {
		 return assinadorNovo.verificarSeUsuarioLogadoEoMesmoSolicitacao(assinadorRequest);
	}

}
