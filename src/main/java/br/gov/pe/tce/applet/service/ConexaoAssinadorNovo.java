/*
 * Talks to a remote signing service over HTTP for one user. Each public method first gets a bearer
 * token from the username and password in the request. It then builds a URL from the service base
 * URL, sends the call and turns the JSON reply into Java values. The GET lookups open their own
 * HttpURLConnection, while the signature upload goes through the shared Apache HttpClient field.
 * Non-200 replies become an AssinadorException carrying the server's error body when there is one,
 * and an IOException becomes a generic "service unavailable" exception.
 */
package br.gov.pe.tce.applet.service;

import br.gov.pe.tce.applet.entidades.ArquivoAssinatura;
import br.gov.pe.tce.applet.entidades.AssinadorRequest;
import br.gov.pe.tce.applet.entidades.SolicitacaoArquivo;
import br.gov.pe.tce.applet.util.AssinadorException;
import br.gov.pe.tce.applet.util.AuthUtil;
import br.gov.pe.tce.applet.util.ConstantesApplet;
import br.gov.pe.tce.applet.util.LocalDateTimeAdapter;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.HttpClientBuilder;

public class ConexaoAssinadorNovo {
	/**
	 * Only assinarDocumento uses this client, and it is reused for every upload made through this
	 * instance; the GET methods open their own connections instead.
	 */
	HttpClient client = HttpClientBuilder.create().build();

	/**
	 * Holds the last non-empty list fetched by getArquivosSolicitacaoAssinatura. Because it is
	 * static, all instances share it and each successful fetch overwrites it; it stays null until
	 * the first success.
	 */
	public static List<SolicitacaoArquivo> listaTotal = null;

	/**
	 * Turns a null token into an AssinadorException, so callers can append the token to the bearer
	 * prefix without a null check.
	 */
	private String getAccessToken(AssinadorRequest assinadorRequest) throws AssinadorException {

		String token = AuthUtil.getAccessToken(assinadorRequest.getUsername(), assinadorRequest.getPassword());

		if (token == null) {
			throw new AssinadorException("Não foi possível autenticar seu usuário neste momento!");
		}
		return token;

	}

