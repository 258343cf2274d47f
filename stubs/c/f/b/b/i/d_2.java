// Stand-in for Play services Tasks' OnFailureListener under its obfuscated name c.f.b.b.i.d_2.
package c.f.b.b.i;

public interface d_2 {
    void onFailure(Exception e);
}
