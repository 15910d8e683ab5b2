/*
 * Sends one message through MailServiceImpl built from the example mail settings, once to an
 * in-process GreenMail SMTP server and once to a port where nothing listens, and checks the
 * MailResultInfo each attempt returns.
 */
package br.com.ralronex.core.mail;

import static org.assertj.core.api.Assertions.assertThat;

import br.com.ralronex.core.common.dto.MailResultInfo;
import br.com.ralronex.core.mail.impl.MailParams;
import br.com.ralronex.core.mail.impl.MailServiceImpl;
import br.com.ralronex.example.ExampleServices;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetupTest;
import java.net.ServerSocket;
import java.util.List;
import java.util.Optional;
import javax.mail.internet.MimeMessage;
import org.junit.jupiter.api.Test;

class MailServiceTest {

	/**
	 * Builds the service for localhost on the given port with a fixed sender account.
	 */
	private static MailService service(int port) {
		return new MailServiceImpl(Optional.of(new ExampleServices().mailConfigParamsService("localhost", port, "example@localhost", "example")));
	}

	private static final MailParams MAIL = new MailParams(List.of("ana@localhost"), "Assunto", "Texto do email");

	@Test
	void deliversThroughTheSmtpServer() throws Exception {
		// A dynamic port avoids clashes, and setUser registers the account the service logs in
		// with.
		GreenMail greenMail = new GreenMail(ServerSetupTest.SMTP.dynamicPort());
		greenMail.setUser("example@localhost", "example");
		greenMail.start();
		try {
			MailResultInfo result = service(greenMail.getSmtp().getPort()).sendEmail(MAIL).get();
			assertThat(result.isSuccess()).isTrue();
			assertThat(result.getTo()).isEqualTo("ana@localhost");
			// The result text shows the SMTP user but not the password.
			assertThat(result.toString()).contains("SMTP Usuário: example@localhost").doesNotContain("SMTP Senha: example");
			MimeMessage received = greenMail.getReceivedMessages()[0];
			assertThat(received.getSubject()).isEqualTo("Assunto");
			assertThat(received.getContent().toString()).contains("Texto do email");
		} finally {
			greenMail.stop();
		}
	}

	@Test
	void anUnreachableServerAnswersTheError() throws Exception {
		int port;
		// Port 0 lets the system pick a free port; once the socket is closed nothing listens
		// there, so the connection fails.
		try (ServerSocket socket = new ServerSocket(0)) {
			port = socket.getLocalPort();
		}
		// The failure comes back inside the result with a message and the port, rather than as an
		// exception.
		MailResultInfo result = service(port).sendEmail(MAIL).get();
		assertThat(result.isSuccess()).isFalse();
		assertThat(result.getMessage()).isNotBlank();
		assertThat(result.getPort()).isEqualTo(port);
	}
}
