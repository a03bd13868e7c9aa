/*
 * Builds a Swing window that lists documents and signs them with a smart-card token. On
 * construction it asks Service for the document table, and only if that load succeeded it loads
 * the token provider through ComunicacaoToken, whose result decides whether a PIN field is shown.
 * The carregouArquivos and exibirSenha flags set during construction decide which controls are
 * added or enabled. Pressing Assinar opens the token with the PIN on a background thread and signs
 * each unsigned row through Service, marking the row and filling in its consultation code as each
 * signature succeeds.
 */
package br.gov.pe.tce.applet.view;

import br.gov.pe.tce.applet.entidades.Documentos;
import br.gov.pe.tce.applet.service.ConexaoAssinador;
import br.gov.pe.tce.applet.service.Service;
import br.gov.pe.tce.applet.token.ComunicacaoToken;
import br.gov.pe.tce.applet.token.SmartCardKeyStore;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.security.PrivateKey;
import java.security.Provider;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;

public class Assinador extends JFrame implements ActionListener {
	
	private static final long serialVersionUID = 1L;
	/**
	 * The buttons and PIN field are static, so every instance of this frame shares the same
	 * components.
	 */
	private static JButton bAssinar = new JButton("Assinar");
	private static JButton bFechar = new JButton("Fechar");
	JLabel logo;
	JTable jtable;
	private static JPasswordField senha = new JPasswordField(15);

	private String ids;
	private String urlAssinador;
	private Service service = new Service();
	private boolean carregouArquivos = false;
	private JProgressBar progressBar;
	private Provider pkcsProvider;
	private boolean exibirSenha;
	
	/**
	 * The frame is built and shown only when both arguments are non-null; otherwise the error
	 * dialog appears and no window opens.
	 */
	public void init(String ids, String urlAssinador) throws IOException {
		this.ids = ids;
		this.urlAssinador = urlAssinador;
		
		if (this.ids != null && this.urlAssinador != null) {
			propriedadesFrame();
		}
		else {
			JOptionPane.showMessageDialog(null, "Não foi possível iniciar o assinador: argumentos não informados!", null, JOptionPane.ERROR_MESSAGE);
		}
	}
	
	private void propriedadesFrame() throws IOException {
		setTitle("Assinatura Digital de Documentos");
		// The null layout means children are placed by absolute bounds. The progress bar goes on
		// MODAL_LAYER so it is drawn above the table panel on DEFAULT_LAYER.
		setLayout(null);
		setSize(800, 450);
		setLocationRelativeTo(null);
		setResizable(false);
		
		JPanel panelPrincipal = createJPanelPrincipal();
		getLayeredPane().add(panelPrincipal, JLayeredPane.DEFAULT_LAYER);
		
		progressBar = new JProgressBar();
		progressBar.setMinimum(0);
		progressBar.setValue(progressBar.getMinimum());
		progressBar.setStringPainted(true);
		progressBar.setSize(500, 20);
		// With the 800x450 frame and 500-wide bar, x = (800-500)/2 = 150 and y = 450*380/1000 =
		// 171.
		progressBar.setLocation((this.getWidth()-progressBar.getWidth())/2, this.getHeight()*380/1000);
		progressBar.setVisible(false);
		getLayeredPane().add(progressBar, JLayeredPane.MODAL_LAYER);
		
		bAssinar.addActionListener(this);
		bFechar.addActionListener(this);
		 setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
	     setVisible(true);
	}
	
	private JPanel createJPanelPrincipal() throws IOException {
		JPanel p = new JPanel();
		p.setBounds(0, 5, 800, 400);
		p.setLayout(new BorderLayout());
		
		// Order matters here: createCentro loads the documents and sets carregouArquivos, the
		// token is loaded only after that succeeds, and rodape runs last because it reads
		// exibirSenha.
		p.add(createTopo(), BorderLayout.NORTH);
		p.add(createCentro(), BorderLayout.CENTER);
		
		if (carregouArquivos) 
			abrirConexaoToken();
		
		p.add(rodape(), BorderLayout.SOUTH);
		return p;
	}
	
	private void abrirConexaoToken() throws IOException {
		ComunicacaoToken token = new ComunicacaoToken();
		pkcsProvider = token.loadSmartCardDLL();
		// The PIN field is shown only when a token provider was actually loaded.
		this.exibirSenha = pkcsProvider != null;
	}
	
