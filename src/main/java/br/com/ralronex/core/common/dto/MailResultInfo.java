/*
 * Builder-made report of one SMTP send attempt, holding the server settings and credentials, the
 * sender and recipients, and the outcome. toString renders it as labelled Portuguese lines for
 * display, leaving out the starttls flag.
 */
package br.com.ralronex.core.common.dto;

import lombok.Builder;
import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
@Builder
public class MailResultInfo {
	
	private static final String BREAK_LINE = "\n";
	
	private String server;
	private int port;
	private boolean ssl;
	private boolean starttls;
	private String user;
	private String password;
	private String from;
	private String to;
	private boolean success;
	private String message;
	
	@Override
	public String toString() {
		StringBuilder result = new StringBuilder();
		// The first line states success or failure, so the outcome is read before the settings.
		result.append("SMTP: ").append(isSuccess() ? "SUCESSO NO ENVIO" : "ERRO NO ENVIO").append(BREAK_LINE);
		result.append("SMTP Servidor: ").append(server).append(BREAK_LINE);
		result.append("SMTP Porta: ").append(port).append(BREAK_LINE);
		result.append("SMTP SSL: ").append(booleanToText(isSsl())).append(BREAK_LINE);
		result.append("SMTP Usuário: ").append(getUser()).append(BREAK_LINE);
		// A password that is set, even an empty one, prints as eight asterisks; a null one prints
		// as null, so the real value never appears.
		result.append("SMTP Senha: ").append(getPassword() == null ? null : "********").append(BREAK_LINE);
		result.append("SMTP Remetente: ").append(getFrom()).append(BREAK_LINE);
		result.append("SMTP Destinatário(s): ").append(getTo()).append(BREAK_LINE);
		result.append("SMTP Mensagem: ").append(message).append(BREAK_LINE);
		return result.toString();
	}
	
	private String booleanToText(boolean value) {
		return value ? "Sim" : "Não";
	}
	
}
