// Stands in for the renamed kotlin.jvm.internal.DefaultConstructorMarker: the type of a constructor's marker parameter (always null).
package jvmsupport;

public final class ConstructorMarker {
    private ConstructorMarker() {
    }
}
