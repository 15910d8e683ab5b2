/*
 * Extends Boot's Liquibase properties with a clearChecksums flag, which defaults to true.
 */
package br.com.ralronex.core.config;

import lombok.Data;
import lombok.EqualsAndHashCode;

import org.springframework.boot.autoconfigure.liquibase.LiquibaseProperties;

@Data
@EqualsAndHashCode(callSuper = false)
public class LiquibasePropertiesCustom extends LiquibaseProperties {

  /**
   * Because the default is true, checksums are cleared on every run unless the flag is set to
   * false.
   */
  private boolean clearChecksums = Boolean.TRUE;

}
