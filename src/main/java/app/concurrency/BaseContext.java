/*
 * Empty subclass of ListNode that adds no fields or behavior.
 */
package app.concurrency;

public class BaseContext extends ListNode {}
