/*
 * Mutable record of one signer on a document, held in the listaAssinantes list of Documentos and
 * sent and received as JSON with it by ConexaoAssinador through Gson. Every field is a String,
 * including the date-time, so values pass through unparsed.
 */
package br.gov.pe.tce.applet.entidades;

public class Assinantes {
	
	/**
	 * Gson maps these field names directly to JSON keys, so renaming a field changes the wire
	 * format; package-private access also lets same-package code skip the setters.
	 */
	String matriculaAssinante;
	String nomeAssinante;
	String tipoAssinatura;
	/**
	 * Kept as text; no format is checked or converted here.
	 */
	String dataHoraAssinatura;
	String hashDocAssinado;
	String inforAssinatura;
	String certchain;
	String perfilAssinatura;
	String tpSignature;

	public String getHashDocAssinado() {
		return hashDocAssinado;
	}



	public void setHashDocAssinado(String hashDocAssinado) {
		this.hashDocAssinado = hashDocAssinado;
	}



	public String getInforAssinatura() {
		return inforAssinatura;
	}



	public void setInforAssinatura(String inforAssinatura) {
		this.inforAssinatura = inforAssinatura;
	}



	public String getTipoAssinatura() {
		return tipoAssinatura;
	}



	public void setTipoAssinatura(String tipoAssinatura) {
		this.tipoAssinatura = tipoAssinatura;
	}



	public String getMatriculaAssinante() {
		return matriculaAssinante;
	}

	

	public void setMatriculaAssinante(String matriculaAssinante) {
		this.matriculaAssinante = matriculaAssinante;
	}

	

	public String getNomeAssinante() {
		return nomeAssinante;
	}

	

	public void setNomeAssinante(String nomeAssinante) {
		this.nomeAssinante = nomeAssinante;
	}

	

	public String getDataHoraAssinatura() {
		return dataHoraAssinatura;
	}

	

	public void setDataHoraAssinatura(String dataHoraAssinatura) {
		this.dataHoraAssinatura = dataHoraAssinatura;
	}

	public String getCertchain() {
		return certchain;
	}

	public void setCertchain(String certchain) {
		this.certchain = certchain;
	}

	public String getPerfilAssinatura() {
		return perfilAssinatura;
	}

	public void setPerfilAssinatura(String perfilAssinatura) {
		this.perfilAssinatura = perfilAssinatura;
	}

	public String getTpSignature() {
		return tpSignature;
	}

	public void setTpSignature(String tpSignature) {
		this.tpSignature = tpSignature;
	}

	
	
	
}
