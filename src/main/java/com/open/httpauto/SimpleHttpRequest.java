/*
 * A generic subclass of HttpRequest that adds no members of its own.
 */
package com.open.httpauto;

import com.open.httpauto.http.ParameterBase;

public class SimpleHttpRequest<T extends ParameterBase> extends HttpRequest<T> {
}
