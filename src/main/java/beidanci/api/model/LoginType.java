/*
 * Tells the server how to read the login identifier the user entered.
 */
package beidanci.api.model;

/**
 * What the user typed to log in: a user name or an email address.
 */
public enum LoginType {
    UserName,
    Email
}
