/*
 * Audited JPA entity for a person, used by the example resources, service and seed data; each
 * column carries a caption, and the city relation is many-to-one.
 */
package br.com.ralronex.example;

import br.com.ralronex.core.annotation.EloSequence;
import br.com.ralronex.core.annotation.SaveIfNotExists;
import br.com.ralronex.core.domain.support.EloEntity;
import br.com.ralronex.core.enumerable.common.TipoPessoa;
import br.com.ralronex.core.metamodel.annotation.Caption;
import br.com.ralronex.core.rsql.annotations.RsqlUseUnaccent;
import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.LocalDateTime;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.ManyToOne;
import javax.validation.constraints.NotBlank;
import lombok.Data;
import org.hibernate.envers.Audited;
import org.hibernate.envers.RelationTargetAuditMode;

@Data
@Entity
@Audited
public class Pessoa implements EloEntity<Long> {

	@Id
	@EloSequence
	@Caption("Código")
	private Long id;

	@NotBlank
	@RsqlUseUnaccent
	@Caption("Nome")
	private String nome;

	@Caption("Apelido")
	private String apelido;

	/**
	 * Stored in a one-character column; PessoaFisicaResource filters on tipoPessoa==F.
	 */
	@Caption("Tipo")
	@Column(length = 1)
	private TipoPessoa tipoPessoa;

	@Caption("Nascimento")
	private LocalDate nascimento;

	@Caption("Cadastro")
	private LocalDateTime cadastro;

	@Caption("Salário")
	private BigDecimal salario;

	/**
	 * NOT_AUDITED lets Envers audit this link without Cidade itself being audited.
	 */
	@ManyToOne
	@SaveIfNotExists
	@Caption("Cidade")
	@Audited(targetAuditMode = RelationTargetAuditMode.NOT_AUDITED)
	private Cidade cidade;
}
