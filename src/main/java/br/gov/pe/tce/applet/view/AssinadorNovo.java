/*
 * Shows a window listing the files of a signing request and signs the unsigned ones with a
 * smart-card key. init fetches the file list through ServiceNovo, loads the token provider and
 * only then builds the frame, because the header and table read that list while being built. The
 * table model made from the list is the shared state: a background thread started by the sign
 * button reads its signed flags, signs each pending row in table order, writes the results back
 * and reports how many succeeded. A static flag and disabled buttons keep a second run from
 * starting while one is active.
 */
package br.gov.pe.tce.applet.view;

import br.gov.pe.tce.applet.entidades.ArquivoAssinatura;
import br.gov.pe.tce.applet.entidades.AssinadorRequest;
import br.gov.pe.tce.applet.entidades.SolicitacaoArquivo;
import br.gov.pe.tce.applet.service.ConexaoAssinadorNovo;
import br.gov.pe.tce.applet.service.ServiceNovo;
import br.gov.pe.tce.applet.token.ComunicacaoToken;
import br.gov.pe.tce.applet.token.SmartCardKeyStore;
import br.gov.pe.tce.applet.util.AssinadorException;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.io.IOException;
import java.security.Provider;
import java.util.List;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextPane;
import javax.swing.ListSelectionModel;
import javax.swing.border.EmptyBorder;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;

public class AssinadorNovo extends JFrame implements ActionListener {

	private static final long serialVersionUID = 1L;

	/**
	 * Static buttons are shared by every instance of this frame; their labels double as the action
	 * commands compared in actionPerformed.
	 */
	private static JButton bAssinar = new JButton("Assinar");

	private static JButton bFechar = new JButton("Fechar");

	JLabel logo;

	JTable jtable;

	/**
	 * Static PIN field, read in actionPerformed through the class name because a local variable
	 * there shadows it.
	 */
	private static JPasswordField senha = new JPasswordField(15);

	private ServiceNovo service = new ServiceNovo();

	private JProgressBar progressBar;

	private Provider pkcsProvider;

	/**
	 * True only when the token provider loaded; it decides whether the PIN field and buttons are
	 * shown and whether an empty PIN is rejected.
	 */
	private boolean exibirSenha;

	/**
	 * Taken from the first file of the list; it stays null when the list is empty, and the header
	 * then shows an empty value.
	 */
	private String tipoSolicitacao;

	private List<SolicitacaoArquivo> listaArquivos;

	private AssinadorRequest assinadorRequest;

	//GUARDA O ESTADO DA ASSINATURA (SE ESTA EM ANDAMENTO OU NAO)
	private static boolean ASSINATURA_EM_ANDAMENTO = false;

	/**
	 * Must be called once after construction; the frame becomes visible only if fetching the list
	 * and loading the provider finish without AssinadorException. A null request shows an error
	 * and builds nothing. An IOException from loading the provider propagates to the caller.
	 */
	public void init(AssinadorRequest assinadorRequest) throws IOException {
		this.assinadorRequest = assinadorRequest;
		if (this.assinadorRequest == null) {
			JOptionPane.showMessageDialog(null, "Não foi possível iniciar o assinador: argumentos não informados!", null, JOptionPane.ERROR_MESSAGE);
		} else {
			try {
				listaArquivos = service.getArquivosSolicitacaoAssinatura(this.assinadorRequest);

				// CASO SE TENHA ARQUIVOS A SER EXIBIDOS, SETA O TIPO DE
				// SOLICITACAO
				if (!listaArquivos.isEmpty()) {
					tipoSolicitacao = listaArquivos.get(0).getTipoSolicitacao();
				}

				//Verifica se a DLL do smartcard, aponta para uma localizacao que possa 
				//ter acesso para inicializar o provider do do token 
				abrirConexaoToken();

				// INICIA COMPONENTES DA JANELA
				propriedadesFrame();

			} catch (AssinadorException e) {
				JOptionPane.showMessageDialog(null, e.getMessage(), null, JOptionPane.ERROR_MESSAGE);
				e.printStackTrace();
			}
		}
	}

