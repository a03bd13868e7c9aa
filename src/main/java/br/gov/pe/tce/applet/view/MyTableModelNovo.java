package br.gov.pe.tce.applet.view;

import javax.swing.table.DefaultTableModel;

/**
 * Tabela dos arquivos da solicitação: tipo, nome, assinado e código do arquivo.
 */
public class MyTableModelNovo extends DefaultTableModel {

	private static final long serialVersionUID = 1L;

	public MyTableModelNovo() {
		super(new Object[] { "Tipo de Arquivo", "Nome do Arquivo", "Assinado", "Código do Arquivo" }, 0);
	}
}
