/*
 * Decides an operation's outcome once, through the volatile _consensus field. The first proposal
 * stored by compare-and-set wins, and every caller of decide, racing or late, returns that stored
 * value. Subclasses supply propose, which computes a candidate, and onDecided, which receives the
 * caller's proposal and the final result.
 */
package app.concurrency;

import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;

public abstract class ConsensusDecider<T> extends Operation {
    /**
     * Swaps _consensus from the no-decision marker to a result; the updater needs the field to
     * stay a volatile Object.
     */
    public static final AtomicReferenceFieldUpdater consensusUpdater = AtomicReferenceFieldUpdater.newUpdater(ConsensusDecider.class, Object.class, "_consensus");
    /**
     * Starts as Decision.noDecision, and nothing in this class sets it back.
     */
    public volatile Object _consensus = Decision.noDecision;
    
    /**
     * Once decided, propose is skipped, but onDecided still runs with the stored result on every
     * call.
     */
    @Override
    public final Object decide(Object proposal) {
        Object decision = this._consensus;
        Object noDecision = Decision.noDecision;
        if (decision == noDecision) {
            decision = this.propose((T) proposal); // 由子类给出提案的值
            if (decision == noDecision) {
                // propose must not return the no-decision marker, since storing it would leave the
                // operation undecided.
                throw new IllegalStateException("Check failed.".toString());
            }

            // 判断并更新完成后，看是否成功把propose赋值给了_consensus
            if (!ConsensusDecider.consensusUpdater.compareAndSet(this, noDecision, decision)) {
                // 如果没有赋值成功，说明其他线程已经决定，读取_consensus的值
                decision = this._consensus;
            }
        }

        // 至此，decision已代表此次操作的值，通过回调告诉子类提案和最终结果
        this.onDecided((T) proposal, decision);
        return decision;
    }
    
    public abstract void onDecided(T proposal, Object result);
    
    public abstract Object propose(T proposal);
}
