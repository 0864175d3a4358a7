// Stand-in for the Honeywell AIDC SDK trigger event.
package com.honeywell.aidc;

public class TriggerStateChangeEvent {
    private final boolean state;

    public TriggerStateChangeEvent(boolean state) { this.state = state; }

    public boolean getState() { return state; }
}
