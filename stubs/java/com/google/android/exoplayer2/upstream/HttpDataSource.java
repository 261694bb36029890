// Stand-in for ExoPlayer r2.4 (com.google.android.exoplayer2, not on Maven Central): an HTTP data source and its factory base.
package com.google.android.exoplayer2.upstream;

import java.util.HashMap;
import java.util.Map;

public interface HttpDataSource extends DataSource {

    final class RequestProperties {
        private final Map<String, String> mProperties = new HashMap<String, String>();

        public synchronized void set(String name, String value) {
            mProperties.put(name, value);
        }

        public synchronized Map<String, String> getSnapshot() {
            // Each call here returns a fresh modifiable copy, where ExoPlayer hands out a cached
            // unmodifiable map.
            return new HashMap<String, String>(mProperties);
        }
    }

    interface Factory extends DataSource.Factory {
        @Override
        HttpDataSource createDataSource();
    }

    abstract class BaseFactory implements Factory {
        private final RequestProperties mDefaultRequestProperties = new RequestProperties();

        @Override
        public final HttpDataSource createDataSource() {
            return createDataSourceInternal(mDefaultRequestProperties);
        }

        protected abstract HttpDataSource createDataSourceInternal(RequestProperties defaultRequestProperties);
    }
}
