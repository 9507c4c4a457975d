package com.quavanor.host;

import com.quavanor.stubserver.StubServer;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Runs the app under Robolectric against one replacement server for the whole JVM: the server
 * starts on a free loopback port before any app class reads its address, and it (with this
 * class) stays outside Robolectric's sandboxes so every test sees the same server and state.
 */
public class AppRunner extends RobolectricTestRunner {
	/**
	 * Set once in the static block. If the server fails to start, this class cannot initialise,
	 * and then no test runs.
	 */
	public static final StubServer server;

	static {
		try {
			// Port 0 lets the system pick a free port.
			server = StubServer.start(0);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		// Set here, before any test runs, so app code that reads these properties sees this
		// server's address.
		System.setProperty("assistant.server", server.url());
		System.setProperty("assistant.wechat.api", server.url());
	}

	public AppRunner(Class<?> testClass) throws InitializationError {
		super(testClass);
	}

	@Override
	protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
		// Classes left out of the sandbox are loaded once by the JVM's own loader, so every test
		// shares the same static server.
		return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
				.doNotAcquirePackage("com.quavanor.stubserver")
				.doNotAcquireClass(AppRunner.class.getName())
				.build();
	}
}
