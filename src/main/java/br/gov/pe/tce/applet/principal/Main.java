/*
 * Entry point that needs exactly three arguments, stores them in static fields, and hands the
 * first two to LoginFrame.preInit; the third is kept but not passed on.
 */
package br.gov.pe.tce.applet.principal;

import br.gov.pe.tce.applet.view.LoginFrame;

import javax.swing.JOptionPane;

public class Main {

	static String listaIdsDocs; 
	static String hashSolicitacao;
	static String urlAssinador;
	static String thirdParam;

	public static void main(String[] args) {

		if (args == null || args.length != 3) {
			JOptionPane.showMessageDialog(null, "Parâmetros inválidos!");
			return;
		}
		
		hashSolicitacao = args[0];
		urlAssinador = args[1];
		thirdParam = args[2];
		new LoginFrame().preInit(hashSolicitacao, urlAssinador);
	}

}
