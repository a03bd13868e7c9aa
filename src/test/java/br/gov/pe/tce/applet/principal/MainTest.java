/*
 * Runs Main.main with three arguments and then with two. Three arguments must open the login
 * window with its Entrar button. Two must show the invalid-parameters message and leave no login
 * window showing.
 */
package br.gov.pe.tce.applet.principal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import br.gov.pe.tce.applet.Ambiente;
import br.gov.pe.tce.applet.view.LoginFrame;

import java.awt.Frame;

import javax.swing.JButton;
import javax.swing.SwingUtilities;

import org.junit.Test;

public class MainTest {

	@Test(timeout = 60000)
	public void tresParametrosAbremAJanelaDeLogin() throws Exception {
		// invokeAndWait builds the window on the event thread and returns only afterwards, so the
		// frame list already holds it.
		SwingUtilities.invokeAndWait(() -> Main.main(new String[] { "a1b2c3d4e5", "http://127.0.0.1:8080", "x" }));

		LoginFrame login = null;
		for (Frame frame : Frame.getFrames()) {
			if (frame instanceof LoginFrame && frame.isShowing()) {
				login = (LoginFrame) frame;
			}
		}
		assertTrue("a janela de login não abriu", login != null);
		assertNotNull(Ambiente.procurar(login.getLayeredPane(), JButton.class, "Entrar"));
		login.dispose();
	}

	@Test(timeout = 60000)
	public void outroNumeroDeParametrosMostraMensagem() throws Exception {
		// Main runs on a separate thread so this one stays free to poll for the message dialog and
		// close it.
		new Thread(() -> Main.main(new String[] { "a1b2c3d4e5", "http://127.0.0.1:8080" })).start();

		assertEquals("Parâmetros inválidos!", Ambiente.mensagemDoDialogo());
		for (Frame frame : Frame.getFrames()) {
			assertTrue(!(frame instanceof LoginFrame) || !frame.isShowing());
		}
	}
}
