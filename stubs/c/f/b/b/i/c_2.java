// Stand-in for Play services Tasks' OnCompleteListener under its obfuscated name c.f.b.b.i.c_2.
package c.f.b.b.i;

public interface c_2<TResult> {
    /** onComplete(Task) */
    void a(h_2<TResult> task);
}
