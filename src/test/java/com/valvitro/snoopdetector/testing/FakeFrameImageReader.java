/*
 * A Robolectric shadow of ImageReader that lets a test feed camera frames with chosen pixel data.
 * nativeGetSurface records each reader in READERS. pushFrame queues a plane array and posts an
 * empty canvas on the reader's surface, which makes the parent shadow produce an image and notify
 * the listener. When the app acquires that image, nativeImageSetupFromU attaches the oldest queued
 * planes to the image's SurfaceImageWithPlanes shadow, so frames are consumed in push order, one
 * per successful acquire.
 */
package com.valvitro.snoopdetector.testing;

import android.graphics.Canvas;
import android.media.Image;
import android.media.ImageReader;
import android.view.Surface;
import java.nio.ByteBuffer;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowImageReader;

/**
 * Test-only shadow: Robolectric's legacy ShadowImageReader + test-supplied plane data.
 * Use with @Config(shadows = {FakeFrameImageReader.class, FakeFrameImageReader.SurfaceImageWithPlanes.class}).
 */
@Implements(value = ImageReader.class, isInAndroidSdk = false)
public class FakeFrameImageReader extends ShadowImageReader {
  /** Every ImageReader whose surface was asked for, in order (so a test can find the app's reader). */
  public static final List<ImageReader> READERS = new ArrayList<>();

  @RealObject private ImageReader real;
  /**
   * Holds one plane array per pushed frame; an entry is removed only when an image setup succeeds.
   */
  private final Deque<Image.Plane[]> pending = new ArrayDeque<>();

  /**
   * Under @GraphicsMode(NATIVE) on SDK 35 Robolectric loads libandroid_runtime once per JVM and then
   * re-runs ImageReader's static initializer, whose nativeClassInit() caches JNI field ids. If this
   * (legacy-based) shadow is active at that moment, the legacy shadow swallows nativeClassInit and a
   * LATER test that uses Robolectric's real native ImageReader dies with SIGSEGV. So pass it through
   * to the JNI binding when it exists.
   */
  @Implementation(minSdk = 35)
  protected static void nativeClassInit() {
    // Outside native graphics mode this returns without calling anything.
    if (org.robolectric.config.ConfigurationRegistry.get(org.robolectric.annotation.GraphicsMode.Mode.class)
        != org.robolectric.annotation.GraphicsMode.Mode.NATIVE) return;
    try {
      org.robolectric.util.ReflectionHelpers.callStaticMethod(ImageReader.class, "$$robo$$nativeClassInit$nativeBinding");
    } catch (Throwable notYetRegistered) {
      // library not loaded yet: the loader calls the static initializer again after registering JNI
    }
  }

  @Implementation
  @Override
  protected Surface nativeGetSurface() {
    // The contains check keeps each reader listed once even when its surface is asked for
    // repeatedly.
    if (!READERS.contains(real)) READERS.add(real);
    return super.nativeGetSurface();
  }

  /** Called by ImageReader.acquireNextImage/acquireLatestImage on SDK 34+. */
  @Implementation(minSdk = 34, methodName = "nativeImageSetup")
  @Override
  protected int nativeImageSetupFromU(Image image) {
    int rc = super.nativeImageSetupFromU(image);
    // A non-zero result means no image was set up, so the queued planes stay for the next acquire.
    // If the queue is empty, poll yields null and getPlanes will throw.
    if (rc == 0) {
      SurfaceImageWithPlanes s = Shadow.extract(image);
      s.planes = pending.poll();
    }
    return rc;
  }

  /** Queue one frame and fire OnImageAvailableListener (posted to the listener's Handler). */
  public void pushFrame(Image.Plane... planes) {
    // The planes are queued before the surface is posted, so they are waiting by the time the app
    // acquires the image.
    pending.add(planes);
    Surface surface = real.getSurface();
    Canvas c = surface.lockCanvas(null);
    surface.unlockCanvasAndPost(c);
  }

  public static Image.Plane plane(byte[] data, int rowStride, int pixelStride) {
    // The data is cloned and wrapped read-only, so the caller's array and the app cannot change
    // each other's bytes. The same buffer object is returned on every call, so its position is
    // shared by all readers of the plane.
    ByteBuffer buf = ByteBuffer.wrap(data.clone()).asReadOnlyBuffer();
    return new Image.Plane() {
      @Override public int getRowStride() { return rowStride; }
      @Override public int getPixelStride() { return pixelStride; }
      @Override public ByteBuffer getBuffer() { return buf; }
    };
  }

  /**
   * Robolectric calls this between tests; setUp also calls it directly.
   */
  @Resetter
  public static void resetReaders() { READERS.clear(); }

  @Implements(className = "android.media.ImageReader$SurfaceImage", isInAndroidSdk = false)
  public static class SurfaceImageWithPlanes extends ShadowImageReader.ShadowSurfaceImage {
    Image.Plane[] planes;

    @Implementation
    protected Image.Plane[] getPlanes() {
      if (planes == null) throw new IllegalStateException("test pushed no planes for this image");
      // Returns a copy of the array, but the Plane objects inside it are shared.
      return planes.clone();
    }

    @Implementation
    protected int getPlaneCount() { return planes == null ? 0 : planes.length; }
  }
}
