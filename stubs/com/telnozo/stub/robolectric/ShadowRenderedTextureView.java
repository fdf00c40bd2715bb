/*
 * Stand-in for the device's hardware renderer, as far as a TextureView needs it: Robolectric draws
 * nothing, so there a TextureView never gets the SurfaceTexture a device makes when it first draws
 * the view, and the app's players (which start once their view's surface is available) never start.
 * A Robolectric shadow, named in src/test/resources/robolectric.properties, extending Robolectric's
 * own: on the first frame after the view comes into a window, it gets a SurfaceTexture of its laid-out
 * size and its listener hears onSurfaceTextureAvailable; the framework's own code then reports size
 * changes and, on detach, onSurfaceTextureDestroyed. Nothing is drawn.
 */
package com.telnozo.stub.robolectric;

import android.graphics.SurfaceTexture;
import android.view.TextureView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowTextureView;

@Implements(TextureView.class)
public class ShadowRenderedTextureView extends ShadowTextureView {

    @RealObject
    private TextureView view;

    private final Runnable firstFrame = new Runnable() {
        @Override
        public void run() {
            if (!view.isAttachedToWindow() || view.getSurfaceTexture() != null) {
                return;
            }
            SurfaceTexture surface = new SurfaceTexture(false);
            surface.setDefaultBufferSize(view.getWidth(), view.getHeight());
            view.setSurfaceTexture(surface);
            TextureView.SurfaceTextureListener listener = view.getSurfaceTextureListener();
            if (listener != null) {
                listener.onSurfaceTextureAvailable(surface, view.getWidth(), view.getHeight());
            }
        }
    };

    @Implementation
    protected void onAttachedToWindow() {
        Shadow.directlyOn(view, TextureView.class, "onAttachedToWindow");
        view.post(firstFrame);
    }
}
