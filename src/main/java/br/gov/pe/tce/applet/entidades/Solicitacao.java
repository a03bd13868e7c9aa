/*
 * Mutable request record holding its id, hash, creation time as a LocalDateTime, status fields and
 * a list of SolicitacaoArquivo entries, each exposed through a plain getter and setter pair.
 */
package br.gov.pe.tce.applet.entidades;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;

public class Solicitacao {

	 /**
	  * Primitive long, so an unset id reads as 0 rather than null.
	  */
	 private long id;
	    private String hashSolicitacao;
	    /**
	     * Carries no zone or offset; the value means whatever local clock set it.
	     */
	    private LocalDateTime dataSolicitacao;
	    private String ipSolicitacao;
	    private String endpointResposta;
	    private String statusSolicitacao;
	    private String usuarioSolicitacao;
	    private String tipoSolicitacao;
	    /**
	     * Starts as an empty ArrayList so a fresh instance never returns null from getArquivos,
	     * but setArquivos(null) removes that guarantee.
	     */
	    private List<SolicitacaoArquivo> arquivos = new ArrayList<>();
	    
		public long getId() {
			return id;
		}
		public void setId(long id) {
			this.id = id;
		}
		public String getHashSolicitacao() {
			return hashSolicitacao;
		}
		public void setHashSolicitacao(String hashSolicitacao) {
			this.hashSolicitacao = hashSolicitacao;
		}
		public LocalDateTime getDataSolicitacao() {
			return dataSolicitacao;
		}
		public void setDataSolicitacao(LocalDateTime dataSolicitacao) {
			this.dataSolicitacao = dataSolicitacao;
		}
		public String getIpSolicitacao() {
			return ipSolicitacao;
		}
		public void setIpSolicitacao(String ipSolicitacao) {
			this.ipSolicitacao = ipSolicitacao;
		}
		public String getEndpointResposta() {
			return endpointResposta;
		}
		public void setEndpointResposta(String endpointResposta) {
			this.endpointResposta = endpointResposta;
		}
		public String getStatusSolicitacao() {
			return statusSolicitacao;
		}
		public void setStatusSolicitacao(String statusSolicitacao) {
			this.statusSolicitacao = statusSolicitacao;
		}
		public String getUsuarioSolicitacao() {
			return usuarioSolicitacao;
		}
		public void setUsuarioSolicitacao(String usuarioSolicitacao) {
			this.usuarioSolicitacao = usuarioSolicitacao;
		}
		public String getTipoSolicitacao() {
			return tipoSolicitacao;
		}
		public void setTipoSolicitacao(String tipoSolicitacao) {
			this.tipoSolicitacao = tipoSolicitacao;
		}
		/**
		 * Returns the live list, not a copy, so adding or removing through it changes this
		 * object's state.
		 */
		public List<SolicitacaoArquivo> getArquivos() {
			return arquivos;
		}
		public void setArquivos(List<SolicitacaoArquivo> arquivos) {
			this.arquivos = arquivos;
		}
}
