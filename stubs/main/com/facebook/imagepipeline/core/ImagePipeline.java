/* Stand-in for Fresco's image pipeline: one in-memory cache that clearMemoryCaches empties. */
package com.facebook.imagepipeline.core;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class ImagePipeline {
  public final Map<String, Object> memoryCache = new ConcurrentHashMap<>();

  public void clearMemoryCaches() {
    memoryCache.clear();
  }
}
