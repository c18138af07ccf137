/*
 * XML root "settings" that is itself the list of mass demote settings. Each entry is bound as a
 * repeated "type" child through a getter that returns the list itself.
 */
package com.valrevex.drv6tools.dec;

import java.util.ArrayList;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlSeeAlso;

@XmlRootElement(name="settings")
@XmlSeeAlso(drMassDemoteSetting.class)
public class drMassDemoteSettings extends ArrayList<drMassDemoteSetting> {

	/**
	 * Get the list of mass demote settings
	 */
    @XmlElement(name="type")
    public ArrayList<drMassDemoteSetting> getMassDemoteSettings() {
        return this;
     }
    
}
