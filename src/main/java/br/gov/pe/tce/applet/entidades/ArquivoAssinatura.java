/*
 * Holds one signature of a request file together with the signer's certificate details. Most
 * fields have only setters and nothing in the class reads them back, so they leave it only through
 * reflection-based JSON such as Gson's. The fields with getters are the ones the tests read back
 * after the service stores a signature.
 */
package br.gov.pe.tce.applet.entidades;

/**
 * Uma assinatura de um arquivo da solicitação, enviada e lida como JSON por Gson.
 */
public class ArquivoAssinatura {

	private long solicitacaoArquivoId;
	/**
	 * For a P7S file this is CMS signed data whose attached content is the bytes of the file's
	 * hashOriginal. AssinaturaTest checks this against the stored record. The getter and setter
	 * hand over the same array reference.
	 */
	private byte[] arquivoAssinatura;
	private String tipoAssinatura;
	/**
	 * For a PDF_STAMP file this is the Base64 text of the SHA256withRSA signature over the bytes
	 * of hashOriginal.
	 */
	private String hashAssinado;
	private String certChain;
	private String cnAssinatura1;
	private String cnAssinatura2;
	private String ouAssinatura;
	private String tipoCertificado;
	private String hashLocalizacao;

	public long getSolicitacaoArquivoId() {
		return solicitacaoArquivoId;
	}
	public void setSolicitacaoArquivoId(long solicitacaoArquivoId) {
		this.solicitacaoArquivoId = solicitacaoArquivoId;
	}
	public byte[] getArquivoAssinatura() {
		return arquivoAssinatura;
	}
	public void setArquivoAssinatura(byte[] arquivoAssinatura) {
		this.arquivoAssinatura = arquivoAssinatura;
	}
	public void setTipoAssinatura(String tipoAssinatura) {
		this.tipoAssinatura = tipoAssinatura;
	}
	public String getHashAssinado() {
		return hashAssinado;
	}
	public void setHashAssinado(String hashAssinado) {
		this.hashAssinado = hashAssinado;
	}
	public void setCertChain(String certChain) {
		this.certChain = certChain;
	}
	public void setCnAssinatura1(String cnAssinatura1) {
		this.cnAssinatura1 = cnAssinatura1;
	}
	public void setCnAssinatura2(String cnAssinatura2) {
		this.cnAssinatura2 = cnAssinatura2;
	}
	public void setOuAssinatura(String ouAssinatura) {
		this.ouAssinatura = ouAssinatura;
	}
	public void setTipoCertificado(String tipoCertificado) {
		this.tipoCertificado = tipoCertificado;
	}
	public String getHashLocalizacao() {
		return hashLocalizacao;
	}
	public void setHashLocalizacao(String hashLocalizacao) {
		this.hashLocalizacao = hashLocalizacao;
	}
}
