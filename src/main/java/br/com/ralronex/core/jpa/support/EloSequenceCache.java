/*
 * Keeps one EloSequenceGenerator per entity field and owning class in a Guava loading cache,
 * creating it on first lookup and evicting it after 24 idle hours. The cache is built in the
 * PostConstruct step. The bean factory handed to each new generator is set only when a
 * context-refreshed event arrives, so loads before that event pass null. The dropOnNextValue flag
 * comes from configuration and can be changed through its setter. It is checked at load time, so a
 * change affects only generators created afterwards.
 */
package br.com.ralronex.core.jpa.support;

import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;

import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;

import javax.annotation.PostConstruct;
import javax.persistence.EntityManagerFactory;

import lombok.EqualsAndHashCode;

import org.hibernate.SessionFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.beans.factory.config.ConfigurableListableBeanFactory;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationListener;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.context.event.ContextRefreshedEvent;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Component;

/**
 * Gerencia o cache das informações para a recuperação do
 * próximo valor de uma sequence
 * Usando Google Guava
 *
 */
@Component
public class EloSequenceCache implements ApplicationListener<ContextRefreshedEvent> {

    /**
     * Idle lifetime, in hours, of a cached generator.
     */
    private static final int HORAS = 24;
    
    private final EntityManagerFactory emf;

    private final JdbcTemplate jdbcTemplate;

	private final DBNamingStrategy tableNamingStrategy;
    
    private ConfigurableListableBeanFactory beanFactory;
    
    private LoadingCache<CacheKey, EloSequenceGenerator> cache;
    
    private Boolean dropOnNextValue;

    public EloSequenceCache(
    		EntityManagerFactory emf, 
    		JdbcTemplate jdbcTemplate,
    		DBNamingStrategy tableNamingStrategy,
    		@Value("${ralronex.sequence.dropOnNextValue:false}")
    		Boolean dropOnNextValue) {
        this.emf = emf;
        this.jdbcTemplate = jdbcTemplate;
		this.tableNamingStrategy = tableNamingStrategy;
        this.dropOnNextValue = dropOnNextValue;
    }

    @PostConstruct
    public void initializeCache() {
        cache = CacheBuilder.newBuilder()
                .expireAfterAccess(HORAS, TimeUnit.HOURS)
                .recordStats()
                .build(new CacheLoader<CacheKey, EloSequenceGenerator>() {
                    @Override
                    public EloSequenceGenerator load(CacheKey key) {
                        // The SessionFactory is unwrapped from the JPA factory again on every
                        // load.
                        EloSequenceGenerator eloGenerator = EloSequenceGenerator.newInstance(jdbcTemplate, key.getField(), key.getOwner(), getSessionFactory(), tableNamingStrategy, beanFactory);
                        if (dropOnNextValue) {
                        	eloGenerator.dropOnNextValue();
                        }
                        return eloGenerator;
                    }
                });
    }

    protected SessionFactory getSessionFactory() {
        return emf.unwrap(SessionFactory.class);
    }

    public LoadingCache<CacheKey, EloSequenceGenerator> getCache() {
        return cache;
    }

    /**
     * Equality uses both field and owner, so the same inherited Field looked up under two entity
     * classes gets two separate generators.
     */
    @EqualsAndHashCode
	public static final class CacheKey {
        private final Field field;
        private final Class<?> owner;

        private CacheKey(Field field, Class<?> owner) {
            this.field = field;
            this.owner = owner;
        }

        public Field getField() {
			return field;
		}

		public Class<?> getOwner() {
			return owner;
		}
        
        public static CacheKey create(Field field, Class<?> owner) {
            return new CacheKey(field, owner);
        }
    }

	@Override
	public void onApplicationEvent(ContextRefreshedEvent event) {
		// Runs on each refresh event received, replacing any bean factory stored earlier.
		this.beanFactory = deduceBeanFactory(event.getApplicationContext());
	}

	/**
	 * Returns the context itself when it is also a bean factory, otherwise the internal bean
	 * factory of a configurable context, and null for any other context type.
	 */
	private ConfigurableListableBeanFactory deduceBeanFactory(ApplicationContext applicationContext) {
		if (applicationContext instanceof ConfigurableListableBeanFactory) {
			return (ConfigurableListableBeanFactory) applicationContext;
		}
		if (applicationContext instanceof ConfigurableApplicationContext) {
			return ((ConfigurableApplicationContext) applicationContext).getBeanFactory();
		}
		return null;
	}

	public Boolean getDropOnNextValue() {
		return dropOnNextValue;
	}
	
	public void setDropOnNextValue(boolean dropOnNextValue) {
		this.dropOnNextValue = dropOnNextValue;
	}

}
