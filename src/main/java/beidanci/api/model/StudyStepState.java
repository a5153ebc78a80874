/*
 * Marks whether a user's study step is switched on or off.
 */
package beidanci.api.model;

/**
 * Whether a study step takes part in the study.
 */
public enum StudyStepState {
    Active,
    Inactive
}
