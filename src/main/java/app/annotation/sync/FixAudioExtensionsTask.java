/*
 * Renames media files whose extension matches "0xFFFB" when their content is detected as MPEG,
 * giving them the MPEG type's own extension. shouldSkip lists the matching files in the media
 * directory and keeps them in audioFiles, and runImpl walks that array. shouldSkip must therefore
 * run before runImpl, and the task is skipped when no file matches.
 */
package app.annotation.sync;

import android.util.Log;

import com.cyvotra.mylbw.model.MimeType;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;

import app.reader.AppContext;
import files.FileNames;
import files.FileOps;
import media.MimeDetector;
import app.task.TaskType;
import tasks.LocalTask;

public class FixAudioExtensionsTask extends LocalTask
{
    private File[] audioFiles;
    public FixAudioExtensionsTask(AppContext _appContext)
    {
        super(_appContext, TaskType.LOCAL);
    }

    private void fixExtension(File _file)
    {
        File _toFile = null;
        try {
            MimeType type = MimeDetector.detect(_file);
            // A file detected as any other type keeps its current name.
            if (type == MimeType.MPEG) {
                // Only the last extension is replaced, and the path stays in the same directory.
                String _toFileName = FileNames.removeExtension(_file.getAbsolutePath()) + "." + type.getExtension();
                _toFile = new File(_toFileName);
                FileOps.move(_file, _toFile);
            }
        } catch (IOException e) {
            // A failed detection or move is logged and the loop carries on with the next file.
            // _toFile is still null in the message when detection itself threw.
            log.error("Fail to move {} to {}", e, _file, _toFile);
        }
    }

    @Override
    protected void runImpl()
    {
        for (File audioFile : audioFiles) {
            fixExtension(audioFile);
        }
        Log.d("FixAudioFilesExtensions", "runImpl ended");
    }

    @Override
    protected boolean shouldSkip()
    {
        Log.d("FixAudioFilesExtensions", "try to skip");
        audioFiles = getContext().getMediaStorage().getDirectory().listFiles(new FilenameFilter()
        {
            @Override
            public boolean accept(File dir, String name)
            {
                return FileNames.hasExtension(name, "0xFFFB");
            }
        });
        return audioFiles.length == 0;
    }
}
