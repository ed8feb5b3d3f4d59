/*
 * Enumerates two storage types: Server and Url.
 */
package com.solvaza.clarizen.data.metadata.enums;

/**
 * Storage type
 *
 */
public enum StorageType {
    Server,
    Url
}
