/*
 * Eight function kinds; the constants are lowercase, so name() returns lowercase text.
 */
package com.valrevex.drv6tools;

public enum eFunctionType {
	access,
	batch,
	client,
	external,
	program,
	range,
	server,
	webservice
}
