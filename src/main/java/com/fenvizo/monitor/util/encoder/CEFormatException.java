package com.fenvizo.monitor.util.encoder;

import java.io.IOException;

/**
 * This class is to cope with the problems of getting corrupted input
 */
public class CEFormatException extends IOException {

    /**
     * The message becomes the exception's detail message.
     */
    public CEFormatException(String message) {

        super(message);
    }
}
