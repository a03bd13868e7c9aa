/*
 * Talks to the signing server over HTTP: consultarDocumentos fetches a JSON array of Documentos by
 * an id string and caches it in the static listaTotal, and assinarDocumento posts one document as
 * JSON and reads back whether the server marks it signed.
 */
package br.gov.pe.tce.applet.service;

import br.gov.pe.tce.applet.entidades.Documentos;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.HttpClientBuilder;

public class ConexaoAssinador {

	/**
	 * One client per instance, reused by every assinarDocumento call on it; consultarDocumentos
	 * uses URLConnection instead.
	 */
	HttpClient client = HttpClientBuilder.create().build();
	/**
	 * Static, so it is shared by all instances and holds only the result of the latest
	 * consultarDocumentos call.
	 */
	public static List<Documentos> listaTotal;

	public List<Documentos> consultarDocumentos(String ids, String urlApi) throws JsonSyntaxException, IOException {

		List<Documentos> documentos = new ArrayList<>();
		// ids goes into the path unencoded, e.g. ids "5,7" gives a path ending in
		// /api/consultarDocumentos/5,7; a trailing slash in urlApi yields a double slash.
		URL url = new URL(urlApi + "/api/consultarDocumentos/" + ids);

		URLConnection conexao = url.openConnection();
		// Decoded as UTF-8, the charset the posted bodies use too.
		BufferedReader in = new BufferedReader(new InputStreamReader(conexao.getInputStream(), StandardCharsets.UTF_8));

		Gson gson = new Gson();
		Type collectionType = new TypeToken<Collection<Documentos>>() {
		}.getType();

		String inputLine;
		// Each line replaces the previous result, so only the last line counts. The array must
		// arrive on one line, and an empty body leaves an empty list. The reader is closed on every
		// path.
		try (in) {
			while ((inputLine = in.readLine()) != null)
				documentos = gson.fromJson(inputLine, collectionType);
		}

		listaTotal = documentos;
		return documentos;
	}

	public boolean assinarDocumento(Documentos documento, String urlApi) throws Exception {

		Gson gson = new Gson();
		String jsonString = gson.toJson(documento);

		HttpPost post = new HttpPost(urlApi + "/api/enviar/documento");

		// Bytes are UTF-8, but setContentType then replaces the header with plain
		// application/json, dropping the charset parameter.
		StringEntity stringEntity = new StringEntity(jsonString, "UTF-8");
		stringEntity.setContentType("application/json");
		post.setEntity(stringEntity);

		HttpResponse response = client.execute(post);

		BufferedReader rd = new BufferedReader(new InputStreamReader(response.getEntity().getContent(), StandardCharsets.UTF_8));

		StringBuffer result = new StringBuffer();
		String line = "";
		while ((line = rd.readLine()) != null) {
			result.append(line);
		}

		// Reassigns only the local parameter, so the caller's object is not updated; an empty body
		// parses to null and the next line then throws NullPointerException.
		documento = gson.fromJson(result.toString(), Documentos.class);

		return documento.isDocAssinado();
	}
}
