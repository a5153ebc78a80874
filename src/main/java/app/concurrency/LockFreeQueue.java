/*
 * Queue built on QueueSegment instances reached through the volatile _cur$internal field. offer
 * and poll both work on the current segment. When that segment reports full or frozen, they swing
 * _cur$internal to cur.next() by compare-and-set and retry. poll decodes the segment's packed
 * 64-bit state itself: bits 0–29 hold the head index, bits 30–59 the tail index, and bit 60 the
 * frozen flag.
 */
package app.concurrency;

import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;

import runtime.ArgChecks;

/**
 * Lock-free queue that moves to a new segment whenever the current one is full or frozen.
 */
public class LockFreeQueue<E> {
    /**
     * A failed compare-and-set here means another thread already advanced the current segment, so
     * retrying on the re-read value is enough.
     */
    public static final AtomicReferenceFieldUpdater curUpdater = AtomicReferenceFieldUpdater.newUpdater(LockFreeQueue.class, Object.class, "_cur$internal");
    public volatile Object _cur$internal;

    public final boolean offer(E element) {
        if (element == null) {
            ArgChecks.throwParameterIsNull("element");
            throw null;
        }
        while (true) {
            QueueSegment cur = (QueueSegment) this._cur$internal;
            int result = cur.addLast(element);
            if (result == 0) {
                return true;
            }

            // Code 2 makes offer return false, and any code other than 0, 1 or 2 retries on the
            // same segment.
            if (result != 1) {
                if (result != 2) {
                    continue;
                }

                return false;
            }

            // The segment is full: move on to the next one and retry
            curUpdater.compareAndSet(this, cur, cur.next());
        }
    }

    public final E poll() {
        while (true) {
            QueueSegment cur = (QueueSegment) this._cur$internal;
            Object result;
            while (true) {
                long state = cur._state$internal;
                result = null;
                // The segment is frozen
                if ((0x1000000000000000L & state) != 0L) {
                    result = QueueSegment.FROZEN;
                    break;
                }
                QueueSegment.HeadUpdater op = QueueSegment.headUpdater;
                // For example, state (5L << 30) | 2 decodes to head 2 and tail 5; with mask 7
                // these map to slots 2 and 5.
                int index = (int) ((0x3fffffffL & state) >> 0);
                int mask = cur.mask;
                int before = (int) ((0xfffffffc0000000L & state) >> 30);
                // Head and tail point at the same slot: the segment is empty
                if ((before & mask) == (index & mask)) {
                    break;
                }

                Object element = cur.array.get(mask & index);
                // A null slot with head behind tail makes a multi-consumer queue re-read state. A
                // single consumer returns null instead, as it does for a Placeholder.
                if (element == null) {
                    if (!cur.singleConsumer) {
                        continue;
                    }
                } else if (!(element instanceof QueueSegment.Placeholder)) {
                    // The new head wraps within 30 bits, so head 0x3fffffff advances to 0.
                    int newIndex = index + 1 & 0x3fffffff;
                    // When the head compare-and-set loses, a multi-consumer queue starts over from
                    // state. A single consumer keeps calling removeSlowPath until it returns null.
                    if (!QueueSegment.stateUpdater.compareAndSet(cur, state, op.updateHead(state, newIndex))) {
                        if (!cur.singleConsumer) {
                            continue;
                        }
                        QueueSegment next = cur;
                        do {
                            next = QueueSegment.removeSlowPath(next, index, newIndex);
                        } while (next != null);
                    } else {
                        // We moved the head, so the slot must be cleared
                        cur.array.set(cur.mask & index, null);
                    }
                    // The element is returned whichever path moved the head.
                    result = element;
                }
                break;
            }

            // An empty segment yields null here, so poll returns null without advancing.
            if (result != QueueSegment.FROZEN) {
                return (E) result;
            }

            // A frozen segment takes no more elements, so poll moves on to the next segment and
            // retries there.
            curUpdater.compareAndSet(this, cur, cur.next());
        }
    }

    /**
     * Each queue starts with one 8-slot segment; singleConsumer selects the single-consumer
     * branches in poll.
     */
    public LockFreeQueue(boolean singleConsumer) {
        super();
        int segmentSize = 8;
        this._cur$internal = new QueueSegment<E>(segmentSize, singleConsumer);
    }
}
