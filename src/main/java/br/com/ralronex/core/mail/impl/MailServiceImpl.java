/*
 * Sends plain-text email on an async executor, using connection settings from an optional
 * MailConfigParamsService bean. Each call builds a MailResultInfo that records the settings and
 * recipients and then marks success or failure. A send error therefore becomes a failed result
 * inside the Future instead of an exception.
 */
package br.com.ralronex.core.mail.impl;

import br.com.ralronex.core.common.dto.MailResultInfo;
import br.com.ralronex.core.mail.MailConfigParamsService;
import br.com.ralronex.core.mail.MailService;
import java.util.Optional;
import java.util.concurrent.Future;
import lombok.extern.slf4j.Slf4j;
import org.springframework.mail.SimpleMailMessage;
import org.springframework.mail.javamail.JavaMailSenderImpl;
import org.springframework.scheduling.annotation.Async;
import org.springframework.scheduling.annotation.AsyncResult;
import org.springframework.stereotype.Service;
import org.springframework.util.StringUtils;

/**
 * Envia emails pelo JavaMail com as configurações do {@link MailConfigParamsService} da aplicação.
 */
@Slf4j
@Service
public class MailServiceImpl implements MailService {

	/**
	 * Optional, so the application can start without a mail configuration bean; the absence is
	 * only noticed when an email is sent.
	 */
	private final Optional<MailConfigParamsService> configParamsService;

	public MailServiceImpl(Optional<MailConfigParamsService> configParamsService) {
		this.configParamsService = configParamsService;
	}

	@Async
	@Override
	public Future<MailResultInfo> sendEmail(MailParams mailParams) {
		// Thrown before the try block, so it isn't turned into a failed result; with a Future
		// return type, Spring's async support passes it to the caller through Future.get.
		MailConfigParamsService config = configParamsService
				.orElseThrow(() -> new IllegalStateException("MailConfigParamsService não informado"));
		// Filled before sending, so both successful and failed results carry the settings used. A
		// null recipient list makes String.join throw here, also outside the try.
		MailResultInfo.MailResultInfoBuilder result = MailResultInfo.builder()
				.server(config.getHost()).port(config.getPort())
				.ssl(config.isSSL()).starttls(config.isSTARTTLS())
				.user(config.getUserName()).password(config.getPassword())
				.from(config.getFrom()).to(String.join(", ", mailParams.getTo()));
		try {
			// A new sender per call, so changes to the configuration apply to the next email
			// without a restart.
			JavaMailSenderImpl sender = new JavaMailSenderImpl();
			sender.setHost(config.getHost());
			sender.setPort(config.getPort());
			sender.setUsername(config.getUserName());
			sender.setPassword(config.getPassword());
			// SMTP authentication is enabled only when a user name with text is configured;
			// otherwise the password is set but not used for login.
			sender.getJavaMailProperties().put("mail.smtp.auth", String.valueOf(StringUtils.hasText(config.getUserName())));
			sender.getJavaMailProperties().put("mail.smtp.ssl.enable", String.valueOf(config.isSSL()));
			sender.getJavaMailProperties().put("mail.smtp.starttls.enable", String.valueOf(config.isSTARTTLS()));
			SimpleMailMessage message = new SimpleMailMessage();
			message.setFrom(config.getFrom());
			message.setTo(mailParams.getTo().toArray(new String[0]));
			message.setSubject(mailParams.getSubject());
			message.setText(mailParams.getText());
			sender.send(message);
			result.success(true).message("Email enviado");
		} catch (RuntimeException e) {
			log.warn("Falha ao enviar email: {}", e.getMessage(), e);
			result.success(false).message(e.getMessage());
		}
		// The AsyncResult is what the async proxy hands back to the caller as the Future.
		return new AsyncResult<>(result.build());
	}
}
