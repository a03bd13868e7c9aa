/*
 * Holds static constants shared across the program: parameter and attribute key strings,
 * separators, a temporary file name, ICP-Brasil certificate attribute object identifiers, and
 * settings for requesting and sending an OAuth bearer token. Because every member is static,
 * callers read the values straight from the class without an instance, and the object identifiers
 * are built once when the class is initialized.
 */
package br.gov.pe.tce.applet.util;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;

public class ConstantesApplet {

	public static final String NUM_PIN = "numPin";
	public static final String STR_HEXA_CONTEUDO = "strHexaConteudo";
	public static final String STR_HEXA_DOCUMENTO = "strHexaDocumento";
	public static final String STR_HEXA_DOCUMENTO_ASSINADO = "strHexaDocumentoAssinado";
	public static final String STR_HEXA_HASH = "strHexaHash";
	public static final String STR_HEXA_PUB_KEY = "strHexaPubKey";
	public static final String KEY_STORE = "keyStore";
	public static final String URL_RETORNO_APPLET = "URL_RETORNO_APPLET";
	/**
	 * A bare file name with no directory part.
	 */
	public static final String NM_TEMP_FILE = "signed.pdf";
	/**
	 * Booleans kept as the strings "true" and "false", the same text that Boolean.toString
	 * produces and Boolean.parseBoolean accepts.
	 */
	public static final String CD_VERDADEIRO = "true";
	public static final String CD_FALSO = "false";
	public static final String DS_AGUARDANDO_ASSINATURA = "aguardando_assinatura";
	/**
	 * Semicolon separates general string items and comma separates document identifiers, so the
	 * two kinds of list split on different characters.
	 */
	public static final String SEPARADOR_STRING = ";";
	public static final String SEPARADOR_ID_DOCUMENTO = ",";
	public static final String LISTA_DOCUMENTOS_ASSINADO = "listaDocumentosAssinados";
	public static final String STR_URL_ARQUIVOS = "urlsArquivos";
	/**
	 * Read once from the java.io.tmpdir system property when the class is initialized, so later
	 * changes to that property are not seen here.
	 */
	public static String TMP_DIR = System.getProperty("java.io.tmpdir");
	public static String LINK_SEPARATOR = "/";
	public static String MSG_ERRO = "msgErro";
	public static String PARAM1 = "param1";
	public static String CAMINHO_SERVLET = "caminhoServlet";
	public static String MATRICULA_USUARIO = "matriculaUsuario";
	public static final String ASSINATURA_REASON = "ASSINATURA.REASON";
	public static final String DATA_CERTIFICADO_EXPIRADA = "dataCertificadoExpirada";
	public static String ID_DOCUMENTO = "idDocumento";
	public static final String SITE_CONSULTA = "siteConsulta";
	public static final String DADOS_ASSINADOR = "dadosAssinador";
	public static final String DADOS_DOCUMENTO = "dadosDocumento";
	
	// OIDs de atributos de certificados ICP-Brasil
	public final static ASN1ObjectIdentifier OID_PF_DADOS_TITULAR = new ASN1ObjectIdentifier("2.16.76.1.3.1");
	/**
	 * The ASN1ObjectIdentifier constructor checks each dotted string when the class loads, so a
	 * malformed value would fail class initialization instead of a later lookup. These identifiers
	 * share the 2.16.76.1.3 arc and differ only in the last component.
	 */
	public final static ASN1ObjectIdentifier OID_PJ_RESPONSAVEL = new ASN1ObjectIdentifier("2.16.76.1.3.2");
	public final static ASN1ObjectIdentifier OID_PJ_CNPJ = new ASN1ObjectIdentifier("2.16.76.1.3.3");
	public final static ASN1ObjectIdentifier OID_PJ_DADOS_RESPONSAVEL = new ASN1ObjectIdentifier("2.16.76.1.3.4");
	public final static ASN1ObjectIdentifier OID_PF_ELEITORAL = new ASN1ObjectIdentifier("2.16.76.1.3.5");
	public final static ASN1ObjectIdentifier OID_PF_INSS = new ASN1ObjectIdentifier("2.16.76.1.3.6");
	public final static ASN1ObjectIdentifier OID_PJ_INSS = new ASN1ObjectIdentifier("2.16.76.1.3.7");
	public final static ASN1ObjectIdentifier OID_PJ_NOME_EMPRESARIAL = new ASN1ObjectIdentifier("2.16.76.1.3.8");
	/**
	 * Unlike the constants above, this identifier sits outside the 2.16.76.1.3 arc.
	 */
	public final static ASN1ObjectIdentifier OID_NT_PRINCIPAL_NAME = new ASN1ObjectIdentifier("1.3.6.1.4.1.311.20.2.3");

	public static final String MN001 = "MN001";
	/**
	 * In an OAuth 2.0 token response, the token itself is carried under the field name
	 * access_token.
	 */
	public static final String TOKEN_NAME = "access_token";
	public static final String TOKEN_HEADER = "Authorization";
	/**
	 * Ends with a space so a token can be appended directly to form an Authorization header value
	 * in the Bearer scheme.
	 */
	public static final String TOKEN_HEADER_BEARER = "Bearer ";
	public static final String KEYCLOAK_URL = "https://auth.example/auth/realms/sistemas/protocol/openid-connect/token";
	public static final String KEYCLOAK_CLIENT_ID = "<KEYCLOAK_CLIENT_ID>";
	public static final String KEYCLOAK_CLIENT_SECRET = "<KEYCLOAK_CLIENT_SECRET>";
	/**
	 * Under the password grant, the token request carries a user's credentials along with the
	 * client id and secret.
	 */
	public static final String KEYCLOAK_GRANT_TYPE = "password";
}
