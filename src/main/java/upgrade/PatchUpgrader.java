/*
 * Subclasses supply the patch array and the file holding the count of applied patches. Because
 * that count is used as an array index, patches may only be appended.
 */
package upgrade;

import com.cyvotra.mylbw.api.UpgradeException;

import java.io.File;
import java.nio.charset.Charset;

import app.reader.AppContext;
import core.Upgrader;

import logging.Logger;
import logging.LoggerFactory;

import org.apache.commons.io.FileUtils;

/**
 * Applies the patches that follow the patch version stored in the patch file
 * and stores the new version afterwards.
 */
public abstract class PatchUpgrader implements Upgrader {
    protected final AppContext context;
    protected final Logger log;

    public PatchUpgrader(AppContext context) {
        this.context = context;
        this.log = LoggerFactory.getLogger(this.getClass());
    }

    private int readPatchVersion() {
        File patchFile = this.getPatchFile();

        try {
            // A missing, empty or non-numeric file falls back to 0, which applies every patch from
            // the start.
            return Integer.parseInt(FileUtils.readFileToString(patchFile, Charset.defaultCharset()));
        } catch (Exception e) {
            this.log.error("Can not read patch version from file", e);
            return 0;
        }
    }

    private void writePatchVersion(int version) {
        File patchFile = this.getPatchFile();

        try {
            // A write failure is only logged, so the same patches may be applied again on the next
            // upgrade.
            FileUtils.writeStringToFile(patchFile, "" + version, Charset.defaultCharset());
        } catch (Exception e) {
            this.log.warn("Fail to write patch version to file.", e);
        }
    }

    @Override
    public void upgrade() throws UpgradeException {
        int patchVersion = this.readPatchVersion();
        Upgrader.Patch[] patches = this.getPatches();

        try {
            // For example, a stored 3 with five patches applies indices 3 and 4 and then stores 5;
            // a stored value at or above the length applies nothing.
            for (int i = patchVersion; i < patches.length; ++i) {
                patches[i].apply(this.context);
                ++patchVersion;
            }
        } finally {
            // Runs even when a patch throws, storing how many patches finished, so the failing
            // patch is tried again next time.
            this.writePatchVersion(patchVersion);
        }

    }

    abstract File getPatchFile();

    abstract Upgrader.Patch[] getPatches();
}
