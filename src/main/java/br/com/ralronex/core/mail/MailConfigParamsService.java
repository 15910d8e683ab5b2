package br.com.ralronex.core.mail;

/**
 * Fornecer recursos para configurações de email
 *
 */
public interface MailConfigParamsService {

	/**
	 * @return host do email
	 */
	String getHost();

	/**
	 * @return porta do email
	 */
	int getPort();

	String getFrom();

	String getUserName();

	String getPassword();

	/**
	 * Defaults: SSL off and STARTTLS on. Implementations override either as needed.
	 */
	default Boolean isSSL() {
		return Boolean.FALSE;
	}
	
	default Boolean isSTARTTLS() {
		return Boolean.TRUE;
	}
}
