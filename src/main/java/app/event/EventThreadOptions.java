package app.event;

/**
 * Options an EventThread is created with. The event thread's factory passes none (null), and no
 * option is read yet.
 */
public class EventThreadOptions {
}
