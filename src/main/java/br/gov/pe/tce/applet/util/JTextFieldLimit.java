package br.gov.pe.tce.applet.util;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
 * Documento de campo de texto que recusa o texto que passaria do limite de caracteres.
 */
public class JTextFieldLimit extends PlainDocument {

	private static final long serialVersionUID = 1L;

	private final int limite;

	public JTextFieldLimit(int limite) {
		this.limite = limite;
	}

	@Override
	public void insertString(int offset, String str, AttributeSet attr) throws BadLocationException {
		if (str != null && getLength() + str.length() <= limite) {
			super.insertString(offset, str, attr);
		}
	}
}
