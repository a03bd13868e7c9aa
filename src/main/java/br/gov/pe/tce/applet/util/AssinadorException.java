/*
 * Checked exception that carries only a message describing a signing failure.
 */
package br.gov.pe.tce.applet.util;

public class AssinadorException extends Exception {

	private static final long serialVersionUID = 1L;

	public AssinadorException(String msg) {
		super(msg);
	}
}
