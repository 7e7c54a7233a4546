/*
 * It has a single abstract method, so a lambda can implement it.
 */
package reader;

/**
 * Recognises the server's error codes that mean the reader's login was refused.
 */
public interface LoginErrorListener {
    boolean isLoginError(String code);
}