	/**
	 * Loads the files of one signing request by its hash, e.g. base URL "X" and hash "abc" give
	 * "X/api/assinador/solicitacao-arquivos/abc".
	 */
	public List<SolicitacaoArquivo> getArquivosSolicitacaoAssinatura(AssinadorRequest assinadorRequest) throws AssinadorException {
		List<SolicitacaoArquivo> arquivos = new ArrayList<>();
		try {

			String token = getAccessToken(assinadorRequest);

			URL url = new URL(assinadorRequest.getUrlAssinador() + "/api/assinador/solicitacao-arquivos/"
					+ assinadorRequest.getHashSolicitacao());

			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setRequestProperty(ConstantesApplet.TOKEN_HEADER, ConstantesApplet.TOKEN_HEADER_BEARER.concat(token));

			// getResponseCode is what actually sends the request; only 200 counts as success, so
			// any other 2xx status is also treated as an error.
			if (conn.getResponseCode() != 200) {

				// The error stream is null when the server sent no error body; in that case the
				// fixed message below is used instead of the server text.
				if (conn.getErrorStream() != null) {
					try (BufferedReader br = new BufferedReader(
							new InputStreamReader(conn.getErrorStream(), StandardCharsets.UTF_8))) {
						StringBuilder builder = new StringBuilder();
						String output = "";
						// readLine drops line breaks, so a multi-line body is joined into one line
						// with no separators.
						while ((output = br.readLine()) != null) {
							builder.append(output);
						}
						throw new AssinadorException(builder.toString());
					}
				}

				throw new AssinadorException("Não foi possível carregar os documentos");
			}

			try (BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream(), StandardCharsets.UTF_8))) {

				String output;
				StringBuilder builder = new StringBuilder();
				while ((output = br.readLine()) != null) {
					builder.append(output);
				}				
				// nullSafe lets JSON nulls in date fields become null without reaching the
				// adapter; HTML escaping is off so characters such as < and = are written as they
				// are.
				Gson gson = new GsonBuilder()
						.registerTypeAdapter(LocalDateTime.class, new LocalDateTimeAdapter().nullSafe())
						.disableHtmlEscaping().create();
				
				// The TypeToken keeps the element type that erasure would lose; for a Collection
				// type Gson builds an ArrayList, which is why the result fits the List variable.
				Type listaTipo = new TypeToken<Collection<SolicitacaoArquivo>>() {
				}.getType();

				arquivos = gson.fromJson(builder.toString(), listaTipo);

				// An empty body, a JSON null or an empty array counts as an error, so callers never get
				// an empty list back.
				if (arquivos == null || arquivos.isEmpty()) {
					throw new AssinadorException("Não foram encontrados documentos para a solicitação com hashSolicitacao = "
							+ assinadorRequest.getHashSolicitacao());
				}
				// Set only after the emptiness check, so listaTotal never becomes an empty list.
				listaTotal = arquivos;

			}
		} catch (IOException e) {
			throw new AssinadorException("Serviço do assinador não está disponível!");
		}

		return arquivos;
	}

	/**
	 * Posts the signature payload as JSON and returns the hashLocalizacao from the reply. A
	 * non-200 status returns null instead of throwing, so callers must check for null; a token
	 * failure still throws.
	 */
	public String assinarDocumento(ArquivoAssinatura arquivoAssinatura, AssinadorRequest assinadorRequest)
			throws Exception {

		String token = getAccessToken(assinadorRequest);

		Gson gson = new GsonBuilder()
				.registerTypeAdapter(LocalDateTime.class, new LocalDateTimeAdapter().nullSafe())
				.disableHtmlEscaping().create();

		String json = gson.toJson(arquivoAssinatura);

		HttpPost request = new HttpPost(assinadorRequest.getUrlAssinador() + "/api/assinador/arquivo-assinatura");
		// The body is encoded as UTF-8; setContentType then replaces the entity's content type
		// with plain "application/json".
		StringEntity params = new StringEntity(json, StandardCharsets.UTF_8);
		params.setContentType("application/json");
		request.setEntity(params);
		request.setHeader(ConstantesApplet.TOKEN_HEADER, ConstantesApplet.TOKEN_HEADER_BEARER.concat(token));

		// try-with-resources closes the response, which frees the connection for the next upload
		// on the shared client.
		try (CloseableHttpResponse response = (CloseableHttpResponse) client.execute(request)) {

			if (response.getStatusLine().getStatusCode() != 200) {
				// the response is error
				return null;
			} else {
				try (BufferedReader rd = new BufferedReader(
						new InputStreamReader(response.getEntity().getContent(), StandardCharsets.UTF_8))) {
					String line = "";
					StringBuilder sb = new StringBuilder();
					while ((line = rd.readLine()) != null) {
						sb.append(line);
					}

					// The parameter variable is reassigned, so the caller's object is left
					// unchanged; an empty body makes fromJson return null, and the next line then
					// throws a NullPointerException.
					arquivoAssinatura = gson.fromJson(sb.toString(), ArquivoAssinatura.class);
					return arquivoAssinatura.getHashLocalizacao();
				}
			}
		}

	}

	/**
	 * Returns the identifier of the user who requested signing for one file. The token is fetched
	 * before the try block, so an authentication failure keeps its own message.
	 */
	public String obterCpfSolicitante(String codigoArquivo, AssinadorRequest assinadorRequest) throws Exception {

		String cpf;
		String token = getAccessToken(assinadorRequest);
		try {

			URL url = new URL(assinadorRequest.getUrlAssinador() + "/api/assinador/usuario-solicitacao/"
					+ codigoArquivo);

			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setRequestProperty(ConstantesApplet.TOKEN_HEADER, ConstantesApplet.TOKEN_HEADER_BEARER.concat(token));

			if (conn.getResponseCode() != 200) {

				if (conn.getErrorStream() != null) {
					try (BufferedReader br = new BufferedReader(
							new InputStreamReader(conn.getErrorStream(), StandardCharsets.UTF_8))) {
						StringBuilder builder = new StringBuilder();
						String output = "";
						while ((output = br.readLine()) != null) {
							builder.append(output);
						}
						throw new AssinadorException(builder.toString());
					}
				}

				throw new AssinadorException(
						"Ocorreu um erro ao tentar localizar o CPF do usuário que solicitou esta assinatura!");
			}

			try (BufferedReader br = new BufferedReader(
					new InputStreamReader(conn.getInputStream(), StandardCharsets.UTF_8))) {

				Gson gson = new GsonBuilder()
						.registerTypeAdapter(LocalDateTime.class, new LocalDateTimeAdapter().nullSafe())
						.disableHtmlEscaping().create();
				
				String output = null;
				String cpfInput = null;
				// Each line is parsed as a JSON string and only the last line's value is kept; a
				// JSON null leaves the value null.
				while ((output = br.readLine()) != null) {
					cpfInput = gson.fromJson(output, String.class);					
				}
				// The value is accepted only if it has exactly 11 characters; whether they are
				// digits is not checked.
				if (cpfInput == null || cpfInput.isEmpty() || cpfInput.length() != 11) {
					throw new AssinadorException("Não foi possível localizar o CPF do usuário que realizou esta solicitação de assinatura!");
				}
				cpf = cpfInput;
			}
		} catch (IOException e) {
			throw new AssinadorException("Serviço do assinador não está disponível!");
		}

		return cpf;
	}

	/**
	 * Asks the service whether the given username created the request, using the same URL prefix
	 * as the CPF lookup with hash and username as two extra path segments.
	 */
	public Boolean verificarSeUsuarioLogadoEoMesmoSolicitacao(AssinadorRequest assinadorRequest) throws Exception {

		Boolean usuarioEMesmoSolicitacao;
		String token = getAccessToken(assinadorRequest);
		try {

			URL url = new URL(assinadorRequest.getUrlAssinador() + "/api/assinador/usuario-solicitacao/"
					+ assinadorRequest.getHashSolicitacao()
					+ "/" + assinadorRequest.getUsername());

			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setRequestProperty(ConstantesApplet.TOKEN_HEADER, ConstantesApplet.TOKEN_HEADER_BEARER.concat(token));

			if (conn.getResponseCode() != 200) {

				if (conn.getErrorStream() != null) {
					try (BufferedReader br = new BufferedReader(
							new InputStreamReader(conn.getErrorStream(), StandardCharsets.UTF_8))) {
						StringBuilder builder = new StringBuilder();
						String output = "";
						while ((output = br.readLine()) != null) {
							builder.append(output);
						}
						throw new AssinadorException(builder.toString());
					}
				}

				throw new AssinadorException(
						"Ocorreu um erro ao tentar localizar o CPF do usuário que solicitou esta assinatura!");
			}

			try (BufferedReader br = new BufferedReader(
					new InputStreamReader(conn.getInputStream(), StandardCharsets.UTF_8))) {

				Gson gson = new GsonBuilder()
						.registerTypeAdapter(LocalDateTime.class, new LocalDateTimeAdapter().nullSafe())
						.disableHtmlEscaping().create();
				
				String output = null;
				Boolean retornoInput = null;
				// Only the last line counts; it must read true or false, and an empty body or JSON
				// null leaves the value null, which leads to the exception below.
				while ((output = br.readLine()) != null) {
					retornoInput = gson.fromJson(output, Boolean.class);					
				}
				if (retornoInput == null) {
					throw new AssinadorException("Não foi possível identificar o usuário que realizou esta solicitação de assinatura!");
				}
				usuarioEMesmoSolicitacao = retornoInput;
			}
		} catch (IOException e) {
			throw new AssinadorException("Serviço do assinador não está disponível!");
		}

		return usuarioEMesmoSolicitacao;
	}

}
