/*
 * Sorts a user's day into one of three study outcomes.
 */
package beidanci.api.model;

/**
 * What the user did on a day: checked in (DAKAED), studied without checking in, or nothing.
 */
public enum UserDayStatus {
    DAKAED,
    STUDIED,
    NOT_STUDIED
}
