// Stand-in for the renamed Kotlin runtime null checks (kotlin.jvm.internal.Intrinsics under another name).
package runtime;

/** The same checks as checks.ArgChecks, under the other renamed package. */
public final class ArgChecks extends checks.ArgChecks {
    private ArgChecks() {
    }
}
