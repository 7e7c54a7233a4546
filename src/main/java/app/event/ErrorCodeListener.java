/*
 * Subclasses pass their refusal codes to the constructor, and isLoginError() matches against that
 * fixed list.
 */
package app.event;

import java.util.Arrays;
import java.util.List;

import reader.LoginErrorListener;

/**
 * A login error listener that knows the refusals by their error codes.
 */
public abstract class ErrorCodeListener implements LoginErrorListener {
    private final List<String> codes;

    protected ErrorCodeListener(String... codes) {
        this.codes = Arrays.asList(codes);
    }

    @Override
    public boolean isLoginError(String code) {
        // contains() compares with equals, so a null code matches only if null was among the
        // codes.
        return codes.contains(code);
    }
}
