/*
 * Covers validation through the injected executor and validator factory. It checks messages paired
 * with captions, field validators registered for a root type, and group activation from a
 * class-level condition. It also checks the CNPJ/CPF validator driven by queried groups and a
 * root-and-child package read from JSON. The nested types are fixtures for these cases.
 */
package br.com.ralronex.core.validation;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import br.com.ralronex.core.metamodel.annotation.Caption;
import br.com.ralronex.core.support.PessoaValidationGroupsQuery;
import br.com.ralronex.core.web.advice.JsonFilterFields;
import br.com.ralronex.example.Cidade;
import br.com.ralronex.example.ExampleTest;
import br.com.ralronex.example.Pessoa;
import com.fasterxml.jackson.databind.ObjectMapper;
import java.math.BigDecimal;
import java.util.List;
import javax.validation.ValidatorFactory;
import javax.validation.constraints.NotBlank;
import javax.validation.constraints.Size;
import lombok.AllArgsConstructor;
import lombok.Data;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.config.AutowireCapableBeanFactory;

@ExampleTest
class ValidationTest {

	@Autowired
	private EloValidatorExecutor executor;

	@Autowired
	private ValidatorFactory validatorFactory;

	@Autowired
	private AutowireCapableBeanFactory beanFactory;

	@Autowired
	private ObjectMapper objectMapper;

	interface Fisica {
	}

	interface Juridica {
	}

	/**
	 * The placeholder ${entity.nome} is filled with the field value, so "Joana" yields "Joana é
	 * longo", and the violation carries the caption Nome.
	 */
	@Data
	@AllArgsConstructor
	@JsonFilterFields(of = "nome")
	public static class Resumo {

		@Caption("Nome")
		@Size(max = 3, message = "${entity.nome} é longo")
		private String nome;

		private String apelido;
	}

	/**
	 * The condition activates Fisica when tipo is F, making bean validation check cpf;
	 * queryValidationsGroup gives the CNPJ/CPF validator Fisica or Juridica from the same field.
	 */
	@Data
	@AllArgsConstructor
	@ConditionalValid(condition = "tipo == 'F'", activateGroups = Fisica.class)
	public static class Documento implements PessoaValidationGroupsQuery {

		private String tipo;

		private String nome;

		@NotBlank(groups = Fisica.class)
		private String cpf;

		@NotBlank(groups = Juridica.class)
		private String cnpj;

		@Override
		public List<Class<?>> queryValidationsGroup() {
			return List.of("F".equals(tipo) ? Fisica.class : Juridica.class);
		}
	}

	public static class DocumentoValidator extends EloValidatorCnpjCpf<Documento> {
	}

	/**
	 * Reports one fixed violation for any Documento and registers itself for the field nome.
	 */
	public static class NomeValidator extends EloValidatorWithValidaton<Documento> {

		@Override
		protected void valid(Documento documento, List<EloViolation> violations) {
			violations.add(new EloViolation("registrado", "Nome", "nome", Documento.class));
		}

		@Override
		protected void registerValidator() {
			registerValidator("nome");
		}
	}

	@Test
	void beanValidationWithCaptionsPlusRegisteredValidators() {
		Pessoa pessoa = new Pessoa();
		pessoa.setNome(" ");
		pessoa.setSalario(new BigDecimal("-1"));
		// A blank nome and a negative salario give one violation each, each carrying its field
		// caption.
		List<EloViolation> violations = executor.validate(pessoa);
		assertThat(violations).extracting(EloViolation::getMessage)
				.containsExactlyInAnyOrder("não deve estar em branco", "Salário não pode ser negativo");
		assertThat(violations).extracting(EloViolation::getCaption).containsOnly("Nome", "Salário");
		assertThat(executor.validate(new Resumo("Joana", null))).singleElement()
				.satisfies(v -> assertThat(v.getMessage()).isEqualTo("Joana é longo"))
				.satisfies(v -> assertThat(v.getCaption()).isEqualTo("Nome"));
	}

	@Test
	void fieldValidatorsRunForTheirRootAndField() {
		// Creating the bean registers it, and validateChild runs it for Documento and nome
		// although the child is a Cidade. Registering a field Documento lacks throws.
		beanFactory.createBean(NomeValidator.class);
		Documento documento = new Documento("J", "Ana", null, "1");
		assertThat(executor.validateChild(documento, new Cidade(1L, "Curitiba"), "nome")).extracting(EloViolation::getMessage)
				.containsExactly("registrado");
		assertThatThrownBy(() -> beanFactory.createBean(NomeValidator.class).registerValidator("inexistente"))
				.isInstanceOf(IllegalArgumentException.class);
	}

	@Test
	void conditionalGroupsAndCnpjCpf() {
		// Type F without cpf fails only on cpf; type J without cnpj passes, since no condition
		// activates Juridica here.
		assertThat(validatorFactory.getValidator().validate(new Documento("F", "Ana", null, null)))
				.singleElement().satisfies(v -> assertThat(v.getPropertyPath()).hasToString("cpf"));
		assertThat(validatorFactory.getValidator().validate(new Documento("J", "Ana", null, null))).isEmpty();
		DocumentoValidator validator = beanFactory.createBean(DocumentoValidator.class);
		// The validator uses the queried group, so type J reports the missing cnpj although cpf is
		// filled.
		assertThat(validator.valid(new Documento("J", "Ana", "1", null))).extracting(EloViolation::getField)
				.containsExactly("cnpj");
	}

	@Test
	void packageReadsTheChildClassFromTheModel() {
		// The child class comes from Pessoa's cidade property, so the child JSON becomes a Cidade.
		EloValidatorPackage<Pessoa, ?> pacote = EloValidatorPackage.desserializeFromJson(objectMapper, Pessoa.class, "cidade",
				"{\"root\":{\"nome\":\"Ana\"},\"child\":{\"id\":1,\"nome\":\"Curitiba\"}}");
		assertThat(pacote.getRoot().getNome()).isEqualTo("Ana");
		assertThat(pacote.getChild()).isEqualTo(new Cidade(1L, "Curitiba"));
	}
}
