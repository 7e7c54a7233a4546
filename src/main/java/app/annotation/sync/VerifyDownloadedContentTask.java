/*
 * Checks each binary content's downloaded file. The file saved under the octet-stream name is
 * moved to the name for its detected MIME type, and the record is marked downloaded with that
 * type. A missing file or a failed detection or move instead marks the record as not downloaded.
 * shouldSkip loads the list that runImpl walks, so it must run first, and the task is skipped when
 * there is no binary content.
 */
package app.annotation.sync;

import com.cyvotra.mylbw.model.AnnotationContent;
import com.cyvotra.mylbw.model.MimeType;

import java.io.File;
import java.io.IOException;
import java.util.List;

import app.reader.AppContext;
import app.reader.MediaStorage;
import files.FileOps;
import media.MimeDetector;
import app.task.TaskType;
import repository.AnnotationRepository;
import tasks.LocalTask;

public class VerifyDownloadedContentTask extends LocalTask
{
    private final AnnotationRepository contentStore;
    private List<AnnotationContent> contents;

    public VerifyDownloadedContentTask(AppContext _baseState)
    {
        super(_baseState, TaskType.LOCAL);
        contentStore = getContext().getContentStore();
    }

    private void verifyMimeType(final AnnotationContent _content)
    {
        final String _uuid = _content.getUuid();
        final MediaStorage _mediaStorage = getContext().getMediaStorage();
        final File _fileOctet = _mediaStorage.getFile(_uuid, MimeType.OCTET_STREAM);
        File _newFile = null;

        // Starts as true and becomes false only after the detection, the move and the store update
        // have all finished without an IOException.
        boolean _corrupted = true;
        if (_fileOctet.exists()) {
            try {
                final MimeType _mimeType = MimeDetector.detect(_fileOctet);
                // The target name depends on the detected type, so the file is renamed away from
                // the generic octet-stream name it was saved under.
                _newFile = _mediaStorage.getFile(_uuid, _mimeType);
                FileOps.move(_fileOctet, _newFile);
                _content.setDownloaded(true);
                _content.setMimeType(_mimeType);
                // Only the downloaded and mime_type columns are written; other fields of the
                // record stay as stored.
                contentStore.updateFields(_content, "downloaded", "mime_type");
                _corrupted = false;
            } catch (IOException _e) {
                // _newFile is still null in this message when detection itself threw.
                log.error("Fail to move {} to {}", _e, _fileOctet, _newFile);
            }
        }

        // Reached both when no octet-stream file exists and when the move failed. Only the
        // downloaded column is reset, so the stored MIME type is left as it was.
        if (_corrupted) {
            _content.setDownloaded(false);
            contentStore.updateFields(_content, "downloaded");
        }
    }

    @Override
    protected void runImpl()
    {
        for (AnnotationContent _content : contents) {
            verifyMimeType(_content);
        }
    }

    @Override
    protected boolean shouldSkip()
    {
        contents = contentStore.findBinaryContent();
        return contents.isEmpty();
    }
}
