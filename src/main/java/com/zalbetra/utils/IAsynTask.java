/*
 * Contract pairing run, which returns a Serializable, with updateUI, which takes one.
 */
package com.zalbetra.utils;

import java.io.Serializable;

public interface IAsynTask {
    public Serializable run();
    public void updateUI(Serializable object);
}
