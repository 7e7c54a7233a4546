/*
 * Walks the content store's new records and deletes, by UUID, each one flagged deleted and each
 * one whose type carries media but has no media file on disk.
 */
package app.annotation.sync;

import com.cyvotra.mylbw.model.AnnotationContent;

import app.reader.AppContext;
import app.task.TaskType;
import repository.AnnotationRepository;
import tasks.LocalTask;

public class RemoveStaleContentTask extends LocalTask
{
    public RemoveStaleContentTask(AppContext _baseState)
    {
        super(_baseState, TaskType.LOCAL);
    }

    private boolean mediaFileExists(AnnotationContent _content)
    {
        return getContext().getMediaStorage().getFile(_content.getUuid(), _content.getMimeType()).isFile();
    }

    private boolean hasMediaType(AnnotationContent _content)
    {
        return _content.getType().hasMedia();
    }

    @Override
    protected void runImpl()
    {
        final AnnotationRepository _contentStore = getContext().getContentStore();

        for (final AnnotationContent _content : _contentStore.findNew()) {
            // && binds tighter than ||, so this reads as (has media and the file is missing) or
            // deleted. A deleted item without media is removed, and so is a media item with no
            // file, while a media item whose file exists and is not flagged deleted stays.
            if (hasMediaType(_content) && ! mediaFileExists(_content) || _content.isDeleted()) {
                _contentStore.deleteByUuid(_content.getUuid());
            }
        }
    }
}
