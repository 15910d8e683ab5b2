/*
 * Builds every bean as an anonymous class or lambda holding fixed or property-driven values. Only
 * the report handler reads the database, through PessoaRepository.
 */
package br.com.ralronex.example;

import br.com.ralronex.core.common.dto.ExercicioInfo;
import br.com.ralronex.core.common.dto.MesInfo;
import br.com.ralronex.core.common.dto.UsuarioInfo;
import br.com.ralronex.core.common.dto.reports.ReportParams;
import br.com.ralronex.core.common.service.AppInfoService;
import br.com.ralronex.core.common.service.log.LogDefinitionService;
import br.com.ralronex.core.common.service.reports.ReportsHandler;
import br.com.ralronex.core.mail.MailConfigParamsService;
import br.com.ralronex.core.validation.CustomValidator;
import br.com.ralronex.core.validation.EloValidatorWithValidaton;
import br.com.ralronex.core.validation.EloViolation;
import com.github.tennaito.rsql.misc.Mapper;
import com.github.tennaito.rsql.misc.SimpleMapper;
import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.validation.Errors;

/**
 * Os serviços que o core pede à aplicação.
 */
@Configuration
public class ExampleServices {

	/**
	 * Adds a violation only for a salary that is present and negative: null and zero pass, while
	 * -1 fails on field salario.
	 */
	@Bean
	public EloValidatorWithValidaton<Pessoa> salarioValidator() {
		return new EloValidatorWithValidaton<Pessoa>() {
			@Override
			protected void valid(Pessoa pessoa, List<EloViolation> violations) {
				if (pessoa.getSalario() != null && pessoa.getSalario().signum() < 0) {
					violations.add(new EloViolation("Salário não pode ser negativo", "Salário", "salario", Pessoa.class));
				}
			}
		};
	}

	@Bean
	public CustomValidator<Pessoa> apelidoValidator() {
		return new CustomValidator<Pessoa>() {
			@Override
			public boolean supports(Class<?> clazz) {
				return Pessoa.class.isAssignableFrom(clazz);
			}

			// Only the exact, case-sensitive nickname "invalido" is rejected; a null nickname
			// passes because equals is called on the literal.
			@Override
			public void validate(Object target, Errors errors) {
				if ("invalido".equals(((Pessoa) target).getApelido())) {
					errors.rejectValue("apelido", "apelido.invalido", "Apelido inválido");
				}
			}
		};
	}

	/**
	 * Copies Map.of into a HashMap so the mapping is mutable, and maps the selector nomeCompleto
	 * to the nome property of Pessoa.
	 */
	@Bean
	public Mapper rsqlMapper() {
		SimpleMapper mapper = new SimpleMapper();
		mapper.addMapping(Pessoa.class, new HashMap<>(Map.of("nomeCompleto", "nome")));
		return mapper;
	}

	/**
	 * The single-method interface is given as a lambda that returns the Revisao class on every
	 * call.
	 */
	@Bean
	public LogDefinitionService logDefinitionService() {
		return () -> Revisao.class;
	}

	@Bean
	public AppInfoService appInfoService() {
		return new AppInfoService() {
			@Override
			public UsuarioInfo getUserInfo(String usuario) {
				return UsuarioInfo.newInstance().withUsername(usuario).withExercicioPadrao(2026).withMesPadrao(1);
			}

			@Override
			public List<ExercicioInfo> getExercicioInfoList(Long unidadeGestoraId) {
				List<ExercicioInfo> exercicios = new ArrayList<>();
				// Builds three years, 2024 to 2026 inclusive, each with month 2 added before month
				// 1, in that order.
				for (int exercicio = 2024; exercicio <= 2026; exercicio++) {
					exercicios.add(ExercicioInfo.newInstance().withExercicio(exercicio).addMes(MesInfo.newInstance().withMes(2))
							.addMes(MesInfo.newInstance().withMes(1)));
				}
				return exercicios;
			}
		};
	}

	@Bean
	public ReportsHandler<Pessoa> pessoasReport(PessoaRepository repository) {
		return new ReportsHandler<Pessoa>() {
			@Override
			public boolean handle(String reportId) {
				return "pessoas".equals(reportId);
			}

			@Override
			public ReportParams<Pessoa> loadData(String reportId, Map<String, String> params) {
				// Loads every Pessoa on each call. ENTIDADE is null when params lacks it, LOGO is
				// a fresh stream over the bytes of "logo", and nomes lists the names in row order.
				List<Pessoa> pessoas = repository.findAll();
				return new ReportParams<>(pessoas).withParam("ENTIDADE", params.get("ENTIDADE"))
						.withParam("LOGO", new ByteArrayInputStream("logo".getBytes(StandardCharsets.UTF_8)))
						.withSubDataSet("nomes", pessoas.stream().map(Pessoa::getNome).collect(Collectors.toList()));
			}
		};
	}

	/**
	 * Property defaults are host localhost, port 25, and an empty user name and password. The
	 * sender reuses the user name, so it stays empty unless spring.mail.username is set.
	 */
	@Bean
	public MailConfigParamsService mailConfigParamsService(@Value("${spring.mail.host:localhost}") String host,
			@Value("${spring.mail.port:25}") int port, @Value("${spring.mail.username:}") String userName,
			@Value("${spring.mail.password:}") String password) {
		return new MailConfigParamsService() {
			@Override
			public String getHost() {
				return host;
			}

			@Override
			public int getPort() {
				return port;
			}

			@Override
			public String getFrom() {
				return userName;
			}

			@Override
			public String getUserName() {
				return userName;
			}

			@Override
			public String getPassword() {
				return password;
			}

			@Override
			public Boolean isSTARTTLS() {
				return Boolean.FALSE;
			}
		};
	}
}
