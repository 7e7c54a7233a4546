/*
 * Applying it changes nothing, yet it still advances the stored patch version by one.
 */
package upgrade;

import app.reader.AppContext;
import core.Upgrader.Patch;

public class NoOpPatch implements Patch {
    @Override
    public void apply(AppContext context) {
    }
}
