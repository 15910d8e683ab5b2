/*
 * Runs the Liquibase update inherited from SpringLiquibase unless disabledUpdate is true, set by
 * the constructor or setter, in which case no changesets are applied.
 */
package br.com.ralronex.core.liquibase;

import liquibase.Liquibase;
import liquibase.integration.spring.SpringLiquibase;
import lombok.SneakyThrows;

/**
 * Relizará atualização do banco de dados
 *
 */
public class SpringLiquibaseCustomized extends SpringLiquibase {

	private boolean disabledUpdate;
	
	public SpringLiquibaseCustomized(boolean disabledUpdate) {
		this.disabledUpdate = disabledUpdate;
	}

	@Override
	@SneakyThrows
	protected void performUpdate(Liquibase liquibase) {
		
		if (!disabledUpdate) {
			// Stored checksums are cleared first, so Liquibase recomputes them during the update.
			liquibase.clearCheckSums();
			super.performUpdate(liquibase);
		}
	}

	public void setDisabledUpdate(boolean disabledUpdate) {
		this.disabledUpdate = disabledUpdate;
	}
}
