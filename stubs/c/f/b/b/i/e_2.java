// Stand-in for Play services Tasks' OnSuccessListener under its obfuscated name c.f.b.b.i.e_2.
package c.f.b.b.i;

public interface e_2<TResult> {
    void onSuccess(TResult result);
}
