package unnamed;

/**
 * One round over a shared CipherState. The byte arrays are part of the call's form only; the
 * transforms of this package read and write their state object instead.
 */
public interface BlockTransform {
    void permute(byte[] input, byte[] output);
}
