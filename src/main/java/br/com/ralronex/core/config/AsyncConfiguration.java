/*
 * Outside the test profile, this enables @Async and supplies the executor that runs those methods.
 * The executor is a fixed pool of ten threads with a queue of up to 500 waiting tasks. A
 * TaskDecorator bean, when one exists, wraps every submitted task.
 */
package br.com.ralronex.core.config;

import java.util.Optional;
import java.util.concurrent.Executor;

import lombok.RequiredArgsConstructor;

import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Profile;
import org.springframework.core.task.TaskDecorator;
import org.springframework.scheduling.annotation.AsyncConfigurerSupport;
import org.springframework.scheduling.annotation.EnableAsync;
import org.springframework.scheduling.concurrent.ThreadPoolTaskExecutor;

@Configuration
@EnableAsync
@Profile("!test")
@RequiredArgsConstructor
public class AsyncConfiguration extends AsyncConfigurerSupport {

	/**
	 * Core and max are equal, so the pool never grows past 10 threads; the 11th concurrent task
	 * waits in the queue.
	 */
	private static final int CORE_POOL_SIZE = 10;
	private static final int MAX_POOL_SIZE = 10;
	/**
	 * Once 10 threads are busy and 500 tasks wait, the default abort policy of
	 * ThreadPoolTaskExecutor rejects further submissions with an exception.
	 */
	private static final int QUEUE_CAPACITY = 500;
	private final Optional<TaskDecorator> taskDecorator;

	@Override
	public Executor getAsyncExecutor() {
		ThreadPoolTaskExecutor executor = new ThreadPoolTaskExecutor();
		executor.setCorePoolSize(CORE_POOL_SIZE);
		executor.setMaxPoolSize(MAX_POOL_SIZE);
		executor.setQueueCapacity(QUEUE_CAPACITY);
		executor.setThreadNamePrefix("JuggernautExecutor-");
		taskDecorator.ifPresent(executor::setTaskDecorator);
		// The executor is built by hand rather than as a managed bean, so initialize must be
		// called here to create the underlying thread pool; without it, submissions fail.
		executor.initialize();
		return executor;
	}
}
