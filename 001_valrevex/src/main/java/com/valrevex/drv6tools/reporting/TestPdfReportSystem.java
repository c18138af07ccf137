/*
 * Placeholder test entry point: its constructor and main both have empty bodies.
 */
package com.valrevex.drv6tools.reporting;

public class TestPdfReportSystem {

	public TestPdfReportSystem() {
		
	}

	static public void main(String[] args) {
	}	
}