	/**
	 * With a null model it fetches the documents from Service and records success in
	 * carregouArquivos; on any failure it reports the error and falls back to an empty
	 * MyTableModel so the window still opens. Column 0 holds the document id, column 2 a Boolean
	 * signed flag and column 3 the consultation code, which actionPerformed and IconRenderer rely
	 * on.
	 */
	@SuppressWarnings("serial")
	private JTable createJtableArquivos(MyTableModel model) {

		if (model == null) {
			try {
				model = service.gerarDocumentosParaAssinar(ids, urlAssinador);
				carregouArquivos = true;
			} catch (Exception e) {
				JOptionPane.showMessageDialog(null, "Não foi possível carregar os documentos: "+e.getMessage(), null, JOptionPane.ERROR_MESSAGE);
				model = new MyTableModel();
				carregouArquivos = false;
				
				e.printStackTrace();
			}
		}

		jtable = new JTable(model){
			@Override
            public boolean isCellEditable(int row, int column) {                
                return false;
            }
		};		
		jtable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		jtable.getColumnModel().getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		jtable.setCellSelectionEnabled(true);
				
		jtable.getColumnModel().getColumn(0).setPreferredWidth(10);
		jtable.getColumnModel().getColumn(1).setPreferredWidth(200);
		jtable.getColumnModel().getColumn(2).setPreferredWidth(10);
		jtable.getColumnModel().getColumn(3).setPreferredWidth(200);
		
		DefaultTableCellRenderer centerRenderer = new DefaultTableCellRenderer();
		centerRenderer.setHorizontalAlignment( JLabel.CENTER );
		jtable.getColumnModel().getColumn(0).setCellRenderer(centerRenderer);
		
		jtable.getColumnModel().getColumn(2).setCellRenderer(new IconRenderer());
		
		return jtable;
	}
	
	private JPanel createTopo(){
		JPanel pTotal = new JPanel(new GridLayout(1, 1));
	
		ImageIcon icon = new ImageIcon(getClass().getResource("/LogoTCE.png"));
		logo = new JLabel(icon);
		logo.setBounds(0, 20, 200, 30);
		pTotal.add(logo);
	
		return pTotal;
	}
	
	private JPanel createCentro(){
		JPanel pTotal = new JPanel(new GridLayout(1, 1));
		pTotal.setBorder(new EmptyBorder(10, 10, 0, 23));
		
		pTotal.add(new JScrollPane(createJtableArquivos(null)));
		
		return pTotal;	
	}
	
	private JPanel rodape (){
		// GridLayout with one row ignores the column count, so adding both the PIN panel and the
		// button panel places them side by side in two columns.
		JPanel p = new JPanel(new GridLayout(1, 1));

		if (exibirSenha) {
			p.add(rodapeSenha());
		}
		
		p.add(rodapeBotoes());
		
		return p;
	}
	
	private JPanel rodapeSenha (){
		JPanel p = new JPanel(new GridBagLayout());

		JLabel label = new JLabel("Senha Token (PIN):   ");
		p.add(label);
		
		senha.setEnabled(carregouArquivos);			
		p.add(senha);
		
		return p;	
	}
	
	private JPanel rodapeBotoes (){
		JPanel p = new JPanel();
		// Both buttons stay disabled when the document load failed.
		bAssinar.setEnabled(carregouArquivos);
		p.add(bAssinar);
		
		bFechar.setEnabled(carregouArquivos);
		p.add(bFechar);
		
		return p;
	}


