/*
 * Stand-in for the Java Service Launcher (com.roeschter.jsl), the Windows
 * service wrapper the converter server was run under. Not the real library:
 * only what ConverterServer calls.
 */
package com.roeschter.jsl;

/**
 * A program that can be told to stop.
 */
public interface Stopable {

	public void onServiceStop();
}
