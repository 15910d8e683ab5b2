package br.com.ralronex.core.mail.impl;

import java.util.List;
import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Parâmetros de um email: destinatários, assunto e texto.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class MailParams {

	private List<String> to;

	private String subject;

	private String text;
}
