/* Stand-in for Fresco, React Native's image library: the one image pipeline of the app. */
package com.facebook.drawee.backends.pipeline;

import com.facebook.imagepipeline.core.ImagePipeline;

public final class Fresco {
  private static final ImagePipeline IMAGE_PIPELINE = new ImagePipeline();

  private Fresco() {
  }

  public static ImagePipeline getImagePipeline() {
    return IMAGE_PIPELINE;
  }
}
