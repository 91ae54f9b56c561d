/* Stand-in for the image library's caches: one in-memory cache that clearMemoryCaches empties. */
package imagecache;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class CacheProvider {
  private static final CacheProvider INSTANCE = new CacheProvider();

  public final Map<String, Object> memoryCache = new ConcurrentHashMap<>();

  private CacheProvider() {
  }

  public static CacheProvider get() {
    return INSTANCE;
  }

  public void clearMemoryCaches() {
    memoryCache.clear();
  }
}
