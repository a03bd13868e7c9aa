/*
 * With a limit of 11, ten characters plus two makes 12 and the whole insert is dropped. Adding one
 * instead makes exactly 11, which is accepted.
 */
package br.gov.pe.tce.applet.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class JTextFieldLimitTest {

	@Test
	public void recusaOTextoQuePassaDoLimite() throws Exception {
		JTextFieldLimit cpf = new JTextFieldLimit(11);
		cpf.insertString(0, "1234567890", null);
		cpf.insertString(10, "12", null);
		assertEquals("1234567890", cpf.getText(0, cpf.getLength()));
		cpf.insertString(10, "1", null);
		assertEquals("12345678901", cpf.getText(0, cpf.getLength()));
	}
}
