/*
 * Names the client kinds a login can report; Android is the only one.
 */
package beidanci.api.model;

/**
 * The kind of client that logs in.
 */
public enum ClientType {
    Android
}
