/*
 * Stand-in for part of the TuSDK camera/filter SDK (org.lasque.tusdk, not served by any
 * registry), written from the app's callers in net.dortatra.sz.encoder.LiveVideoCamera.
 */
package org.lasque.tusdk.core.seles.sources;

import org.lasque.tusdk.core.seles.SelesParameters;

/**
 * A filter in the camera's chain. There is no renderer here: the values set on getParameter()
 * are the filter's state, and submitParameter() has nothing to push them to.
 */
public class SelesOutInput {

    private final SelesParameters parameter;

    public SelesOutInput(SelesParameters parameter) {
        this.parameter = parameter;
    }

    public SelesParameters getParameter() {
        return parameter;
    }

    public void submitParameter() {
    }
}
