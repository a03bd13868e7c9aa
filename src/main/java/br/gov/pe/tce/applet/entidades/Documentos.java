/*
 * Mutable description of one document, filled by Gson from the consultarDocumentos response in
 * ConexaoAssinador and serialized whole back to the server by assinarDocumento, whose reply is
 * parsed into a new instance to read the signed flag. Field names double as JSON keys.
 */
package br.gov.pe.tce.applet.entidades;

import java.util.List;

public class Documentos {
	
	/**
	 * Primitive, so a missing JSON value leaves 0 here, while idRegistroSistema is a Long and
	 * stays null.
	 */
	long docID;
	String nomeDoc;
	String extensaoDoc;
	String caminhoArquivo;
	String nomeSistema;
	/**
	 * Defaults to false, so a server reply without this key makes assinarDocumento report the
	 * document as not signed.
	 */
	boolean docAssinado;
	boolean sigiloso;
	String hashDocOriginal;
	/**
	 * No initializer: null until set or filled from JSON, so callers must check before iterating.
	 */
	List<Assinantes> listaAssinantes;
	Long idRegistroSistema;
	String codConsultaDoc;

	public String getCodConsultaDoc() {
		return codConsultaDoc;
	}


	public void setCodConsultaDoc(String codConsultaDoc) {
		this.codConsultaDoc = codConsultaDoc;
	}


	public Long getIdRegistroSistema() {
		return idRegistroSistema;
	}


	public void setIdRegistroSistema(Long idRegistroSistema) {
		this.idRegistroSistema = idRegistroSistema;
	}


	public String getHashDocOriginal() {
		return hashDocOriginal;
	}


	public void setHashDocOriginal(String hashDocOriginal) {
		this.hashDocOriginal = hashDocOriginal;
	}


	public long getDocID() {
		return docID;
	}


	public void setDocID(long docID) {
		this.docID = docID;
	}


	public String getCaminhoArquivo() {
		return caminhoArquivo;
	}


	public void setCaminhoArquivo(String caminhoArquivo) {
		this.caminhoArquivo = caminhoArquivo;
	}


	public boolean isDocAssinado() {
		return docAssinado;
	}


	public void setDocAssinado(boolean docAssinado) {
		this.docAssinado = docAssinado;
	}


	public String getNomeSistema() {
		return nomeSistema;
	}


	public void setNomeSistema(String nomeSistema) {
		this.nomeSistema = nomeSistema;
	}


	public List<Assinantes> getListaAssinantes() {
		return listaAssinantes;
	}


	public void setListaAssinantes(List<Assinantes> listaAssinantes) {
		this.listaAssinantes = listaAssinantes;
	}


	public String getNomeDoc() {
		return nomeDoc;
	}


	public void setNomeDoc(String nomeDoc) {
		this.nomeDoc = nomeDoc;
	}


	public String getExtensaoDoc() {
		return extensaoDoc;
	}


	public void setExtensaoDoc(String extensaoDoc) {
		this.extensaoDoc = extensaoDoc;
	}


	public boolean isSigiloso() {
		return sigiloso;
	}


	public void setSigiloso(boolean sigiloso) {
		this.sigiloso = sigiloso;
	}
}
