package com.samsung.smartview.service.emp.spi.message;

/**
 * A link of the EMP message handler chain built by {@link EmpMessageHandlerBuilder}.
 */
public interface EmpMessageHandler {

    /** The handler that gets the messages this one does not handle. */
    void setMessageHandler(EmpMessageHandler next);
}
