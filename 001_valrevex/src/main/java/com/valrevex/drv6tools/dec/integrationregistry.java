/*
 * XML root "integrationregistry" that is itself a list of integration entries. They are bound as
 * repeated "integration" children through a getter returning the list itself.
 */
package com.valrevex.drv6tools.dec;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlSeeAlso;

@XmlRootElement(name="integrationregistry")
@XmlSeeAlso(integration.class)
public class integrationregistry extends ArrayList<integration> {

	@XmlElement(name="integration")
    public List<integration> getIntegrations() {
        return this; 
     }
}
