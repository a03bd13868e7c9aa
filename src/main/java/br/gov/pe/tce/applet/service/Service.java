/*
 * Fills a table model with the documents to sign and signs one document.
 * gerarDocumentosParaAssinar gets the document list through the ConexaoAssinador field and adds
 * one row per document. assinarDocumento builds a single signer record from a colon-separated
 * signer string and a signHash signature of the document hash, then sends the document through the
 * same field.
 */
package br.gov.pe.tce.applet.service;

import br.gov.pe.tce.applet.entidades.Assinantes;
import br.gov.pe.tce.applet.entidades.Documentos;
import br.gov.pe.tce.applet.view.MyTableModel;

import com.google.gson.JsonSyntaxException;

import java.io.IOException;
import java.net.URLDecoder;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.SignatureException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

public class Service {
	ConexaoAssinador assinador = new ConexaoAssinador();

	public MyTableModel gerarDocumentosParaAssinar(String ids, String urlAssinador)
			throws JsonSyntaxException, IOException {

		MyTableModel model = new MyTableModel();
		List<Documentos> lista = assinador.consultarDocumentos(ids, urlAssinador);

		for (Documentos documento : lista) {
			// The stored name is URL-decoded and then the extension is added, e.g. "rel%20final"
			// with "pdf" gives "rel final.pdf"; the row holds the id, that name, false and an
			// empty string.
			String nomedoc = URLDecoder.decode(documento.getNomeDoc(), "UTF-8") + "." + documento.getExtensaoDoc();
			model.addRow(new Object[] { documento.getDocID(), nomedoc, false, "" });
		}

		return model;
	}

	public boolean assinarDocumento(String urlAssinador, String dadosAssinador, Documentos doc, PrivateKey pkey) throws Exception {
		// Index 0 becomes the name and index 1 the registration number; a string with no colon
		// throws ArrayIndexOutOfBoundsException, and the full string is kept as the signature
		// info.
		String[] dados = dadosAssinador.split(":");
		Assinantes assinantes = new Assinantes();
		assinantes.setMatriculaAssinante(dados[1]);
		assinantes.setNomeAssinante(dados[0]);
		assinantes.setTipoAssinatura("A3");
		assinantes.setInforAssinatura(dadosAssinador);
		assinantes.setCertchain(pkey.toString());
		assinantes.setTpSignature("SHA256withRSA");
		assinantes.setPerfilAssinatura(doc.getNomeSistema());
		assinantes.setHashDocAssinado(signHash(doc.getHashDocOriginal(), pkey));
		// The list is replaced, so the document carries only this signer when it is sent.
		doc.setListaAssinantes(new ArrayList<>());
		doc.getListaAssinantes().add(assinantes);
		return assinador.assinarDocumento(doc, urlAssinador);

	}

	/**
	 * Signs the characters of the hash text, taken as bytes in the platform default charset rather
	 * than decoded from hex or Base64, and returns the signature as Base64.
	 */
	public static String signHash(String hashOriginal, PrivateKey pkey) throws Exception {
		String signedString = null;
		// Initialize a Signature object
		Signature signature = Signature.getInstance("SHA256withRSA");

		try {
			signature.initSign(pkey);
			// Add the data to the Signature object
			signature.update(hashOriginal.getBytes());
			// Calculate the digital signature of the added data
			byte[] signatureBytes = signature.sign();

			signedString = Base64.getEncoder().encodeToString(signatureBytes);
		} catch (SignatureException e) {
			throw e;
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
		return signedString;
	}

}
