package com.valrevex.drv6tools.cascade.dialog;

import java.util.EventObject;

/**
 * Raised by a selection panel when the user changes its selected option; the source is the panel,
 * so a listener reaches the changed list through drlCascadeSelectionPanelInterface.
 */
public class drlCascadeSelectionEvent extends EventObject {

    /**
     * The source must implement drlCascadeSelectionPanelInterface, because the form casts it
     * without a check.
     */
    public drlCascadeSelectionEvent(Object source) {
        super(source);
    }

}