	private void propriedadesFrame() {
		setTitle("Assinatura Digital de Documentos");
		setLayout(null);
		setSize(1000, 450);
		setLocationRelativeTo(null);
		setResizable(false);
		JPanel panelPrincipal = createJPanelPrincipal();
		getLayeredPane().add(panelPrincipal, JLayeredPane.DEFAULT_LAYER);

		progressBar = new JProgressBar();
		progressBar.setMinimum(0);
		progressBar.setValue(progressBar.getMinimum());
		progressBar.setStringPainted(true);
		progressBar.setSize(500, 20);
		// Null layout means the bar is placed by explicit bounds: x = (1000 - 500) / 2 = 250
		// centres it, and y = 450 * 380 / 1000 = 171 puts it at about 38% of the frame height.
		progressBar.setLocation((this.getWidth() - progressBar.getWidth()) / 2, (this.getHeight() * 380 / 1000));
		progressBar.setVisible(false);
		// The bar goes on the modal layer so it draws above the main panel, which sits on the
		// default layer.
		getLayeredPane().add(progressBar, JLayeredPane.MODAL_LAYER);

		bAssinar.addActionListener(this);
		bFechar.addActionListener(this);

		// Closing the window ends the JVM; the close button reuses this by sending a closing
		// event.
		setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		setVisible(true);
	}

	private JPanel createJPanelPrincipal() {
		// p = panel
		JPanel p = new JPanel();
		p.setBounds(0, 5, 1000, 400);
		p.setLayout(new BorderLayout());
		p.add(createCentro(), BorderLayout.CENTER);
		p.add(createTopo(), BorderLayout.NORTH);
		p.add(rodape(), BorderLayout.SOUTH);
		return p;
	}

	private void abrirConexaoToken() throws IOException {
		ComunicacaoToken token = new ComunicacaoToken();
		pkcsProvider = token.loadSmartCardDLL();

		// A null provider leaves exibirSenha false, so the footer is built empty and no signing
		// can start.
		exibirSenha = (pkcsProvider != null);
	}

	// CRIACAO DO PAINEL DA TABELA COM OS ARQUIVOS
	private JTable createJtableArquivos(MyTableModelNovo model) {
		// A model is built only when none is passed; each row holds type, name, signed flag and
		// code. A file counts as signed when its signature list is non-empty, and only then is its
		// code shown. For example, a file with no signatures gets false and "". getAssinaturas
		// must return a list, since isEmpty is called on it.
		if (model == null) {
			model = new MyTableModelNovo();

			for (SolicitacaoArquivo arquivo : listaArquivos) {
				String tipoArquivo = arquivo.getTipoArquivo();
				String nomeArquivo = arquivo.getNomeArquivo();
				List<ArquivoAssinatura> assinaturas = arquivo.getAssinaturas();
				String codigoArquivo = "";
				boolean assinado = false;
				// DEIXA COMO "TRUE" SE TIVER ASSINATURA
				if (!assinaturas.isEmpty()) {
					if (arquivo.getCodigoArquivo() != null) {
						codigoArquivo = arquivo.getCodigoArquivo();
					}
					assinado = true;
				}
				model.addRow(new Object[] { tipoArquivo, nomeArquivo, assinado, codigoArquivo });
			}
		}

		// Cells are never editable, so the signed flag and code change only when the signing
		// thread writes to the model.
		jtable = new JTable(model) {
			private static final long serialVersionUID = 1L;

			@Override
			public boolean isCellEditable(int row, int column) {
				return false;
			}
		};
		jtable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		jtable.getColumnModel().getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		jtable.setCellSelectionEnabled(true);

		// Column 0 is centred text; column 2 holds Boolean flags drawn as icons by IconRenderer.
		jtable.getColumnModel().getColumn(0).setCellRenderer(new TextCenterRenderer());
		jtable.getColumnModel().getColumn(2).setCellRenderer(new IconRenderer());

		jtable.getColumnModel().getColumn(0).setPreferredWidth(260);
		jtable.getColumnModel().getColumn(1).setPreferredWidth(200);
		jtable.getColumnModel().getColumn(2).setPreferredWidth(10);
		jtable.getColumnModel().getColumn(3).setPreferredWidth(180);

		return jtable;

	}

	private JPanel createTopo() {
		// Two stacked rows: the logo, then an HTML pane with the request hash and request type,
		// each replaced by an empty string when null.
		JPanel pTotal = new JPanel(new GridLayout(2, 1));
		ImageIcon icon = new ImageIcon(getClass().getResource("/LogoTCE.png"));
		logo = new JLabel(icon);
		logo.setBounds(0, 20, 200, 30);
		pTotal.add(logo);
		JPanel panelLabels = new JPanel(new GridLayout(1, 1));
		panelLabels.setBorder(new EmptyBorder(10, 10, 0, 0));

		JTextPane labelSolicitacao = new JTextPane();
		labelSolicitacao.setContentType("text/html");
		labelSolicitacao.setText("<html><b>Hash de Solicitação: </b>" + (assinadorRequest.getHashSolicitacao() != null ? assinadorRequest.getHashSolicitacao() : "") + "<br/><b>Tipo de Solicitação: </b>" + (tipoSolicitacao != null ? tipoSolicitacao : "")
				+ "</html>");
		labelSolicitacao.setEditable(false);
		labelSolicitacao.setBackground(null);
		labelSolicitacao.setBorder(null);
		// Makes the HTML pane use the component's own font instead of the editor default.
		labelSolicitacao.putClientProperty(JEditorPane.HONOR_DISPLAY_PROPERTIES, Boolean.TRUE);

		panelLabels.add(labelSolicitacao);
		pTotal.add(panelLabels);
		return pTotal;
	}

