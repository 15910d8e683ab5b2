/*
 * Keeps the mapping metadata of each Hibernate session factory so that other code can read it
 * later. Hibernate calls integrate when a factory is built and disintegrate when it closes, and
 * these calls fill and clear a shared static map.
 */
package br.com.ralronex.core.jpa.hibernate.validator;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import org.hibernate.boot.Metadata;
import org.hibernate.boot.spi.MetadataImplementor;
import org.hibernate.engine.spi.SessionFactoryImplementor;
import org.hibernate.integrator.spi.Integrator;
import org.hibernate.service.spi.SessionFactoryServiceRegistry;

/**
 * Guarda o metadata de cada session factory (registrado em {@code META-INF/services}).
 */
public class HibernateMetadataProvider implements Integrator {

    /**
     * Static and concurrent because several factories may be built or closed on different threads;
     * each entry is keyed by factory instance.
     */
    private static final Map<SessionFactoryImplementor, MetadataImplementor> METADATA = new ConcurrentHashMap<>();

    public static MetadataImplementor getMetadata(SessionFactoryImplementor sessionFactory) {
        // Returns null for a factory that was never integrated or has already been closed.
        return METADATA.get(sessionFactory);
    }

    @Override
    public void integrate(Metadata metadata, SessionFactoryImplementor sessionFactory,
            SessionFactoryServiceRegistry serviceRegistry) {
        // Assumes the metadata passed by Hibernate implements MetadataImplementor; otherwise the
        // cast fails during factory startup.
        METADATA.put(sessionFactory, (MetadataImplementor) metadata);
    }

    @Override
    public void disintegrate(SessionFactoryImplementor sessionFactory, SessionFactoryServiceRegistry serviceRegistry) {
        METADATA.remove(sessionFactory);
    }
}
