/*
 * Stand-in for part of the TuSDK camera/filter SDK (org.lasque.tusdk, not served by any
 * registry), written from the app's callers in net.dortatra.sz.encoder.LiveVideoCamera.
 */
package org.lasque.tusdk.core.utils.hardware;

import org.lasque.tusdk.core.TuSdkResult;
import org.lasque.tusdk.core.seles.sources.SelesOutInput;
import org.lasque.tusdk.core.seles.sources.SelesVideoCameraInterface;

/** A camera with a filter chain; tells its delegate about filter and state changes. */
public abstract class TuSdkVideoCamera implements SelesVideoCameraInterface {

    public interface TuSdkVideoCameraDelegate {
        void onFilterChanged(SelesOutInput newFilter);

        void onVideoCameraStateChanged(SelesVideoCameraInterface camera, TuSdkStillCameraAdapter.CameraState newState);

        void onVideoCameraTakedPicture(SelesVideoCameraInterface camera, TuSdkResult result);
    }

    private TuSdkVideoCameraDelegate delegate;

    public void setDelegate(TuSdkVideoCameraDelegate delegate) {
        this.delegate = delegate;
    }

    protected void changeState(TuSdkStillCameraAdapter.CameraState newState) {
        if (delegate != null) {
            delegate.onVideoCameraStateChanged(this, newState);
        }
    }

    protected void notifyFilterChanged(SelesOutInput filter) {
        if (delegate != null) {
            delegate.onFilterChanged(filter);
        }
    }
}
