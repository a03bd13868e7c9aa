/*
 * Holds the keys and certificates read from a signing token as a process-wide singleton. openDLL
 * tries the SmartCardType configurations of the SunPKCS11 provider until one loads. open then
 * reads a store with the PIN: from that PKCS#11 provider, or from the Windows certificate store
 * when no provider was found. It maps the first alias that has a certificate chain to its
 * certificate, private key and chain. The getters return the entries for selectedAlias, so open
 * must succeed before they are used.
 */
package br.gov.pe.tce.applet.token;

import java.io.IOException;
import java.io.Serializable;
import java.security.AccessControlException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.ProviderException;
import java.security.Security;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class SmartCardKeyStore implements SignerKeyStore, Serializable {

    private static final long serialVersionUID = -4170463404098163261L;

    /**
     * Created lazily inside the synchronized getInstance and shared by ComunicacaoToken and every
     * other caller.
     */
    private static SmartCardKeyStore instance;

    private Provider pkcsProvider;

    private ArrayList<String> aliases;

    /**
     * The three tables are keyed by alias and filled together, so an alias listed in aliases has
     * an entry in each of them.
     */
    private Hashtable privateKeys;
    private Hashtable certificates;
    private Hashtable certChains;
    /**
     * Set to the single alias that was loaded, so every getter returns that alias's entry.
     */
    private String selectedAlias;

    private static final String ERRO_INICIALIZACAO_SMARTCARD = "Erro para inicializar o smartcard.";
    private static final String ERRO_PIN_INCORRETO = "Pin incorreto.";
    private static final String ERRO_SMARTCARD_REMOVIDO = "Smartcard removido.";
    private static final String ERRO_LEITURA_SMARTCARD = "Erro na leitura do smartcard.";
    private static final String ERRO_SMARTCARD_SEM_CERTIFICADO = "Smartcard sem certificado.";
    private static final String ERRO_POLITICA_SEGURANCA = "Erro política de segurança";
    private static final String ERRO_PIN_BLOQUEADO = "Pin bloqueado";

    private SmartCardKeyStore() {
    }

    public static synchronized SmartCardKeyStore getInstance() {
	if (instance == null) {
	    instance = new SmartCardKeyStore();
	}

	return instance;
    }

    private Provider createProvider(SmartCardType type) throws IOException {
	// The "--" prefix makes SunPKCS11 read the text that follows as inline configuration rather
	// than as a file name. Registering the configured provider lets KeyStore.getInstance("PKCS11")
	// find it.
	Provider provider = Security.getProvider("SunPKCS11").configure("--" + type.config);
	this.pkcsProvider = provider;

	Security.addProvider(this.pkcsProvider);

	return this.pkcsProvider;
    }

    /**
     * Loads and returns the PKCS11 key store with the PIN without touching this object's tables.
     */
    public KeyStore returnKeystore(char[] pin) throws KeyStoreException, NoSuchAlgorithmException, CertificateException, IOException {
	KeyStore smartCardKS = KeyStore.getInstance("PKCS11");
	smartCardKS.load(null, pin);
	return smartCardKS;
    }

    private void initializeSmartCard(char[] pin) throws KeyStoreException, NoSuchAlgorithmException, IOException, CertificateException, UnrecoverableKeyException {
	KeyStore smartCardKS = KeyStore.getInstance("PKCS11");
	// Loading with a null stream and the PIN logs in to the token; a wrong PIN surfaces as an
	// IOException, which open translates.
	smartCardKS.load(null, pin);
	this.privateKeys = new Hashtable();
	this.certChains = new Hashtable();
	this.certificates = new Hashtable();

	this.aliases = new ArrayList<>();

	Enumeration<String> enumAliases = smartCardKS.aliases();

	// These JSSE properties make the token the process-wide client key store for TLS connections,
	// with the PIN as its password.
	System.setProperty("javax.net.ssl.keyStoreType", "PKCS11");
	System.setProperty("javax.net.ssl.keyStore", "NONE");
	System.setProperty("javax.net.ssl.keyStoreProvider", smartCardKS.getProvider().getName());
	System.setProperty("javax.net.ssl.keyStorePassword", new String(pin));
	System.setProperty("javax.net.ssl.trustStoreType", "JKS");
	System.setProperty("javax.net.ssl.trustStore", "c:/nfe/certificados/KeyStore.jks");

	// Aliases without a chain are skipped, and the break keeps only the first alias that has one.
	while (enumAliases.hasMoreElements()) {
	    String alias = enumAliases.nextElement();
	    if (smartCardKS.getCertificateChain(alias) == null) {
		continue;
	    }

	    this.aliases.add(alias);

	    X509Certificate certificate = (X509Certificate) smartCardKS.getCertificate(alias);
	    X509Certificate[] certChain = (X509Certificate[]) smartCardKS.getCertificateChain(alias);
	    PrivateKey pkey = (PrivateKey) smartCardKS.getKey(alias, pin);

	    this.certificates.put(alias, certificate);
	    this.privateKeys.put(alias, pkey);
	    this.certChains.put(alias, certChain);

	    break;
	}

	// Reaching this with no alias means the token holds no entry with a certificate chain.
	if (this.aliases.size() == 0) {
	    throw new KeyStoreException(ERRO_SMARTCARD_SEM_CERTIFICADO);
	}

	this.selectedAlias = this.aliases.get(0);
    }

    /**
     * Tries the SmartCardType values in declaration order, and a ProviderException clears the
     * provider and moves on to the next. If no type loads it returns null, which open treats as
     * the signal to use the Windows store. An IOException is not caught, so it ends the loop.
     */
    public Provider openDLL() throws IOException {
	for (SmartCardType type : SmartCardType.values()) {
	    try {
		createProvider(type);
	    } catch (ProviderException pe) {
		this.pkcsProvider = null;
	    }

	    if (this.pkcsProvider != null) {
		break;
	    }

	}

	return this.pkcsProvider;
    }

    public void open(Provider pkcsProvider, char[] pin) throws Exception {
	// Without a provider, the Windows-MY store of SunMSCAPI is read instead, taking the first
	// alias that has a chain.
	if (pkcsProvider == null) {
	    this.privateKeys = new Hashtable();
	    this.certChains = new Hashtable();
	    this.certificates = new Hashtable();
	    this.aliases = new ArrayList<>();
	    try {
		KeyStore ks = KeyStore.getInstance("Windows-MY", "SunMSCAPI");
		ks.load(null, pin);
		Enumeration<String> aliasEnum = ks.aliases();
		String aliasKey = null;
		while (aliasKey == null && aliasEnum.hasMoreElements()) {
		    aliasKey = aliasEnum.nextElement();

		    if (ks.getCertificateChain(aliasKey) == null) {
			aliasKey = null;
		    }
		}
		if (aliasKey == null) {
		    throw new KeyStoreException(ERRO_SMARTCARD_SEM_CERTIFICADO);
		}
		this.selectedAlias = aliasKey;

		this.aliases.add(aliasKey);

		X509Certificate certificate = (X509Certificate) ks.getCertificate(aliasKey);
		X509Certificate[] certChain = (X509Certificate[]) ks.getCertificateChain(aliasKey);
		PrivateKey pkey = (PrivateKey) ks.getKey(aliasKey, pin);

		this.certificates.put(aliasKey, certificate);
		this.privateKeys.put(aliasKey, pkey);
		this.certChains.put(aliasKey, certChain);
	    } catch (KeyStoreException e) {
		// Store errors, including the no-certificate case raised just above, become the generic
		// initialization message.
		throw new Exception(ERRO_INICIALIZACAO_SMARTCARD);
	    } catch (NoSuchProviderException e) {
		throw new Exception(e.getMessage());
	    }

	} else {
	    try {
		initializeSmartCard(pin);
	    } catch (Exception e) {
		// Maps token failures to user messages. A KeyStoreException becomes the initialization
		// error, and an IOException is judged by its first cause that has a message. A
		// removed-token ProviderException and an AccessControlException get their own texts;
		// anything else keeps its original message.
		String message = e.getMessage();

		if ((e instanceof KeyStoreException)) {
		    message = ERRO_INICIALIZACAO_SMARTCARD;
		} else if ((e instanceof IOException)) {
		    Throwable cause = e.getCause();
		    // Skips causes whose message is null: for example, e, then a wrapper with no message,
		    // then a cause reading "CKR_PIN_INCORRECT" yields the incorrect-PIN text.
		    while ((cause != null) && (cause.getMessage() == null)) {
			cause = cause.getCause();
		    }

		    if (cause != null) {
			if ("CKR_PIN_INCORRECT".equals(cause.getMessage())) {
			    message = ERRO_PIN_INCORRETO;
			} else if ("CKR_FUNCTION_FAILED".equals(cause.getMessage())) {
			    message = ERRO_LEITURA_SMARTCARD;
			} else if ("CKR_PIN_LOCKED".equals(cause.getMessage())) {
			    message = ERRO_PIN_BLOQUEADO;
			}
		    }
		} else if (((e instanceof ProviderException)) && ("Token has been removed".equals(e.getMessage()))) {
		    message = ERRO_SMARTCARD_REMOVIDO;
		} else if ((e instanceof AccessControlException)) {
		    message = ERRO_POLITICA_SEGURANCA;
		}

		throw new Exception(message);
	    }
	}
    }

    /**
     * These getters look up selectedAlias; the tables are null until open creates them, so calling
     * a getter earlier throws NullPointerException.
     */
    @Override
    public Certificate[] getCertChain() {
	return (Certificate[]) this.certChains.get(this.selectedAlias);
    }

    @Override
    public Certificate getCertificate() {
	return (Certificate) this.certificates.get(this.selectedAlias);
    }

    @Override
    public PrivateKey getPrivateKey() {
	return (PrivateKey) this.privateKeys.get(this.selectedAlias);
    }

    @Override
    public Provider getProvider() {
	return this.pkcsProvider;
    }

    public Provider getPkcsProvider() {
	return pkcsProvider;
    }

    public void setPkcsProvider(Provider pkcsProvider) {
	this.pkcsProvider = pkcsProvider;
    }

    public ArrayList<String> getAliases() {
	return aliases;
    }

    public void setAliases(ArrayList<String> aliases) {
	this.aliases = aliases;
    }

    public Hashtable getPrivateKeys() {
	return privateKeys;
    }

    public void setPrivateKeys(Hashtable privateKeys) {
	this.privateKeys = privateKeys;
    }

    public Hashtable getCertificates() {
	return certificates;
    }

    public void setCertificates(Hashtable certificates) {
	this.certificates = certificates;
    }

    public Hashtable getCertChains() {
	return certChains;
    }

    public void setCertChains(Hashtable certChains) {
	this.certChains = certChains;
    }

    public String getSelectedAlias() {
	return selectedAlias;
    }

    public void setSelectedAlias(String selectedAlias) {
	this.selectedAlias = selectedAlias;
    }
}
