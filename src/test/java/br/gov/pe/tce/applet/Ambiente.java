package br.gov.pe.tce.applet;

import br.gov.pe.tce.applet.util.ConstantesApplet;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.URI;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;

import stubs.ServicoAssinadorStub;

/**
 * O que os testes partilham: o serviço do assinador de stubs/ iniciado no próprio processo, com o
 * login apontado para ele, e a leitura dos diálogos que as janelas mostram.
 */
public class Ambiente {

	/** Inicia o serviço com os dados dados e devolve a URL do assinador. */
	public static String iniciarServico(String arquivoDados) throws IOException {
		String url = "http://127.0.0.1:" + ServicoAssinadorStub.iniciar(0, arquivoDados).getAddress().getPort();
		System.setProperty("keycloak.url", url + URI.create(ConstantesApplet.KEYCLOAK_URL).getPath());
		return url;
	}

	public static String iniciarServico() throws IOException {
		return iniciarServico("stubs/dados.json");
	}

	/** Uma URL em que nada escuta. */
	public static String urlSemServidor() throws IOException {
		try (ServerSocket livre = new ServerSocket(0)) {
			return "http://127.0.0.1:" + livre.getLocalPort();
		}
	}

	/** Espera um diálogo de mensagem na tela, fecha-o e devolve a mensagem. */
	public static String mensagemDoDialogo() throws InterruptedException {
		for (int tentativa = 0; tentativa < 300; tentativa++) {
			for (Window janela : Window.getWindows()) {
				if (janela instanceof JDialog && janela.isShowing()
						&& ((JDialog) janela).getContentPane().getComponent(0) instanceof JOptionPane) {
					String mensagem = ((JOptionPane) ((JDialog) janela).getContentPane().getComponent(0)).getMessage().toString();
					janela.dispose();
					return mensagem;
				}
			}
			Thread.sleep(100);
		}
		throw new AssertionError("nenhum diálogo apareceu");
	}

	/** O primeiro componente do tipo dado dentro do contêiner; com texto, o botão com esse texto. */
	public static <T extends Component> T procurar(Container container, Class<T> tipo, String texto) {
		for (Component componente : container.getComponents()) {
			if (tipo.isInstance(componente)
					&& (texto == null || (componente instanceof AbstractButton && texto.equals(((AbstractButton) componente).getText())))) {
				return tipo.cast(componente);
			}
			T achado = componente instanceof Container ? procurar((Container) componente, tipo, texto) : null;
			if (achado != null) {
				return achado;
			}
		}
		return null;
	}
}
