/*
 * Asks for a login and password, checks them through AuthUtil, then hands a request built from
 * them to the signing window. preInit stores the request hash and service URL and shows the frame.
 * actionPerformed fires from the button or from Enter in the password field. It builds the
 * AssinadorRequest and has ServiceNovo confirm that this user made the request. Then it hides this
 * frame and calls init on a new AssinadorNovo.
 */
package br.gov.pe.tce.applet.view;

import br.gov.pe.tce.applet.entidades.AssinadorRequest;
import br.gov.pe.tce.applet.service.ServiceNovo;
import br.gov.pe.tce.applet.util.AuthUtil;
import br.gov.pe.tce.applet.util.JTextFieldLimit;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;

public class LoginFrame extends JFrame implements ActionListener {

	private static final long serialVersionUID = 1L;

	private static JLabel passwordLabel;

	private static JLabel usernameLabel;

	private static JTextField usernameText;

	private static JButton buttonLogin;

	private static JPasswordField passwordField;

	//HASH DA SOLICITACAO; USADA PARA SABER QUAL SOLICITACAO SERA ABERTA
	private String hashSolicitacao;

	private String urlAssinador;

	private AssinadorRequest assinadorRequest;

	JLabel logo;

	/**
	 * Must run before any login attempt; the hash and URL stored here are copied into the request
	 * built in actionPerformed.
	 */
	public void preInit(String hashSolicitacao, String urlAssinador) {
		this.hashSolicitacao = hashSolicitacao;
		this.urlAssinador = urlAssinador;
		setTitle("Assinatura Digital de Documentos");
		setLayout(null);
		setSize(500, 300);
		setLocationRelativeTo(null);
		setResizable(false);
		JPanel panelPrincipal = createJPanelPrincipal();
		getLayeredPane().add(panelPrincipal, JLayeredPane.DEFAULT_LAYER);
		setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		setVisible(true);
	}

	private JPanel createJPanelPrincipal() {
		//p = panel
		JPanel p = new JPanel();
		// With the frame's null layout, this size is the only size the panel gets.
		p.setSize(500, 250);
		p.setLayout(new BorderLayout());
		p.add(createCentro(), BorderLayout.CENTER);
		JPanel panelButton = new JPanel(new GridLayout());
		panelButton.setBorder(new EmptyBorder(0, 160, 30, 160));
		buttonLogin = new JButton("Entrar");
		buttonLogin.addActionListener(this);
		panelButton.add(buttonLogin);
		p.add(panelButton, BorderLayout.SOUTH);
		p.add(createTopo(), BorderLayout.NORTH);
		return p;
	}

	private JPanel createCentro() {
		JPanel panel = new JPanel(new GridLayout(2, 1));
		panel.setBorder(new EmptyBorder(10, 160, 10, 160));

		JPanel p1 = new JPanel(new GridLayout(2, 1));
		usernameLabel = new JLabel("Login");
		p1.add(usernameLabel);
		usernameText = new JTextField();
		usernameText.setDocument(new JTextFieldLimit(11));
		p1.add(usernameText);

		JPanel p2 = new JPanel(new GridLayout(2, 1));
		passwordLabel = new JLabel("Senha");
		p2.add(passwordLabel);
		passwordField = new JPasswordField();
		p2.add(passwordField);

		// Enter typed in the password field fires the same handler as the button through doClick.
		passwordField.addKeyListener(new KeyListener() {

			public void keyTyped(KeyEvent e) {
				if (e.getKeyChar() == '\n') {
					buttonLogin.doClick();
				}
			}

			public void keyReleased(KeyEvent e) {
			}

			public void keyPressed(KeyEvent e) {
			}
		});

		panel.add(p1);
		panel.add(p2);
		return panel;
	}

	private JPanel createTopo() {
		JPanel panelLogo = new JPanel(new GridLayout(1, 1));
		ImageIcon icon = new ImageIcon(getClass().getResource("/LogoTCE.png"));
		logo = new JLabel(icon);
		logo.setBounds(0, 200, 200, 30);
		panelLogo.add(logo);
		return panelLogo;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		String username = usernameText.getText();
		String password = String.valueOf(passwordField.getPassword());
		// An empty login or password stops here with a warning, before any network call.
		if (username.isEmpty() || password.isEmpty()) {
			JOptionPane.showMessageDialog(null, "Informe o login e a senha!", null, JOptionPane.WARNING_MESSAGE);
		} else {
			try {
				// A null token means the credentials were rejected; an exception thrown here falls
				// to the outer handler and shows a generic login failure.
				String accessToken = AuthUtil.getAccessToken(username, password);
				if (accessToken != null) {
					this.assinadorRequest = new AssinadorRequest(hashSolicitacao, urlAssinador, username, password);

					try {
						ServiceNovo service = new ServiceNovo();

						Boolean usuarioLogadoIgual = service.verificarSeUsuarioLogadoEoMesmoSolicitacao(assinadorRequest);
						// The signing window is built only when the service confirms the same
						// user; on a mismatch this frame stays open for another attempt.
						if (usuarioLogadoIgual) {
							this.setVisible(false);
							AssinadorNovo assinadorFrame = new AssinadorNovo();
							assinadorFrame.init(assinadorRequest);
						} else {
							JOptionPane.showMessageDialog(null, "Usuário logado diferente do que realizou a solicitação. Você não pode abrir uma solicitação de outro usuário!", null, JOptionPane.ERROR_MESSAGE);
						}
					} catch (Exception ex) {
						// Errors from the service or from init show their own message, unlike the
						// generic message of the outer handler.
						ex.printStackTrace();
						JOptionPane.showMessageDialog(null, ex.getMessage(), null, JOptionPane.ERROR_MESSAGE);
					}

				} else {
					JOptionPane.showMessageDialog(null, "Login e/ou senha inválidos!", null, JOptionPane.ERROR_MESSAGE);
				}
			} catch (Exception ex) {
				JOptionPane.showMessageDialog(null, "Não foi possível realizar o login!", null, JOptionPane.ERROR_MESSAGE);
				ex.printStackTrace();
			}
		}

	}

}