	/**
	 * The action command defaults to the button text, which is why the branches compare against
	 * "Assinar" and "Fechar".
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		if (e.getActionCommand().equals("Assinar")) {
			
			
			// This local shadows the static field, hence the Assinador.senha qualifier.
			String senha = new String(Assinador.senha.getPassword());
			
			// A PIN is required only when the PIN field is shown.
			if (!exibirSenha || !senha.isEmpty()) {
				
				// Signing runs off the event thread so the window stays responsive while the token
				// works.
				new Thread(new Runnable() {
					public void run() {
						try {
							final DefaultTableModel modelArquivos = (DefaultTableModel) jtable.getModel();
							final Vector<Object> pendentesAssinatura = new Vector<Object>();
							// The first pass only checks whether any row is still unsigned. If
							// none is, the method returns before the buttons are disabled, so they
							// need no re-enabling.
							for(int i=0; i < modelArquivos.getDataVector().size(); i++) {
								final Vector dados = (Vector) modelArquivos.getDataVector().get(i);
								if (!(Boolean)dados.get(2)) {
									pendentesAssinatura.add(dados);
								}
							}
							
							if (pendentesAssinatura.isEmpty()) {
								JOptionPane.showMessageDialog(null, "Não existem documentos disponíveis para assinar!", null, JOptionPane.WARNING_MESSAGE);
								return;
							}
							else {
								bAssinar.setEnabled(false);
								bFechar.setEnabled(false);
									
								progressBar.setVisible(true);
								progressBar.setMinimum(0);
								// The maximum counts every row, already signed ones included, and
								// the value advances once per row. For example, with 5 rows of
								// which 2 are already signed, the bar steps 1 through 5.
								progressBar.setMaximum(modelArquivos.getDataVector().size());
								progressBar.setValue(progressBar.getMinimum());
								
								ComunicacaoToken token = new ComunicacaoToken();
								SmartCardKeyStore keyStore = token.abrirConexaoToken(pkcsProvider, senha);
							
								// A null key store signs nothing and shows no count message; the
								// buttons are still re-enabled below.
								if (keyStore != null) {
									
									int docAssinados = 0;
									
									for(int i=0; i < modelArquivos.getDataVector().size(); i++) {
										
										final Vector dados = (Vector) modelArquivos.getDataVector().get(i);
					
										Boolean jaAssinado = (Boolean) dados.get(2);
										
										if (!jaAssinado) {
											Long id = Long.parseLong(dados.get(0).toString());
													
											Documentos documento = null;
											// The row id is matched against
											// ConexaoAssinador.listaTotal to find the Documentos
											// object to sign.
											for (Documentos doc : ConexaoAssinador.listaTotal) {
												if(id.equals(doc.getDocID())) {
													documento = doc;
													break;
												}
											}
											
											PrivateKey pkey = keyStore.getPrivateKey();
											boolean assinado = service.assinarDocumento(urlAssinador, keyStore.getSelectedAlias(), documento, pkey);
											if (assinado) {
												
												// Storing Boolean.TRUE flips the row's icon to
												// checked, and column 3 receives the consultation
												// code.
												modelArquivos.setValueAt(Boolean.TRUE, i, 2);	
												modelArquivos.setValueAt(documento.getCodConsultaDoc(), i, 3);
												
												docAssinados++;
												
											}
										}
											
										progressBar.setValue(i+1);
									}
									
									progressBar.setVisible(false);

									// The message depends on the count: 0 gives a warning, 1 a
									// singular success message, and more a message with the count.
									if (docAssinados == 0) {
											JOptionPane.showMessageDialog(null, "Nenhum documento foi assinado!", null, JOptionPane.WARNING_MESSAGE);
									}
									else {
										if (docAssinados == 1)
											JOptionPane.showMessageDialog(null, "Documento assinado com sucesso!", null, JOptionPane.INFORMATION_MESSAGE);
										else
											JOptionPane.showMessageDialog(null, docAssinados+" documentos assinados com sucesso!", null, JOptionPane.INFORMATION_MESSAGE);
									}
								}
								
							}
							
						} catch (Exception e) {

							// Any exception aborts the remaining rows, but rows already marked
							// stay marked.
							progressBar.setVisible(false);
							JOptionPane.showMessageDialog(null, "Não foi possível assinar os documentos: "+e.getMessage(), null, JOptionPane.ERROR_MESSAGE);
							
							e.printStackTrace();
						}
						
						// Reabilita os botões
						bAssinar.setEnabled(true);
						bFechar.setEnabled(true);
					}
				}).start();
						
			} else {
				JOptionPane.showMessageDialog(null, "Digite a senha do token!", null, JOptionPane.WARNING_MESSAGE);
			}
		}
		else if (e.getActionCommand().equals("Fechar")) {
			// Disposes of this frame only; the exit-on-close behavior applies to the window close
			// button.
			dispose();
		}	

	}
	
	/**
	 * Draws column 2 as a centered checked or unchecked icon loaded from the classpath root,
	 * clearing the text so "true" or "false" is not shown.
	 */
	class IconRenderer extends DefaultTableCellRenderer {
		private static final long serialVersionUID = 1L;

		@Override
		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
			JLabel label=(JLabel)super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
			String iconName = "unchecked.png";
			// Compares by reference against Boolean.TRUE, the same instance the signing loop
			// stores.
			if(Boolean.TRUE == value) {
				iconName = "checked.png";
			}
			label.setIcon(new ImageIcon(getClass().getResource("/"+iconName)));
			label.setText("");
			label.setHorizontalAlignment(SwingConstants.CENTER);

			return label;
		}

	}

}
