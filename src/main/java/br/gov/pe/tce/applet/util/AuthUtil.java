package br.gov.pe.tce.applet.util;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

/**
 * Obtém o token de acesso no servidor de autenticação (OAuth2, grant type password). A URL do
 * token é ConstantesApplet.KEYCLOAK_URL, salvo quando a propriedade de sistema keycloak.url
 * indica outra.
 */
public class AuthUtil {

	/**
	 * Devolve o token, ou null quando o servidor recusa o login e a senha. Lança
	 * AssinadorException quando o servidor não pode ser alcançado.
	 */
	public static String getAccessToken(String username, String password) throws AssinadorException {
		HttpPost post = new HttpPost(System.getProperty("keycloak.url", ConstantesApplet.KEYCLOAK_URL));
		List<NameValuePair> parametros = new ArrayList<>();
		parametros.add(new BasicNameValuePair("client_id", ConstantesApplet.KEYCLOAK_CLIENT_ID));
		parametros.add(new BasicNameValuePair("client_secret", ConstantesApplet.KEYCLOAK_CLIENT_SECRET));
		parametros.add(new BasicNameValuePair("grant_type", ConstantesApplet.KEYCLOAK_GRANT_TYPE));
		parametros.add(new BasicNameValuePair("username", username));
		parametros.add(new BasicNameValuePair("password", password));
		post.setEntity(new UrlEncodedFormEntity(parametros, StandardCharsets.UTF_8));

		try (CloseableHttpClient client = HttpClientBuilder.create().build();
				CloseableHttpResponse response = client.execute(post)) {
			if (response.getStatusLine().getStatusCode() != 200) {
				return null;
			}
			JsonObject json = JsonParser.parseString(EntityUtils.toString(response.getEntity(), StandardCharsets.UTF_8)).getAsJsonObject();
			return json.has(ConstantesApplet.TOKEN_NAME) ? json.get(ConstantesApplet.TOKEN_NAME).getAsString() : null;
		} catch (IOException e) {
			throw new AssinadorException("Serviço de autenticação não está disponível!");
		}
	}
}
