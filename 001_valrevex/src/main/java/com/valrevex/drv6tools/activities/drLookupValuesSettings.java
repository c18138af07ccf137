/*
 * Top-level XML settings of a lookup-values activity, holding the lists of input and output
 * columns under Inputs and Outputs wrapper elements. Both getters create an empty list when none
 * is held, so callers and marshalling never receive null, even when the XML omits a section.
 */
package com.valrevex.drv6tools.activities;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "LookupValueSettings", propOrder = {"inputs","outputs"})
@XmlRootElement(name = "LookupValueSettings")
public class drLookupValuesSettings {

	
	private drLookupValuesInputColumns inputs;
	private drLookupValuesOutputColumns outputs;

	
	
    @XmlElementWrapper(name="Inputs")
	@XmlElement(name="Input")
	public drLookupValuesInputColumns getInputs() {
		if(inputs == null) {
			inputs = new drLookupValuesInputColumns();
		}
		return inputs;
	}

	public void setInputs(drLookupValuesInputColumns inputs) {
		this.inputs = inputs;
	}



    @XmlElementWrapper(name="Outputs")
	@XmlElement(name="Output")
	public drLookupValuesOutputColumns getOutputs() {
		if(outputs == null) {
			outputs = new drLookupValuesOutputColumns();
		}
		return outputs;
	}

	public void setOutputs(drLookupValuesOutputColumns outputs) {
		this.outputs = outputs;
	}

	
}
