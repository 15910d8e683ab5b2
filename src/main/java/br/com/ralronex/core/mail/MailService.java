package br.com.ralronex.core.mail;

import br.com.ralronex.core.common.dto.MailResultInfo;
import br.com.ralronex.core.mail.impl.MailParams;

import java.util.concurrent.Future;

/**
 * Fornecer recursos para enviar emails
 *
 */
public interface MailService {

	/**
	 * @param mailParams Parâmetros para envio do email
	 * @return var do tipo Future
	 */
	public Future<MailResultInfo> sendEmail(MailParams mailParams);
}
