/*
 * Keeps a registry of network managers by string key, where createInstance builds and stores each
 * one once and getInstance looks it up, and a null key stands for one default key produced by
 * decode. The base class com.a.a.e.d owns managersMap, certHolder and logger and calls the
 * overridden hooks: createHttpStack builds its stack from the factory that
 * sslSocketFactoryInstance derives from the holder's certificate and key store. A missing factory,
 * or a network exception outside four excluded types, is reported to SecurityMonitor. flowCounter
 * and flowIndex are rewritten in several branches and are only read to compute each other.
 */
package com.selrotor;

import android.content.Context;

import java.io.IOException;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;

import javax.net.ssl.SSLSocketFactory;

public class SecureNetworkManager extends com.a.a.e.d {

	/**
	 * Constructor
	 */
	private SecureNetworkManager(String key, com.a.a.f.a_2 config) {
		// Java requires super to run first, so the base constructor already receives a null config
		// before this check rejects it with SecurityException.
		super (key, config);
		if (config == null)
			throw new SecurityException(decode((byte)-stringTable[67], (byte)55, (byte)stringTable[35]).intern());
	}

	private static int flowCounter = 0;
	private static int flowIndex = 1;
	// Table the encoded strings are decoded from
	private static final byte[] stringTable = {};

	/**
	 * Returned to the base class through getNetworkErrorCallback; a null input passes the cast and
	 * all four instanceof tests fail, so it is reported too.
	 */
	private com.a.a.b.b<Exception> networkErrorCallback = new com.a.a.b.c() {
		@Override
		public final void onFinished(Object aInput) {
			Exception exception = (Exception)aInput;

			com.a.a.d.a_2 log = SecureNetworkManager.logger;

			// The if body is an empty statement, so the return sits in the else branch: an
			// exception of any of the four com.a.a.i types skips the report.
			if (!(exception instanceof com.a.a.i.j) &&
					!(exception instanceof com.a.a.i.q) &&
					!(exception instanceof com.a.a.i.k) &&
					!(exception instanceof com.a.a.i.r));
			else
				return;

			SecurityMonitor.getInstance().reportFailure();
		}
	};

	/**
	 * Creates the instance
	 * @param key optional
	 */
	public static synchronized com.a.a.e.a_2 createInstance(String key, com.a.a.f.a_2 config) {

		SecureNetworkManager networkManager;

		// Both branches go through createAndRegister, so two calls with a null key, or with the
		// same key, make the second one throw IllegalAccessError.
		switch (key == null ? 97 : 7) {
		case 7:
			networkManager = createAndRegister(key, config);
			break;
		default:
			flowCounter = (flowIndex + 41) % 128;
			networkManager = createAndRegister(decode((byte)(stringTable[53] - 1), (byte)stringTable[47], (byte)stringTable[78]).intern(), config);
			break;
		}

		return networkManager;
	}

	private static SecureNetworkManager createAndRegister(String key, com.a.a.f.a_2 config) {

		SecureNetworkManager networkManager = null;

		// The class-level lock taken by the synchronized createInstance keeps this check and the
		// put from interleaving with another registration.
		switch (managersMap.containsKey(key) ? 96 : 68) {
		case 68:
			networkManager = new SecureNetworkManager(key, config);
			managersMap.put(key, networkManager);
			break;
		case 96:
			throw new IllegalAccessError(decode((byte)stringTable[78], (byte)stringTable[78], (byte)stringTable[35]).intern());
		}

		return networkManager;
	}

	/**
	 * Gets the instance
	 * @param key optional
	 */
	public static synchronized com.a.a.e.a_2 getInstance(String key) {

		// For a null key, default runs and then falls through into case 11, so the lookup uses the
		// same default key that createInstance registered for null.
		switch (key == null ? 22 : 11) {
		default:
			key = decode((byte)(stringTable[53] - 1), (byte)stringTable[47], (byte)stringTable[78]).intern();
		case 11:
			break;
		}

		return managersMap.get(key);
	}

