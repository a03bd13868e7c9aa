package br.gov.pe.tce.applet.entidades;

/**
 * Classe que armazena os dados necessários para que o assinador requisite a
 * assinatura dos documentos de um identificador específico.
 */
public class AssinadorRequest {

	private final String hashSolicitacao;
	private final String urlAssinador;
	private final String username;
	private final String password;
	
	public AssinadorRequest(String hashSolicitacao, String urlAssinador, String username, String password) {
		this.hashSolicitacao = hashSolicitacao;
		this.urlAssinador = urlAssinador;
		this.username = username;
		this.password = password;
	}

	public String getHashSolicitacao() {
		return hashSolicitacao;
	}

	public String getUrlAssinador() {
		return urlAssinador;
	}
	
	public String getUsername() {
		return username;
	}

	public String getPassword() {
		return password;
	}

	@Override
	public String toString() {
		// Returns fixed text so that no field, including the password, appears in string output or
		// logs.
		return "AssinadorRequest []";
	}
	
	@Override
	protected Object clone() throws CloneNotSupportedException {
		throw new CloneNotSupportedException();
	}
}
