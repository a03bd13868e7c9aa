/*
 * Drives AssinadorNovo from start to exit against the service that Ambiente.iniciarServico starts.
 * The window is initialised on the event thread, then each press is queued with invokeLater so the
 * test thread is free to read each dialog text through Ambiente.mensagemDoDialogo. A
 * SecurityManager records the System.exit status instead of ending the JVM.
 */
package br.gov.pe.tce.applet.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import br.gov.pe.tce.applet.Ambiente;
import br.gov.pe.tce.applet.entidades.AssinadorRequest;

import java.lang.reflect.InvocationTargetException;
import java.security.Permission;

import javax.swing.JButton;
import javax.swing.JPasswordField;
import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * A janela de assinatura como o login a abre: lista, pede o PIN, assina no token, marca as
 * linhas e fecha o programa.
 */
public class AssinadorNovoTest {

	@Test(timeout = 60000)
	@SuppressWarnings("removal")
	public void assinaOsPendentesEFechaOPrograma() throws Exception {
		String url = Ambiente.iniciarServico();
		AssinadorNovo janela = new AssinadorNovo();
		SwingUtilities.invokeAndWait(() -> {
			try {
				janela.init(new AssinadorRequest("a1b2c3d4e5", url, "12345678901", "senha123"));
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		});
		JButton assinar = Ambiente.procurar(janela.getLayeredPane(), JButton.class, "Assinar");
		JPasswordField pin = Ambiente.procurar(janela.getLayeredPane(), JPasswordField.class, null);
		assertTrue("o módulo do token não carregou: sem PIN nem botões", assinar != null && pin != null);
		assertEquals(2, janela.jtable.getRowCount());
		assertEquals(false, janela.jtable.getValueAt(0, 2));

		// With the PIN field still empty, the first press must be refused before anything is
		// signed.
		SwingUtilities.invokeLater(assinar::doClick);
		assertEquals("Digite a senha do token!", Ambiente.mensagemDoDialogo());

		pin.setText("1234");
		SwingUtilities.invokeLater(assinar::doClick);
		assertEquals("2 documentos assinados com sucesso!", Ambiente.mensagemDoDialogo());
		assertEquals(true, janela.jtable.getValueAt(0, 2));
		assertEquals("ARQ-2026-0011", janela.jtable.getValueAt(0, 3));
		assertEquals("ARQ-2026-0012", janela.jtable.getValueAt(1, 3));

		// Polls every 50 ms until the window enables the button again after signing.
		while (!assinar.isEnabled()) {
			Thread.sleep(50);
		}
		SwingUtilities.invokeLater(assinar::doClick);
		assertEquals("Não existem documentos disponíveis para assinar!", Ambiente.mensagemDoDialogo());

		// A one-element array lets the anonymous manager store the status; if exit is never
		// called, -1 stays and the last assert fails.
		int[] saida = { -1 };
		// The empty checkPermission allows every other operation while this manager is installed,
		// so only exit is stopped.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission permissao) {
			}

			@Override
			public void checkExit(int status) {
				saida[0] = status;
				throw new SecurityException("saída interceptada pelo teste");
			}
		});
		try {
			while (!assinar.isEnabled()) {
				Thread.sleep(50);
			}
			// invokeAndWait carries the exception thrown on the event thread back here, wrapped.
			SwingUtilities.invokeAndWait(Ambiente.procurar(janela.getLayeredPane(), JButton.class, "Fechar")::doClick);
		} catch (InvocationTargetException e) {
			// o System.exit interceptado sobe como SecurityException
		} finally {
			// Done in finally so the manager is removed even when the click fails.
			System.setSecurityManager(null);
		}
		assertEquals(0, saida[0]);
	}
}
