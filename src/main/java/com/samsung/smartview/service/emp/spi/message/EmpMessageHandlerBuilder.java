/*
 * Builds a chain of message handlers in the order their classes are added. Each handler is created
 * through its no-argument constructor and linked as the successor of the handler added before it.
 * build hands back the head of the chain and empties the builder for reuse.
 */
package com.samsung.smartview.service.emp.spi.message;

import java.util.LinkedList;
import java.util.logging.Logger;

public final class EmpMessageHandlerBuilder {

    private final Logger logger = Logger.getLogger(EmpMessageHandlerBuilder.class.getName());

    private final LinkedList<EmpMessageHandler> handlers = new LinkedList<EmpMessageHandler>();

    public void addHandler(final Class<? extends EmpMessageHandler> handlerClazz) {

        try {
            final EmpMessageHandler current = handlerClazz.newInstance();
            if (!handlers.isEmpty()) {
                handlers.getLast().setMessageHandler(current);
            }
            handlers.addLast(current);
        } catch (Exception e) {
            logger.throwing(getClass().getSimpleName(), "addHandler", e);
        }
    }

    public EmpMessageHandler build() {
        // getFirst throws NoSuchElementException if no handler was added successfully since the
        // last build.
        final EmpMessageHandler first = handlers.getFirst();
        // Clearing only drops the builder's list, so the returned handlers keep their links. The
        // next addHandler then starts a fresh chain.
        handlers.clear();
        return first;
    }
}
