/*
 * Empty marker type that each request extends with its own success and error callbacks.
 */
package com.solvaza.clarizen.network.base;

public interface BaseRequestListener {

}
