/*
 * Checks that a configuration marked with @AllProfiles loads only when every listed profile is
 * active, and not when just one of them is. ApplicationContextRunner builds a small context for
 * each case, so no full application starts.
 */
package br.com.ralronex.core.config;

import static org.assertj.core.api.Assertions.assertThat;

import br.com.ralronex.core.annotation.AllProfiles;
import org.junit.jupiter.api.Test;
import org.springframework.boot.test.context.runner.ApplicationContextRunner;
import org.springframework.context.annotation.Configuration;

class AllProfilesTest {

	@Configuration
	@AllProfiles({ "a", "b" })
	static class BothProfiles {
	}

	private final ApplicationContextRunner runner = new ApplicationContextRunner().withUserConfiguration(BothProfiles.class);

	@Test
	void loadsOnlyWhenEveryProfileIsActive() {
		runner.withPropertyValues("spring.profiles.active=a,b").run(context -> assertThat(context).hasSingleBean(BothProfiles.class));
		runner.withPropertyValues("spring.profiles.active=a").run(context -> assertThat(context).doesNotHaveBean(BothProfiles.class));
	}
}
