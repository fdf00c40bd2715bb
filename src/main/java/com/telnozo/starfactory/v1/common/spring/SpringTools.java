/*
 * Lazily created singleton holding one rebound SpringSystem for all springs built from it;
 * getInstance is synchronized, so concurrent first calls still create only one instance.
 */
package com.telnozo.starfactory.v1.common.spring;

import com.facebook.rebound.SpringSystem;

/**
 * One rebound SpringSystem shared by the screens.
 */
public class SpringTools {

    private static SpringTools instance;

    private final SpringSystem springSystem;

    private SpringTools() {
        springSystem = SpringSystem.create();
    }

    public static synchronized SpringTools getInstance() {
        if (instance == null) {
            instance = new SpringTools();
        }
        return instance;
    }

    public SpringSystem getSpringSystem() {
        return springSystem;
    }
}
