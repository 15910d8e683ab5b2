/*
 * Checks that ExceptionTranslation.translateIfNecessary turns H2 constraint errors, bean
 * validation failures and number parsing errors into the library's own exceptions with fixed
 * messages. The class is not transactional, so rows inserted through JdbcTemplate are committed
 * and clean deletes them after each test. Native statements run through translatedNative, which
 * captures the exception that escapes a TransactionTemplate and returns the translated message.
 */
package br.com.ralronex.core.exception;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.catchThrowableOfType;

import br.com.ralronex.core.validation.EloViolation;
import br.com.ralronex.example.ExampleTest;
import br.com.ralronex.example.Pessoa;
import javax.persistence.EntityManager;
import javax.validation.ConstraintViolationException;
import javax.validation.Validator;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.transaction.support.TransactionTemplate;

@ExampleTest
class ExceptionTranslationTest {

	@Autowired
	private EntityManager entityManager;

	@Autowired
	private TransactionTemplate transaction;

	@Autowired
	private JdbcTemplate jdbcTemplate;

	@Autowired
	private Validator validator;

	@AfterEach
	void clean() {
		// The Pessoa row references Cidade 90, so it has to be deleted first or the Cidade delete
		// would break the foreign key.
		jdbcTemplate.update("delete from Pessoa where id = 90");
		jdbcTemplate.update("delete from Cidade where id = 90");
	}

	/**
	 * Runs the statement in its own transaction through the entity manager, so the error arrives
	 * already wrapped by JPA and Spring, and the test checks that the translator still finds the
	 * database cause.
	 */
	private String translatedNative(String sql) {
		Exception error = catchThrowableOfType(
				() -> transaction.execute(status -> entityManager.createNativeQuery(sql).executeUpdate()), Exception.class);
		return ExceptionTranslation.translateIfNecessary(error).getMessage();
	}

	@Test
	void databaseMessagesOfH2() {
		jdbcTemplate.update("insert into Cidade (id, nome) values (90, 'Curitiba')");
		jdbcTemplate.update("insert into Pessoa (id, nome, cidade_id) values (90, 'Ana', 90)");
		// Cidade 90 already exists, so a second insert with that id is a primary key violation.
		assertThat(translatedNative("insert into Cidade (id, nome) values (90, 'Outra')"))
				.isEqualTo(ExceptionTranslation.PK_VIOLATION);
		// The Pessoa row still points at Cidade 90, so deleting it is a foreign key violation on
		// delete.
		assertThat(translatedNative("delete from Cidade where id = 90")).isEqualTo(ExceptionTranslation.FK_VIOLATION_ON_DELETE);
		// The insert leaves nome unset, which must be reported as a required field.
		assertThat(translatedNative("insert into Pessoa (id) values (91)")).isEqualTo(ExceptionTranslation.REQUIRED_FIELD);
		// This error comes from JdbcTemplate rather than the entity manager; the value is longer
		// than the tipoPessoa column allows, and the translation must be an EloDatabaseException
		// with the too-long message.
		Exception tooLong = catchThrowableOfType(
				() -> jdbcTemplate.update("update Pessoa set tipoPessoa = 'XX' where id = 90"), Exception.class);
		assertThat(ExceptionTranslation.translateIfNecessary(tooLong)).isInstanceOf(EloDatabaseException.class)
				.hasMessage("Valor informado é muito longo.");
	}

	@Test
	void beanValidationAndNumbers() {
		Exception translated = ExceptionTranslation
				.translateIfNecessary(new ConstraintViolationException(validator.validate(new Pessoa())));
		assertThat(translated).isInstanceOf(EloValidationException.class);
		EloViolation violation = ((EloValidationException) translated).getViolations().iterator().next();
		assertThat(violation.getField()).isEqualTo("nome");
		assertThat(violation.getMessage()).isNotBlank();
		// A NumberFormatException translates to the must-be-numeric message.
		assertThat(ExceptionTranslation.translateIfNecessary(new NumberFormatException("x")))
				.hasMessage("Valor informado deve ser númerico.");
	}
}
