/*
 * Describes one file of a signing request as the service lists it. Apart from tipoSolicitacao,
 * every field has only a getter, so values arrive through Gson's field reflection. The tests read
 * modoAssinatura to tell a PDF_STAMP file from a P7S one.
 */
package br.gov.pe.tce.applet.entidades;

import java.util.ArrayList;
import java.util.List;

/**
 * Um arquivo de uma solicitação de assinatura. Lido por Gson pelos nomes dos campos.
 */
public class SolicitacaoArquivo {

	private long id;
	private String codigoArquivo;
	private String tipoArquivo;
	private String nomeArquivo;
	private String tipoSolicitacao;
	private ModoAssinatura modoAssinatura;
	private String hashOriginal;
	/**
	 * Starts empty, and the getter hands out this same list, so adding to it changes the object
	 * itself.
	 */
	private List<ArquivoAssinatura> assinaturas = new ArrayList<>();

	public long getId() {
		return id;
	}
	public String getCodigoArquivo() {
		return codigoArquivo;
	}
	public String getTipoArquivo() {
		return tipoArquivo;
	}
	public String getNomeArquivo() {
		return nomeArquivo;
	}
	public String getTipoSolicitacao() {
		return tipoSolicitacao;
	}
	public void setTipoSolicitacao(String tipoSolicitacao) {
		this.tipoSolicitacao = tipoSolicitacao;
	}
	public ModoAssinatura getModoAssinatura() {
		return modoAssinatura;
	}
	public String getHashOriginal() {
		return hashOriginal;
	}
	public List<ArquivoAssinatura> getAssinaturas() {
		return assinaturas;
	}
}
