package com.samsung.smartview.service.emp.spi.message;

/**
 * An EMP plugin operation; its name is the plugin API name.
 */
public interface Operation {

    String getName();
}
