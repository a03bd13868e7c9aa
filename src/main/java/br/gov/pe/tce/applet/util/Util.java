/*
 * True for null and for the empty string; blank text counts as filled.
 */
package br.gov.pe.tce.applet.util;

public class Util {

	public static boolean isNullOrEmpty(String valor) {
		return valor == null || valor.isEmpty();
	}
}
