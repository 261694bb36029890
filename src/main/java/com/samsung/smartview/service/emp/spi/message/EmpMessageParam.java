/*
 * Writes and reads the request content string in a message's params Bundle, keeping it under a
 * single fixed key.
 */
package com.samsung.smartview.service.emp.spi.message;

import android.os.Bundle;

public class EmpMessageParam {

    public static void setRequestContent(final String requestContent, final Bundle params) {
        params.putSerializable("emp.request.content", requestContent);
    }

    public static String getRequestContent(final Bundle params) {
        // Returns null when no request content has been stored.
        return params.getString("emp.request.content");
    }
}
