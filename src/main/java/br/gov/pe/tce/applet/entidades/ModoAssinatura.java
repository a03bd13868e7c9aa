package br.gov.pe.tce.applet.entidades;

/**
 * Modo de assinatura de um arquivo da solicitação: PDF_STAMP recebe a assinatura do hash em
 * Base64, P7S recebe uma assinatura CMS com o conteúdo anexado.
 */
public enum ModoAssinatura {
	PDF_STAMP, P7S
}
