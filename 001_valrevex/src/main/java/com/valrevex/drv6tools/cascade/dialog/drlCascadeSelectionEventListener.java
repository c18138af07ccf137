package com.valrevex.drv6tools.cascade.dialog;

import java.util.EventListener;

/**
 * Told by the selection panels when a selection changes. It is an EventListener so the panels can
 * keep it in their Swing listener list.
 */
public interface drlCascadeSelectionEventListener extends EventListener {

    /**
     * Called after the list bean already holds the new selection.
     */
    void cascadeSelectionEventOccured(drlCascadeSelectionEvent evt);

}
