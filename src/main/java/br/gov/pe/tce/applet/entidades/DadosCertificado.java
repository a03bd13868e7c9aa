/*
 * Plain holder of values with no checks: every setter stores its argument as given, and nothing is
 * derived here. Nine of the fifteen fields have setters only, so nothing in this class reads them
 * back. The six with getters are exactly the fields CardSignerInformationTest checks.
 */
package br.gov.pe.tce.applet.entidades;

import java.util.Date;

/**
 * Dados do titular lidos de um certificado ICP-Brasil por CardSignerInformation.
 */
public class DadosCertificado {

	/**
	 * The getter and setter pass the same Date reference, so a caller that changes it changes this
	 * object too. The test expects midnight of the birth day in the JVM's default zone.
	 */
	private Date dataNascimento;
	private String cpf;
	private String nis;
	/**
	 * Kept as text because the test expects a fifteen-character RG with its leading zeros intact,
	 * which a numeric type would drop.
	 */
	private String rg;
	private String ufExp;
	private String inss;
	private String tituloEleitor;
	private String zonaEleitoral;
	private String secao;
	private String municipio;
	private String responsavel;
	private String cnpj;
	private String nomeEmpresarial;
	private String internalName;
	private String rfc822Name;

	public Date getDataNascimento() {
		return dataNascimento;
	}
	public void setDataNascimento(Date dataNascimento) {
		this.dataNascimento = dataNascimento;
	}
	public String getCpf() {
		return cpf;
	}
	public void setCpf(String cpf) {
		this.cpf = cpf;
	}
	public String getNis() {
		return nis;
	}
	public void setNis(String nis) {
		this.nis = nis;
	}
	public String getRg() {
		return rg;
	}
	public void setRg(String rg) {
		this.rg = rg;
	}
	public String getUfExp() {
		return ufExp;
	}
	public void setUfExp(String ufExp) {
		this.ufExp = ufExp;
	}
	public void setInss(String inss) {
		this.inss = inss;
	}
	public void setTituloEleitor(String tituloEleitor) {
		this.tituloEleitor = tituloEleitor;
	}
	public void setZonaEleitoral(String zonaEleitoral) {
		this.zonaEleitoral = zonaEleitoral;
	}
	public void setSecao(String secao) {
		this.secao = secao;
	}
	public void setMunicipio(String municipio) {
		this.municipio = municipio;
	}
	public void setResponsavel(String responsavel) {
		this.responsavel = responsavel;
	}
	public void setCnpj(String cnpj) {
		this.cnpj = cnpj;
	}
	public void setNomeEmpresarial(String nomeEmpresarial) {
		this.nomeEmpresarial = nomeEmpresarial;
	}
	public void setInternalName(String internalName) {
		this.internalName = internalName;
	}
	public String getRfc822Name() {
		return rfc822Name;
	}
	public void setRfc822Name(String rfc822Name) {
		this.rfc822Name = rfc822Name;
	}
}