	private JPanel createCentro() {
		// p = panel
		JPanel pTotal = new JPanel(new GridLayout(1, 1));
		pTotal.setBorder(new EmptyBorder(10, 10, 0, 23));
		// Passing null makes the table build its model from listaArquivos, which init must already
		// have filled.
		pTotal.add(new JScrollPane(createJtableArquivos(null)));
		return pTotal;
	}

	private JPanel rodape() {
		// p = panel
		JPanel p = new JPanel(new GridLayout(1, 1));
		// GridLayout with one row and two components makes two columns, so the PIN field and
		// buttons sit side by side.
		if (exibirSenha) {
			p.add(rodapeSenha());
			p.add(rodapeBotoes());
		}
		return p;
	}

	private JPanel rodapeSenha() {
		JPanel p = new JPanel(new GridBagLayout());

		JLabel label = new JLabel("Senha Token (PIN):   ");
		p.add(label);
		senha.setEnabled(true);
		p.add(senha);
		return p;
	}

	private JPanel rodapeBotoes() {
		JPanel p = new JPanel();
		bAssinar.setEnabled(true);
		p.add(bAssinar);
		bFechar.setEnabled(true);
		p.add(bFechar);
		return p;
	}

	//MANTEM CONFIGURACOES APOS ASSINATURA
	public void reabilitarBotoesAposAssinatura() {
		// Clears the in-progress flag and re-enables both buttons. It runs after the empty-PIN
		// warning and in the thread's finally block, so every run ends with the buttons usable.
		ASSINATURA_EM_ANDAMENTO = false;
		bAssinar.setEnabled(true);
		bFechar.setEnabled(true);
	}

