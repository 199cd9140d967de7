package vu.platform934.emulation;

/**
 * What the emulated network imposes on the messages sent through it. By default it is perfect.
 */
public class NetworkConstraints {

	/** the share of sends, from 0 to 1, that the network refuses */
	public double refusalRate = 0.0;
}
