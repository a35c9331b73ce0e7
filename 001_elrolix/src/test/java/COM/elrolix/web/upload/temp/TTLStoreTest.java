/*
 * Tests that TTLStore returns one storage manager per servlet context and owner. It also checks
 * that the manager's files resolve by URI under data/temp while their time to live runs, and are
 * deleted afterwards. A reflection proxy serves as the servlet context and keeps attributes in a
 * map, so later getAttribute calls see what setAttribute stored. Expiry is found by polling rather
 * than a fixed sleep. Both managers are destroyed in finally so their directories do not outlive
 * the test.
 */
package COM.elrolix.web.upload.temp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletContext;

import org.junit.jupiter.api.Test;

/**
 * Files of the TTL store resolve by their URI until their time to live passes, then are gone.
 */
class TTLStoreTest {

	/**
	 * Only getContextPath, getAttribute and setAttribute are answered. Every other method call on
	 * the proxy returns null.
	 */
	private static ServletContext context(final String sPath) {
		final Map<String, Object> attributes = new HashMap<String, Object>();
		return (ServletContext) Proxy.newProxyInstance(TTLStoreTest.class.getClassLoader(),
				new Class<?>[] { ServletContext.class }, new InvocationHandler() {
					@Override
					public Object invoke(Object proxy, Method m, Object[] args) {
						if (m.getName().equals("getContextPath"))
							return sPath;
						if (m.getName().equals("getAttribute"))
							return attributes.get(args[0]);
						if (m.getName().equals("setAttribute"))
							attributes.put((String) args[0], args[1]);
						return null;
					}
				});
	}

	/**
	 * Writes exactly one byte, which the later getSize check expects as 1.
	 */
	private static void write(UniqueResource<?> r) throws IOException {
		FileOutputStream out = new FileOutputStream(r.getFile());
		out.write(42);
		out.close();
	}

	@Test
	void resourcesExpireAfterTheirTimeToLive() throws Exception {
		ServletContext ctx = context("/ttltest");
		// The owner name holds a parent-directory step. The canonical-path check below expects the
		// store to keep such an owner's files inside data/temp anyway.
		TemporaryStorageManager<Long> store = TTLStore.acquireInstance(ctx, "user/../x");
		assertSame(store, TTLStore.acquireInstance(ctx, "user/../x"));
		try {
			// Both resources share the namespace and file name but have lifetimes of 150 ms and 60
			// s. The expiry checks show they are separate files.
			UniqueResource<Long> brief = store.acquireResource("ns", "a b.txt", 150L);
			UniqueResource<Long> lasting = store.acquireResource("ns", "a b.txt", 60000L);
			write(brief);
			write(lasting);
			String sURI = brief.getURI().toString();
			assertTrue(TemporaryStorageManager.canHandle(sURI));
			assertEquals(brief.getFile(), store.findResourceFile(sURI));
			assertTrue(brief.getFile().getCanonicalPath().startsWith(new File("data/temp").getCanonicalPath()));
			assertEquals(1L, brief.getSize());

			// Polls every 50 ms for up to 5 s, so the test does not depend on exactly when expiry
			// runs. The 150 ms lifetime normally ends long before the deadline.
			long nDeadline = System.currentTimeMillis() + 5000;
			while (brief.getFile().exists() && System.currentTimeMillis() < nDeadline)
				Thread.sleep(50);
			assertFalse(brief.getFile().exists());
			// After expiry the URI no longer resolves, and findResourceFile throws rather than
			// returning null.
			assertThrows(IllegalArgumentException.class, () -> store.findResourceFile(sURI));
			assertEquals(lasting.getFile(), store.findResourceFile(lasting.getURI().toString()));
			// another owner does not see it
			assertThrows(IllegalArgumentException.class,
					() -> TTLStore.acquireInstance(ctx, "other").findResourceFile(lasting.getURI().toString()));
		} finally {
			store.destroy(false);
			// Acquires the "other" owner's manager again so the one the lambda created is
			// destroyed as well.
			TTLStore.acquireInstance(ctx, "other").destroy(false);
		}
		assertFalse(store.getDirectory().exists());
		// The directory name matches the context path given to the proxy, without its leading
		// slash.
		TemporaryStorageManager.deleteTree(new File(TemporaryStorageManager.kRoot, "ttltest"));
	}
}
