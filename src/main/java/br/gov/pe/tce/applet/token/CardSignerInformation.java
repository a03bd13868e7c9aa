/*
 * Extracts identity data from an X.509 certificate's subject alternative names into a
 * DadosCertificado. A single shared instance holds the certificate, and getInstance replaces it on
 * every non-null call, so callers read data right after getInstance. getDadosCertificado walks the
 * otherName entries and matches each OID against constants. It then slices fixed-width fields out
 * of the decoded value.
 */
package br.gov.pe.tce.applet.token;

import br.gov.pe.tce.applet.entidades.DadosCertificado;
import br.gov.pe.tce.applet.util.ConstantesApplet;

import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.List;

import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.ASN1Object;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.ASN1TaggedObject;

public class CardSignerInformation {
	/**
	 * Shared by every caller and replaced whenever getInstance receives a non-null certificate.
	 */
	private static CardSignerInformation instance;

	public X509Certificate certificado;

	/**
	 * The first call builds the instance even when the certificate is null, and later calls with
	 * null keep the previous certificate.
	 */
	public static CardSignerInformation getInstance(X509Certificate certificado) {
		if (instance == null) {
			instance = new CardSignerInformation(certificado);
		} else if (certificado != null) {
			// usa sempre o certificado informado na chamada
			instance.setCertificado(certificado);
		}
		return instance;
	}

	private CardSignerInformation(X509Certificate certificado) {
		this.certificado = certificado;
	}

	/**
	 * Always returns a DadosCertificado. Any exception is printed, and the fields parsed so far
	 * are kept; this includes a certificate without alternative names, where the loop over a null
	 * collection throws.
	 */
	public DadosCertificado getDadosCertificado() {
		DadosCertificado dadosCertificado = new DadosCertificado();

		try {
			Collection<List<?>> altNames = certificado.getSubjectAlternativeNames();

			for (List item : altNames) {
				Integer type = (Integer) item.get(0);

				// In GeneralName, type 0 is otherName, whose value is the DER encoding of an OID
				// followed by a tagged value; type 1 is rfc822Name, a plain string.
				if (type == 0) {
					ASN1InputStream decoder = new ASN1InputStream((byte[]) item.get(1));
					ASN1Sequence sequence = (ASN1Sequence) decoder.readObject();
					ASN1ObjectIdentifier objectIdentifier = (ASN1ObjectIdentifier) sequence.getObjectAt(0);
					ASN1TaggedObject tag = (ASN1TaggedObject) sequence.getObjectAt(1);
					ASN1Object derObj = tag.getBaseObject();
					// The first four bytes of the inner encoding are dropped, and the rest is read
					// as text in the default charset before slicing.
					String info = new String(derObj.getEncoded()).substring(4);

					if ((objectIdentifier.equals(ConstantesApplet.OID_PF_DADOS_TITULAR)) || objectIdentifier.equals(ConstantesApplet.OID_PJ_DADOS_RESPONSAVEL)) {
						// Fixed layout: 8 digits ddMMyyyy, then CPF at 8–19, NIS at 19–30, and RG
						// at 30–45. The issuing-state field at 45–50 is read only when the RG is
						// not all zeros; a shorter value throws and ends the whole parse.
						String nascimento = info.substring(0, 8);
						dadosCertificado.setDataNascimento(new SimpleDateFormat("ddMMyyyy").parse(nascimento));
						String cpf = info.substring(8, 19);
						dadosCertificado.setCpf(cpf);
						String nis = info.substring(19, 30);
						dadosCertificado.setNis(nis);
						String rg = info.substring(30, 45);
						dadosCertificado.setRg(rg);

						if (!rg.equals("000000000000000")) {
							String ufExp = info.substring(45, 50);
							dadosCertificado.setUfExp(ufExp);
						}

					} else if (objectIdentifier.equals(ConstantesApplet.OID_PF_INSS)) {
						String inss = info.substring(0, 12);
						dadosCertificado.setInss(inss);

					} else if (objectIdentifier.equals(ConstantesApplet.OID_PF_ELEITORAL)) {
						// The title is at 0–12, the zone at 12–15 and the section at 15–19; the
						// municipality at 19–41 is read only when the title is not all zeros.
						String titulo = info.substring(0, 12);
						dadosCertificado.setTituloEleitor(titulo);
						String zona = info.substring(12, 15);
						dadosCertificado.setZonaEleitoral(zona);
						String secao = info.substring(15, 19);
						dadosCertificado.setSecao(secao);

						if (!titulo.equals("000000000000")) {
							String municipio = info.substring(19, 41);
							dadosCertificado.setMunicipio(municipio);
						}
					} else if (objectIdentifier.equals(ConstantesApplet.OID_PJ_RESPONSAVEL)) {
						dadosCertificado.setResponsavel(info);
					} else if (objectIdentifier.equals(ConstantesApplet.OID_PJ_CNPJ)) {
						dadosCertificado.setCnpj(info);
					} else if (objectIdentifier.equals(ConstantesApplet.OID_PJ_INSS)) {
						dadosCertificado.setInss(info);
					} else if (objectIdentifier.equals(ConstantesApplet.OID_PJ_NOME_EMPRESARIAL)) {
						dadosCertificado.setNomeEmpresarial(info);
					} else if (objectIdentifier.equals(ConstantesApplet.OID_NT_PRINCIPAL_NAME)) {
						dadosCertificado.setInternalName(info);
					}
					decoder.close();
				} else if (type == 1) {
					dadosCertificado.setRfc822Name(item.get(1).toString());
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return dadosCertificado;
	}

	public X509Certificate getCertificado() {
		return certificado;
	}

	public void setCertificado(X509Certificate certificado) {
		this.certificado = certificado;
	}
}
