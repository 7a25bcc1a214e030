package pelvanix.com.karhbetna;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * RobolectricTestRunner that takes every org.apache.http class from httpclient/httpcore on the
 * class path. The stock runner takes the 15 org.apache.http classes that android-all 15 still holds
 * (HttpParams, HttpConnectionParams, conn.scheme.*SocketFactory, conn.ssl.SSLSocketFactory, ...)
 * from android-all and the rest from httpclient: plain http works, https fails with
 * IncompatibleClassChangeError (SSLSocketFactory is not a SchemeSocketFactory there).
 */
public class ApacheHttpTestRunner extends RobolectricTestRunner {
    public ApacheHttpTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquirePackage("org.apache.http.")
                .build();
    }
}
