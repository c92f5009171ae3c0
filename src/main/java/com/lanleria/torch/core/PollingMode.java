/*
 * Defines three polling modes, each holding a poll interval read from an integer resource when the
 * enum first loads, plus one timeout shared by all; AppManager chooses the mode from screen and
 * foreground state.
 */
package com.lanleria.torch.core;

import com.lanleria.torch.TorchApplication;
import com.solsavia.chat.R;

public enum PollingMode {

    /** running in the foreground */
    EActive(R.integer.api_event_processor_active_interval),

    /** running in the background */
    EPassive(R.integer.api_event_processor_passive_interval),

    /** screen is off */
    EIdle(R.integer.api_event_processor_idle_interval);

    /** get a config value */
    private static int getValue(int id) {
        return TorchApplication.instance.getResources().getInteger(id);
    }

    /** poll interval and timeout */
    private final long interval;
    private final int timeout;

    /** constructor */
    private PollingMode(int interval) {
        // Resources are read once here, so TorchApplication.instance must already be set when the
        // enum is first used.
        this.interval = getValue(interval);
        this.timeout = getValue(R.integer.api_event_processor_timeout);
    }

    /**
     * AppManager raises this to at least the stored API backoff period.
     */
    public long getInterval() {
        return interval;
    }

    public int getTimeout() {
        return timeout;
    }

    public boolean isActive() {
        return this == EActive;
    }

    public boolean isPassive() {
        return this == EPassive;
    }

    public boolean isIdle() {
        return this == EIdle;
    }
}
