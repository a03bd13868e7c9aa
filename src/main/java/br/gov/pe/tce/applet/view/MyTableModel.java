package br.gov.pe.tce.applet.view;

import javax.swing.table.DefaultTableModel;

/**
 * Tabela dos documentos da API antiga: id, nome, assinado e código de consulta.
 */
public class MyTableModel extends DefaultTableModel {

	private static final long serialVersionUID = 1L;

	public MyTableModel() {
		super(new Object[] { "Id", "Documento", "Assinado", "Código de Consulta" }, 0);
	}
}
