/*
 * Stand-in for the phone's credential store, android.security.KeyStore, which the Android version
 * here no longer has and no registry serves. This project stores no credentials, so the store is
 * uninitialized and empty.
 */
package android.security;

public class KeyStore {
    public enum State {
        UNLOCKED, LOCKED, UNINITIALIZED
    }

    private static final KeyStore INSTANCE = new KeyStore();

    public static KeyStore getInstance() {
        return INSTANCE;
    }

    public State state() {
        return State.UNINITIALIZED;
    }

    public boolean isEmpty() {
        return true;
    }
}
