/*
 * Maps an object to a ListNode, preferring the node held by a NodeWrapper.
 */
package app.concurrency;

import markers.NamedMarker;
import runtime.ArgChecks;

public final class ResolverKt {
    public static final Object conditionFalse = new NamedMarker("CONDITION_FALSE");

    /**
     * Returns the node held by a wrapper, or the object itself as a node.
     */
    public static final ListNode resolve(Object receiver) {
        Object absent = null;
        if (receiver == null) {
            ArgChecks.throwParameterIsNull("receiver$0");
            throw null;
        }

        // A wrapper whose node is null falls through to the cast of the wrapper itself. Any
        // receiver that is not a ListNode then fails with ClassCastException.
        NodeWrapper wrapper = (NodeWrapper) (receiver instanceof NodeWrapper ? receiver : absent);
        ListNode node;
        if (wrapper != null) {
            node = wrapper.node;
            if (node != null) {
                return node;
            }
        }
        node = (ListNode) receiver;
        return node;
    }
}