	@Override
	public void actionPerformed(ActionEvent e) {

		// Both buttons are disabled before the flag is checked, so a click arriving during a run
		// leaves them disabled until that run's finally re-enables them.
		if (e.getActionCommand().equals("Assinar")) {

			//REMOVE A ACAO DOS BOTOES
			bAssinar.setEnabled(false);
			bFechar.setEnabled(false);

			//TRAVA ACAO DO BOTAO ASSINAR QUANDO O PROCESSO ESTA EM ANDAMENTO
			if (!ASSINATURA_EM_ANDAMENTO) {
				ASSINATURA_EM_ANDAMENTO = true;

				String senha = new String(AssinadorNovo.senha.getPassword());
				// An empty PIN is rejected only when the PIN field is shown.
				if (exibirSenha && senha.isEmpty()) {
					JOptionPane.showMessageDialog(null, "Digite a senha do token!", null, JOptionPane.WARNING_MESSAGE);
					reabilitarBotoesAposAssinatura();
				} else {
					// SEPARA A THREAD DA ASSINATURA DA INTERFACE
					new Thread(new Runnable() {
						@Override
						public void run() {
							try {
								DefaultTableModel modelArquivos = (DefaultTableModel) jtable.getModel();
								// LISTA PARA GUARDAR DOCUMENTOS PENDENTES DE
								// ASSINATURA
								Vector<Object> pendentesAssinatura = new Vector<Object>();
								// The first pass counts rows whose flag in column 2 is false; that
								// count becomes the bar maximum and the total used in the final
								// message.
								for (int i = 0; i < modelArquivos.getDataVector().size(); i++) {
									// LINHA INDIVIDUAL DA TABELA
									Vector dados = (Vector) modelArquivos.getDataVector().get(i);
									if (!(Boolean) dados.get(2)) {
										// ADICIONA O VETOR(LINHA
										// INDIVIDUAL) SE NAO FOI ASSINADA
										// AINDA
										pendentesAssinatura.add(dados);
									}
								}
								boolean semPendentes = pendentesAssinatura.isEmpty();

								if (semPendentes) {
									// CASO NAO SE TENHA DOCUMENTO PARA
									// SER ASSINADO
									JOptionPane.showMessageDialog(null, "Não existem documentos disponíveis para assinar!", null, JOptionPane.WARNING_MESSAGE);
								} else {
									// CASO SE TENHA DOCUMENTOS PARA ASSINAR
									progressBar.setVisible(true);
									progressBar.setMinimum(0);
									progressBar.setMaximum(pendentesAssinatura.size());
									progressBar.setValue(progressBar.getMinimum());

									ComunicacaoToken token = new ComunicacaoToken();
									// If no key store is returned, nothing is signed and no result
									// message appears, but finally still re-enables the buttons.
									SmartCardKeyStore keyStore = token.abrirConexaoToken(pkcsProvider, senha);
									// APOS PEGAR LOGIN E SENHA E CONFIGURAR O KEYSTORE, JA ENTRA NO PROCESSO DE
									// ASSINATURAR OS DOCUMENTOS PENDENTES
									if (keyStore != null) {
										int docAssinados = 0;
										for (int i = 0; i < modelArquivos.getDataVector().size(); i++) {
											Vector dados = (Vector) modelArquivos.getDataVector().get(i);
											boolean jaAssinado = (Boolean) dados.get(2);
											if (!jaAssinado) {
												// Row i is matched to entry i of
												// ConexaoAssinadorNovo.listaTotal, so that list must
												// hold the files in the same order as the table
												// rows.
												SolicitacaoArquivo arquivo = ConexaoAssinadorNovo.listaTotal.get(i);
												// CAPTURA O CODIGO DO ARQUIVO NO SERVIDOR, APOS ASSINAR O DOCUMENTO
												String hashLocalizacao = service.assinarDocumento(assinadorRequest, arquivo, keyStore);
												// A null result leaves the row unsigned, so a later
												// click retries it. The bar advances for failures
												// too, so it reaches its maximum once every pending
												// row has been tried.
												if (hashLocalizacao != null) {
													// ATUALIZA O MODEL(TABLE), APOS ASSINATURA REALIZADA
													// COM SUCESSO
													modelArquivos.setValueAt(true, i, 2);
													// ADICIONA NA COLUNA CODIGO DO DOCUMENTO (COLUNA A MAIS PARA
													// A TABELA), APOS ASSINATURA REALIZADA COM SUCESSO
													modelArquivos.setValueAt(arquivo.getCodigoArquivo(), i, 3);
													docAssinados++;
												}
												progressBar.setValue(progressBar.getValue() + 1);
											}
										}
										progressBar.setVisible(false);
										// MENSAGEM DE RESULTADO APOS ASSINAR
										// OS DOCUMENTOS
										if (docAssinados == 0) {
											JOptionPane.showMessageDialog(null, "Nenhum documento foi assinado!", null, JOptionPane.WARNING_MESSAGE);
										} else if (docAssinados < pendentesAssinatura.size()) {
											JOptionPane.showMessageDialog(null, "Apenas " + docAssinados + " de " + pendentesAssinatura.size() + " documentos foram assinados com sucesso!", null, JOptionPane.WARNING_MESSAGE);
										} else if (docAssinados == 1) {
											JOptionPane.showMessageDialog(null, "Documento assinado com sucesso!", null, JOptionPane.INFORMATION_MESSAGE);
										} else {
											JOptionPane.showMessageDialog(null, docAssinados + " documentos assinados com sucesso!", null, JOptionPane.INFORMATION_MESSAGE);
										}
									}
								}
							} catch (Exception e) {
								// Any exception from the token or the service hides the bar and
								// shows its message; rows signed before the failure keep their
								// updated flag and code.
								progressBar.setVisible(false);
								JOptionPane.showMessageDialog(null, "Não foi possível assinar os documentos: " + e.getMessage(), null, JOptionPane.ERROR_MESSAGE);
								e.printStackTrace();
							} finally {
								reabilitarBotoesAposAssinatura();
							}
						}
					}).start();
				}
			}
		} else if (e.getActionCommand().equals("Fechar")) {
			// The closing event makes the frame run its exit-on-close operation, as if the
			// window's close box had been pressed.
			this.dispatchEvent(new WindowEvent(this, WindowEvent.WINDOW_CLOSING));
		}
	}

	class IconRenderer extends DefaultTableCellRenderer {
		private static final long serialVersionUID = 1L;

		@Override
		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
			JLabel label = (JLabel) super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
			String iconName = "unchecked.png";
			// Identity with Boolean.TRUE matches the autoboxed true stored in the model; any other
			// value, null included, shows the unchecked icon. The text is cleared so "true" or
			// "false" is not drawn beside the icon.
			if (Boolean.TRUE == value) {
				iconName = "checked.png";
			}
			label.setIcon(new ImageIcon(getClass().getResource("/" + iconName)));
			label.setText("");
			label.setHorizontalAlignment(JLabel.CENTER);
			return label;
		}
	}

	class TextCenterRenderer extends DefaultTableCellRenderer {
		private static final long serialVersionUID = 1L;

		@Override
		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
			JLabel label = (JLabel) super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
			label.setHorizontalAlignment(JLabel.CENTER);
			return label;
		}
	}

}