	/*
	 * (non-Javadoc)
	 * @see com.a.a.e.d#createHttpStack(android.content.Context)
	 */
	@Override
	protected com.a.a.i.a.f createHttpStack(Context context) {

		SSLSocketFactory sslSocketFactory = sslSocketFactoryInstance();
		com.a.a.i.a.g httpStack;

		// A null factory gives a null stack after the failure report; otherwise the stack gets a
		// null first argument and the factory.
		switch (sslSocketFactory != null ? 15 : 19) {
		case 19:
			SecurityMonitor.getInstance().reportFailure();
			flowIndex = (flowCounter + 85) % 128;
			httpStack = null;
			break;
		default:
			httpStack = new com.a.a.i.a.g(null, sslSocketFactory);
			flowIndex = (flowCounter + 85) % 128;
			break;
		}

		return httpStack;
	}

	/* (non-Javadoc)
	 * @see com.a.a.e.d#getNetworkErrorCallback()
	 */
	@Override
	protected com.a.a.b.b<Exception> getNetworkErrorCallback() {
		return networkErrorCallback;
	}

	/**
	 * Creates an instance of SSL factory based on the certificate and key store of the cert holder
	 * @return SSL factory instance
	 */
	@Override
	protected SSLSocketFactory sslSocketFactoryInstance() {
		try {
			// The factory comes from com.a.a.f.c.a, given certHolder's certificate and key store.
			SSLSocketFactory factory = com.a.a.f.c.a(certHolder.getCert(), certHolder.getKeyStore());

			switch (factory != null ? 18 : 89) {
			case 18:
				flowCounter = (flowIndex + 111) % 128;
				break;
			default:
				flowIndex = (flowCounter + 43) % 128;
				break;
			}

			return factory;
		} catch (IOException e) {
			// Each of the five checked exceptions is swallowed here with the decode result
			// discarded, and control reaches the final return null, which createHttpStack then
			// reports as a failure.
			decode(stringTable[37], stringTable[33], (byte)-stringTable[45]).intern();
		} catch (CertificateException e) {
			decode(stringTable[37], stringTable[33], (byte)-stringTable[45]).intern();
		} catch (NoSuchAlgorithmException e) {
			decode(stringTable[37], stringTable[33], (byte)-stringTable[45]).intern();
		} catch (KeyStoreException e) {
			decode(stringTable[37], stringTable[33], (byte)-stringTable[45]).intern();
		} catch (KeyManagementException e) {
			decode(stringTable[37], stringTable[33], (byte)-stringTable[45]).intern();
		}

		return null;
	}
	
    // Builds a string of (40 - lengthSeed) bytes, each one derived from the previous one and the table
    private static String decode(byte lengthSeed, byte offsetSeed, byte valueSeed) {
        final byte[] initialSequence = stringTable;
        // The first table byte read is at index 59 - offsetSeed, since i is incremented before
        // each read.
        int i = 58 - offsetSeed;
        // Output length is 40 - lengthSeed: for example, lengthSeed 35 gives 5 bytes, with the
        // seed at index 0 and four table reads filling indices 1 to 4.
        int j = 40 - lengthSeed;
        final byte[] chunk = new byte[j];
        int lastIndex = j - 1;
        int currentIndex = -1;
        int value = valueSeed + 68;

        chunk[++currentIndex] = (byte)value;
        while (currentIndex != lastIndex) {
            i++;
            // Each byte is the previous running value plus table[i] - 1; the byte cast keeps only
            // the low 8 bits of the sum.
            value += (initialSequence[i]-1);

			flowIndex = (flowCounter + 105) % 128;
            chunk[++currentIndex] = (byte)value;
        }
        // This constructor sets each char's high byte to 0, so every char is its byte's value in
        // the range 0 to 255.
        return new String(chunk, 0);
    } 
}
