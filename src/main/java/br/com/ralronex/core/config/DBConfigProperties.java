/*
 * Binds the db.* properties into one DBProperties per database and checks them once binding is
 * done, failing startup with an IllegalStateException naming the database. Unico and eloarquivo
 * are checked only when unico is enabled. Contabilidade, compras, aise and protocolo are always
 * checked, and smt only when its host and db are set. With unico enabled, each checked database
 * must also share unico's platform and URL. Some bound databases are never validated.
 */
package br.com.ralronex.core.config;

import lombok.ToString;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.context.properties.ConfigurationProperties;

@ConfigurationProperties(prefix = "db")
@ToString
public class DBConfigProperties implements InitializingBean {

	private final Logger log = LoggerFactory.getLogger(this.getClass());

	private Boolean unicoEnabled;

	/**
	 * Each DBProperties is final and created up front, so binding fills the existing instance
	 * through its getter instead of replacing it.
	 */
	private final DBProperties unico = new DBProperties();

	private final DBProperties unicoserver = new DBProperties();

	private final DBProperties contabilidade = new DBProperties();

	private final DBProperties compras = new DBProperties();

	private final DBProperties aise = new DBProperties();

	private final DBProperties smt = new DBProperties();

	private final DBProperties protocolo = new DBProperties();

	private final DBProperties eloarquivo = new DBProperties();

	private final DBProperties integracaoiss = new DBProperties();

	private final DBProperties custos = new DBProperties();

	private final DBProperties folhapagamento = new DBProperties();

	private final DBProperties orcamento = new DBProperties();

	private final DBProperties atos = new DBProperties();

	private final DBProperties prestacaocontaspr = new DBProperties();

	private final DBProperties prestacaocontasuniao = new DBProperties();

	public DBConfigProperties() {
		log.info("Create DBConfigProperties");
	}

	public DBProperties getUnico() {
		return unico;
	}

	public DBProperties getUnicoServer() {
		return unicoserver;
	}

	public DBProperties getAise() {
		return aise;
	}

	public DBProperties getSmt() {
		return smt;
	}

	public DBProperties getCompras() {
		return compras;
	}

	public DBProperties getContabilidade() {
		return contabilidade;
	}

	public DBProperties getProtocolo() {
		return protocolo;
	}

	public DBProperties getEloarquivo() {
		return eloarquivo;
	}

	public DBProperties getIntegracaoiss() {
		return integracaoiss;
	}

	public DBProperties getCustos() {
		return custos;
	}

	public DBProperties getFolhaPagamento() {
		return folhapagamento;
	}

	public DBProperties getOrcamento() {
		return orcamento;
	}

	public DBProperties getAtos() {
		return atos;
	}

	public DBProperties getPrestacaoContaPR() {
		return prestacaocontaspr;
	}

	public DBProperties getPrestacaoContaUniao() {
		return prestacaocontasuniao;
	}

	public void validate() {

		if (unicoEnabled) {
			// Unico is checked against itself for platform and URL here, so only its own validate
			// can fail.
			internalValidate(unico, "Unico");
			internalValidate(eloarquivo, "EloArquivo");
			// Eloarquivo is validated a second time; this call adds a rule on its user name and
			// throws without the name prefix.
			internalDBUserValidate(eloarquivo);
		}

		internalValidate(contabilidade, "Contabilidade");
		internalValidate(compras, "Compras");
		internalValidate(aise, "Aise");
		internalValidate(protocolo, "Protocolo");

		// SMT é opcional
		if (StringUtils.isNotBlank(smt.getHost()) && StringUtils.isNotBlank(smt.getDb())) {
			internalValidate(smt, "SMT");
		}
	}

	private void internalValidateSamePlatformAndUrl(DBProperties dbProperties, DBProperties dbPropertiesUnico,
			String name) {

		// Compares this database's platform and URL with unico's; any difference rejects it, even
		// when both settings are valid.
		if (!dbProperties.hasSamePlatformAndDatabase(dbPropertiesUnico.getPlatform(), dbPropertiesUnico.getUrl())) {
			throw new IllegalStateException(
					String.format("%s não está no mesmo tipo banco e banco do único", name));
		}
	}

	private void internalValidate(DBProperties dbProperties, String name) {
		try {
			dbProperties.validate();
			if (unicoEnabled) {
				internalValidateSamePlatformAndUrl(dbProperties, unico, name);
			}
		} catch (IllegalStateException e) {
			// Wraps both validate failures and platform or URL mismatches, so the message reads as
			// the name, then inválido, then the cause, such as Compras inválido followed by the
			// original text.
			throw new IllegalStateException(String.format("%s inválido: %s", name, e.getMessage()), e);
		}
	}

	private void internalDBUserValidate(DBProperties dbProperties) {
		dbProperties.validate();
		// The user rule applies only on POSTGRES; on other platforms any user passes, and the
		// comparison ignores case, so ELOARQUIVO is accepted.
		if (!dbProperties.getUser().equalsIgnoreCase("eloarquivo")
				&& dbProperties.getPlatform().equalsIgnoreCase("POSTGRES")) {
			throw new IllegalStateException(
					String.format("Schema inválido! User difere de 'eloarquivo' "));
		}
	}

	@Override
	public void afterPropertiesSet() {
		// Spring calls this after binding and after the @Value setter, so the validation sees the
		// final values and a failure aborts context startup.
		validate();
	}
	
	/**
	 * When ralronex.unico.enabled is absent, the value is true, which turns on the unico,
	 * eloarquivo and same-database checks.
	 */
	@Value("${ralronex.unico.enabled:true}")
	public void setUnicoEnabled(Boolean unicoEnabled) {
		this.unicoEnabled = unicoEnabled;
	}

	public Boolean getUnicoEnabled() {
		return unicoEnabled;
	}
}
