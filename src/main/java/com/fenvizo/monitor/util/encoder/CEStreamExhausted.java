package com.fenvizo.monitor.util.encoder;

import java.io.IOException;

/**
 * This class is to provide an alternative to java.io.IOException for the framework to report an exception when an input stream is not big enough
 */
public class CEStreamExhausted extends IOException {

}
