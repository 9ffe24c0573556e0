/*
 * Unchecked exception that PortScanner throws when no port in the range can be bound, or when a
 * probe socket fails to close.
 */
package com.atlassian.manager.ui.eval;

/**
 * Exception thrown when port cannot be found
 */
public class PortScannerException extends RuntimeException
{
    public PortScannerException()
    {
    }

    public PortScannerException(String message)
    {
        super(message);
    }

    public PortScannerException(String message, Throwable cause)
    {
        super(message, cause);
    }

    public PortScannerException(Throwable cause)
    {
        super(cause);
    }
}
