/*
 * Stand-in for the signer service (REST under /api/assinador/ and the older /api/consultarDocumentos,
 * /api/enviar/documento) and for the sign-in server (OAuth2 password grant at the path of
 * ConstantesApplet.KEYCLOAK_URL), neither of which can be had here. It reads users, signing requests
 * and documents from a data file (stubs/dados.json) into the project's own entities, keeps what it is
 * sent in memory and answers from it. Listens on 127.0.0.1 only.
 * Usage: ServicoAssinadorStub PORT DATA_FILE
 */
package stubs;

import br.gov.pe.tce.applet.entidades.ArquivoAssinatura;
import br.gov.pe.tce.applet.entidades.Assinantes;
import br.gov.pe.tce.applet.entidades.Documentos;
import br.gov.pe.tce.applet.entidades.ModoAssinatura;
import br.gov.pe.tce.applet.entidades.Solicitacao;
import br.gov.pe.tce.applet.entidades.SolicitacaoArquivo;
import br.gov.pe.tce.applet.util.ConstantesApplet;
import br.gov.pe.tce.applet.util.LocalDateTimeAdapter;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.HexFormat;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class ServicoAssinadorStub {

	/** Conteúdo do arquivo de dados: usuários (login = CPF, senha), solicitações e documentos. */
	static class Dados {
		Map<String, String> usuarios = new HashMap<>();
		List<Solicitacao> solicitacoes = new ArrayList<>();
		List<Documentos> documentos = new ArrayList<>();
	}

	private final Gson gson = new GsonBuilder()
			.registerTypeAdapter(LocalDateTime.class, new LocalDateTimeAdapter().nullSafe())
			.disableHtmlEscaping().create();
	private final Dados dados;
	private final Set<String> tokens = new HashSet<>();

	public static void main(String[] args) throws IOException {
		HttpServer servidor = iniciar(Integer.parseInt(args[0]), args[1]);
		System.out.println("Serviço do assinador em http://127.0.0.1:" + servidor.getAddress().getPort());
	}

	/** Inicia o servidor na porta dada (0 escolhe uma livre) com os dados do arquivo. */
	public static HttpServer iniciar(int porta, String arquivoDados) throws IOException {
		ServicoAssinadorStub stub = new ServicoAssinadorStub(arquivoDados);
		HttpServer servidor = HttpServer.create(new InetSocketAddress("127.0.0.1", porta), 0);
		servidor.createContext(URI.create(ConstantesApplet.KEYCLOAK_URL).getPath(), stub::token);
		servidor.createContext("/api/assinador/", stub::assinador);
		servidor.createContext("/api/consultarDocumentos/", stub::consultarDocumentos);
		servidor.createContext("/api/enviar/documento", stub::enviarDocumento);
		servidor.start();
		return servidor;
	}

	private ServicoAssinadorStub(String arquivoDados) throws IOException {
		try (Reader leitor = Files.newBufferedReader(Paths.get(arquivoDados), StandardCharsets.UTF_8)) {
			dados = gson.fromJson(leitor, Dados.class);
		}
		for (Solicitacao solicitacao : dados.solicitacoes) {
			for (SolicitacaoArquivo arquivo : solicitacao.getArquivos()) {
				arquivo.setTipoSolicitacao(solicitacao.getTipoSolicitacao());
			}
		}
	}

	private void token(HttpExchange troca) throws IOException {
		Map<String, String> form = new HashMap<>();
		for (String par : corpo(troca).split("&")) {
			String[] chaveValor = par.split("=", 2);
			// Keycloak requires client_id for a password grant and checks any client secret; this
			// stub ignores every form field other than username, password and grant_type.
			form.put(URLDecoder.decode(chaveValor[0], StandardCharsets.UTF_8),
					chaveValor.length > 1 ? URLDecoder.decode(chaveValor[1], StandardCharsets.UTF_8) : "");
		}
		String senha = dados.usuarios.get(form.get("username"));
		if (!"POST".equals(troca.getRequestMethod()) || !ConstantesApplet.KEYCLOAK_GRANT_TYPE.equals(form.get("grant_type"))
				|| senha == null || !senha.equals(form.get("password"))) {
			// Keycloak answers bad credentials with 401 and a JSON error object, and an
			// unsupported grant type with 400; this stub sends 401 with plain text for every
			// failure, a non-POST request included.
			responder(troca, 401, "Login e/ou senha inválidos.");
			return;
		}
		// Keycloak issues a signed JWT access token that expires, with a refresh token beside it;
		// here the token is a random UUID that stays valid while the process runs, and the reply
		// holds that single field.
		String token = UUID.randomUUID().toString();
		tokens.add(token);
		responder(troca, 200, gson.toJson(Map.of(ConstantesApplet.TOKEN_NAME, token)));
	}

	private void assinador(HttpExchange troca) throws IOException {
		String autorizacao = troca.getRequestHeaders().getFirst(ConstantesApplet.TOKEN_HEADER);
		if (autorizacao == null || !autorizacao.startsWith(ConstantesApplet.TOKEN_HEADER_BEARER)
				|| !tokens.contains(autorizacao.substring(ConstantesApplet.TOKEN_HEADER_BEARER.length()))) {
			responder(troca, 401, "Usuário não autenticado!");
			return;
		}
		String[] partes = troca.getRequestURI().getPath().substring("/api/assinador/".length()).split("/");
		boolean get = "GET".equals(troca.getRequestMethod());

		if (get && partes.length == 2 && partes[0].equals("solicitacao-arquivos")) {
			Solicitacao solicitacao = solicitacao(partes[1]);
			if (solicitacao == null) {
				responder(troca, 404, "Solicitação de assinatura não encontrada: " + partes[1]);
			} else {
				responder(troca, 200, gson.toJson(solicitacao.getArquivos()));
			}
		} else if (get && partes.length == 3 && partes[0].equals("usuario-solicitacao")) {
			Solicitacao solicitacao = solicitacao(partes[1]);
			responder(troca, 200, gson.toJson(solicitacao != null && partes[2].equals(solicitacao.getUsuarioSolicitacao())));
		} else if (get && partes.length == 2 && partes[0].equals("usuario-solicitacao")) {
			String dono = null;
			for (Solicitacao solicitacao : dados.solicitacoes) {
				for (SolicitacaoArquivo arquivo : solicitacao.getArquivos()) {
					if (partes[1].equals(arquivo.getCodigoArquivo())) {
						dono = solicitacao.getUsuarioSolicitacao();
					}
				}
			}
			if (dono == null) {
				responder(troca, 404, "Arquivo não encontrado: " + partes[1]);
			} else {
				responder(troca, 200, gson.toJson(dono));
			}
		} else if (!get && partes.length == 1 && partes[0].equals("arquivo-assinatura")) {
			ArquivoAssinatura assinatura = gson.fromJson(corpo(troca), ArquivoAssinatura.class);
			SolicitacaoArquivo arquivo = null;
			for (Solicitacao solicitacao : dados.solicitacoes) {
				for (SolicitacaoArquivo candidato : solicitacao.getArquivos()) {
					if (candidato.getId() == assinatura.getSolicitacaoArquivoId()) {
						arquivo = candidato;
					}
				}
			}
			if (arquivo == null) {
				responder(troca, 404, "Arquivo não encontrado: " + assinatura.getSolicitacaoArquivoId());
				return;
			}
			byte[] assinado = arquivo.getModoAssinatura() == ModoAssinatura.P7S ? assinatura.getArquivoAssinatura()
					: assinatura.getHashAssinado().getBytes(StandardCharsets.UTF_8);
			assinatura.setHashLocalizacao(sha256(assinado));
			arquivo.getAssinaturas().add(assinatura);
			String json = gson.toJson(assinatura);
			System.out.println(json);
			responder(troca, 200, json);
		} else {
			responder(troca, 404, "Recurso não encontrado.");
		}
	}

	private void consultarDocumentos(HttpExchange troca) throws IOException {
		String ids = troca.getRequestURI().getPath().substring("/api/consultarDocumentos/".length());
		List<Documentos> encontrados = new ArrayList<>();
		for (String id : ids.split(",")) {
			Documentos documento = documento(Long.parseLong(id.trim()));
			if (documento != null) {
				encontrados.add(documento);
			}
		}
		responder(troca, 200, gson.toJson(encontrados));
	}

	private void enviarDocumento(HttpExchange troca) throws IOException {
		Documentos enviado = gson.fromJson(corpo(troca), Documentos.class);
		Documentos documento = documento(enviado.getDocID());
		if (documento == null) {
			responder(troca, 404, "Documento não encontrado: " + enviado.getDocID());
			return;
		}
		documento.setListaAssinantes(enviado.getListaAssinantes());
		boolean assinado = false;
		if (enviado.getListaAssinantes() != null) {
			for (Assinantes assinante : enviado.getListaAssinantes()) {
				assinado |= assinante.getHashDocAssinado() != null && !assinante.getHashDocAssinado().isEmpty();
			}
		}
		documento.setDocAssinado(assinado);
		String json = gson.toJson(documento);
		System.out.println(json);
		responder(troca, 200, json);
	}

	private Solicitacao solicitacao(String hash) {
		for (Solicitacao solicitacao : dados.solicitacoes) {
			if (hash.equals(solicitacao.getHashSolicitacao())) {
				return solicitacao;
			}
		}
		return null;
	}

	private Documentos documento(long id) {
		for (Documentos documento : dados.documentos) {
			if (documento.getDocID() == id) {
				return documento;
			}
		}
		return null;
	}

	private static String sha256(byte[] conteudo) {
		try {
			return HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(conteudo));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	private static String corpo(HttpExchange troca) throws IOException {
		return new String(troca.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
	}

	private static void responder(HttpExchange troca, int status, String corpo) throws IOException {
		byte[] bytes = corpo.getBytes(StandardCharsets.UTF_8);
		troca.getResponseHeaders().set("Content-Type", (status == 200 ? "application/json" : "text/plain") + "; charset=UTF-8");
		troca.sendResponseHeaders(status, bytes.length);
		try (OutputStream saida = troca.getResponseBody()) {
			saida.write(bytes);
		}
	}
}
