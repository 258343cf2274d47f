package link.enjoy.global;

public final class R {
    private R() {
    }
}
