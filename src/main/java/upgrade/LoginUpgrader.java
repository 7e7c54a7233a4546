/*
 * Login-related patches, run once each in array order by PatchUpgrader, with the login patch file
 * remembering progress. The first patch only submits the audio extension task to the context's
 * executor, so it counts as applied once execute returns.
 */
package upgrade;

import com.cyvotra.mylbw.api.impl.dto.ReaderLoginProvider;
import com.cyvotra.mylbw.api.impl.dto.SocialNet;

import java.io.File;

import app.reader.AppContext;
import core.Upgrader.Patch;

import reader.ReaderSession;

import app.annotation.sync.FixAudioExtensionsTask;

import app.task.Task;

public class LoginUpgrader extends PatchUpgrader {
    private final Patch[] patches;

    public LoginUpgrader(AppContext context) {
        super(context);
        this.patches = new Patch[]{wrapPatch(new FixAudioExtensionsTask(context)), new LoginProviderPatch()};
    }

    private static Patch wrapPatch(final Task task) {
        return new Patch() {
            @Override
            public void apply(AppContext context) {
                context.getExecutor().execute(task);
            }
        };
    }

    @Override
    File getPatchFile() {
        return this.context.getMediaStorage().getLoginPatchFile();
    }

    @Override
    Patch[] getPatches() {
        return this.patches;
    }

    public static final class LoginProviderPatch implements Patch {
        @Override
        public void apply(AppContext context) {
            ReaderSession session = context.getDataSource();
            String sessionId = session.getSessionId();
            // Only a session with a non-empty id whose login provider type is XAM gets its stored
            // provider preference switched to RABRS; any other session is left unchanged.
            if (sessionId != null && !sessionId.isEmpty() && session.getLoginProvider().getType() == SocialNet.XAM) {
                context.getReaderPreferences().setLoginProvider(ReaderLoginProvider.RABRS);
            }
        }
    }
}
