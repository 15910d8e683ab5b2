/*
 * Spring condition that passes only when every profile named by each AllProfiles annotation on the
 * element is active, unlike a single @Profile with several names. If the annotation is absent or
 * the environment is null, it matches.
 */
package br.com.ralronex.core.config;

import br.com.ralronex.core.annotation.AllProfiles;

import java.util.List;
import java.util.Objects;
import java.util.stream.Stream;

import org.springframework.context.annotation.Condition;
import org.springframework.context.annotation.ConditionContext;
import org.springframework.core.env.Profiles;
import org.springframework.core.type.AnnotatedTypeMetadata;
import org.springframework.util.MultiValueMap;

public class AllProfilesCondition implements Condition {

	@Override
	public boolean matches(ConditionContext context, AnnotatedTypeMetadata metadata) {

		MultiValueMap<String, Object> attrs = metadata.getAllAnnotationAttributes(AllProfiles.class.getName());
		if (Objects.nonNull(context.getEnvironment()) && Objects.nonNull(attrs)) {
			// Each entry is one annotation's value array; for example, a value of dev and h2 fails
			// unless both profiles are active, and one failing annotation is enough to reject.
			for (Object value : (List<Object>) attrs.get("value")) {
				String[] neededProfiles = (String[]) value;
				if (!Stream.of(neededProfiles).map(profile -> Profiles.of(profile))
						.allMatch(context.getEnvironment()::acceptsProfiles)) {
					return false;
				}
			}
		}
		return true;
	}
}
