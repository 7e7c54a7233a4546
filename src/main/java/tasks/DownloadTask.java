/*
 * Saves a response body to a file chosen by the subclass through setTargetFile, which must be
 * called before handleResponse runs.
 */
package tasks;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import app.reader.AppContext;
import app.reader.MediaStorage;

/**
 * A request whose answer is a file: the body is saved to the target file.
 */
public abstract class DownloadTask extends ServiceTask<Void> {
    protected final MediaStorage mediaStorage;
    private File targetFile;

    protected DownloadTask(AppContext context) {
        super(context);
        mediaStorage = context.getMediaStorage();
    }

    protected void setTargetFile(File targetFile) {
        this.targetFile = targetFile;
    }

    @Override
    protected void handleResponse(InputStream in) throws IOException {
        targetFile.getParentFile().mkdirs();
        // REPLACE_EXISTING overwrites an earlier file; Files.copy leaves the input stream open for
        // its owner to close.
        Files.copy(in, targetFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
    }
}
